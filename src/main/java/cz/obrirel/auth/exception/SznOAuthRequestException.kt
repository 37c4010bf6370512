/*
 * An IOException whose message is the status code, a space, then the message.
 */
package cz.obrirel.auth.exception

import java.io.IOException

class SznOAuthRequestException(val code: Int, message: String) : IOException("$code $message")
