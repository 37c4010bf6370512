/*
 * An IOException wrapping the JSONException of an unparsable error body.
 */
package cz.obrirel.auth.exception

import java.io.IOException
import org.json.JSONException

class SznBadJSONRequestException(cause: JSONException) : IOException(cause)
