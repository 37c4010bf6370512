package cz.obrirel.auth.exception

import java.io.IOException

/**
 * The backend refused the request as unauthorized.
 */
open class SznRequestUnauthorized(message: String) : IOException(message)
