package cz.obrirel.auth.token

/**
 * Helper object, contains useful methods to get a coded scope string (
 *
 * <pre>
 * "widget.basic,size320,background,size640,background"
</pre> *
 *
 * ) into a set of unique scope
 *
 *
 * ([ListOf<String>.scope1, scope2, scope3])
 *
 */
object ScopeCoder {
  /**
   * Helper function to get a scope string (
   *
   * <pre>
   * "widget.basic,size320,background,background,size640"
  </pre> *
   *
   * ) into a set of unique scopes
   *
   *
   * ([ListOf<String>.scope1, scope2, scope3])
   *
   *
   * @param scopes String, scopes separated by comma (delimiters spaces are removed)
   * @return Set of strings with unique, trimmed scopes
   */
  @JvmStatic
  fun decodeScopes(scopes: String): MutableSet<String> {
    // Splits, trims and drops empty items, and the set removes duplicates. For example " a, ,b,a "
    // gives {a, b}, and "" gives an empty set. Input order is lost.
    return scopes.split(",")
      .map { input: String -> input.trim() }
      .filterTo(HashSet()) { input: String -> !input.isEmpty() }
  }

  /**
   * Encode set of unique scopes into a String, unique scopes are separated by commas.
   *
   * @param scopes Set of trimmed, non-empty strings with scopes information.
   * @return String with comma separated scopes
   */
  @JvmStatic
  fun encodeScopes(scopes: Set<String>): String {
    // Trimming again lets sets built elsewhere be passed in. Output order follows the set's
    // iteration order.
    return scopes
      .map { input: String -> input.trim() }
      .filter { input: String -> !input.isEmpty() }
      .joinToString(",")
  }

  /**
   * Merge two scope strings into one, containing all unique scopes of strings given.
   *
   * @param scopes1 String with first set of scopes (comma separated).
   * @param scopes2 String with second set of scopes (comma separated).
   * @return String with comma separated scopes. Contains every scopes in scopes1 and scopes2.
   */
  @JvmStatic
  fun mergeScopes(scopes1: String, scopes2: String): String {
    // decodeScopes returns a new mutable set, so adding to it changes neither input.
    val set1 = decodeScopes(scopes1)
    set1.addAll(decodeScopes(scopes2))
    return encodeScopes(set1)
  }

  /**
   * Removes scopes from source scope set.
   *
   * @param sourceScopes   String with source scopes.
   * @param scopesToRemove String with scopes to be removed from source scopes.
   * @return New String with coded scopes, not containing removed scopes.
   */
  fun removeScopes(sourceScopes: String, scopesToRemove: String): String {
    val currentScopes = decodeScopes(sourceScopes)
    currentScopes.removeAll(decodeScopes(scopesToRemove))
    return encodeScopes(currentScopes)
  }

  /**
   * Checks if main scope set contains all needed scopes.
   *
   * @param sourceScopes  Set of all scopes to check.
   * @param checkedScopes Scopes that should be present in the first set.
   * @return `true`, if all needed scopes are present in the first scope set, `false` otherwise.
   */
  fun containsScopes(sourceScopes: String, checkedScopes: String): Boolean {
    // An empty or blank checkedScopes always gives true.
    return decodeScopes(sourceScopes).containsAll(decodeScopes(checkedScopes))
  }

  /**
   * Normalizes scope items (removes duplicates, reorders items - useful for logging).
   *
   * @param scopes Scopes to be normalized.
   * @return String with unique scopes.
   */
  @JvmStatic
  fun sortScopes(scopes: String): String {
    // Order is HashSet iteration order, not alphabetical; it is stable only for equal contents.
    return encodeScopes(decodeScopes(scopes))
  }
}
