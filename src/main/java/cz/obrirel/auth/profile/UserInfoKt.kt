@file:JvmName("UserInfoKt")

package cz.obrirel.auth.profile

import org.json.JSONObject

internal fun JSONObject.optNullableString(key: String, fallback: String): String {
    // isNull is true for both a missing key and a JSON null, so both give fallback.
    return if (isNull(key)) fallback else optString(key, fallback)
}
