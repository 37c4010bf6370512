/*
 * An exception whose message appends the offending URL in parentheses.
 */
package cz.obrirel.auth.token.oauth

class CodeParseException(val url: String, message: String) : Exception("$message ($url)")
