package cz.obrirel.auth.token.oauth

/**
 * Authorization code and the state it came back with.
 */
data class Code(val code: String, val state: String)
