package cz.obrirel.auth.utils

import java.security.MessageDigest

object SznUtils {
  /**
   * MD5 of the UTF-8 bytes as 32 lower case hex digits.
   */
  @JvmStatic
  fun strToMD5(value: String): String =
    MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
}
