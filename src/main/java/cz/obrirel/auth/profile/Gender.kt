/*
 * Resolves a gender code by exact match; anything unmatched, including an empty code, gives
 * Unknown.
 */
package cz.obrirel.auth.profile

enum class Gender(val code: String) {
  Male("male"),
  Female("female"),
  Unknown("");

  companion object {
    @JvmStatic
    fun resolveGender(code: String): Gender = entries.find { it.code.isNotEmpty() && it.code == code } ?: Unknown
  }
}
