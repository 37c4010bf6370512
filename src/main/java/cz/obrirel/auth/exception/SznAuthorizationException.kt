package cz.obrirel.auth.exception

/**
 * An authorized request was refused (401/403) even with a fresh access token.
 */
class SznAuthorizationException(val code: Int, message: String) : SznRequestUnauthorized("$code $message")
