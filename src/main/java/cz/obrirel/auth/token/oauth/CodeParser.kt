/*
 * Parses the redirect URL that carries an authorization result and returns its code and state,
 * throwing CodeParseException when the URL is malformed or either value is absent. It keeps no
 * state between calls.
 */
package cz.obrirel.auth.token.oauth

import java.net.URI

class CodeParser {

    @Throws(CodeParseException::class)
    fun parseCodeFromUrl(url: String): Code {
        // A URL without a query makes query null, so split throws NullPointerException. That is
        // caught here along with syntax errors.
        val params = try {
            URI.create(url).query.split("&")
        } catch (exc: RuntimeException) {
            throw CodeParseException(url, "Error parsing url.")
        }

        var state: String? = null
        var code: String? = null

        // Unknown keys are ignored, and a repeated key keeps its last value.
        params.forEach { pair ->
            val item = pair.split("=")
            when(item[0]) {
                CODE -> code = item[1]
                STATE -> state = item[1]
            }
        }

        return when {
            state == null && code == null -> throw CodeParseException(url, "There is no state nor code")
            state == null -> throw CodeParseException(url, "There is no state")
            code == null -> throw CodeParseException(url, "There is no code")
            else -> Code(code!!, state!!)
        }
    }

    companion object {
        private const val CODE = "code"
        private const val STATE = "state"
    }
}
