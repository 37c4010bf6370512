package cz.obrirel.auth.exception

import org.json.JSONException
import org.json.JSONObject

object SznExceptionTools {
  /**
   * A JSON error body as an exception: an OAuth error, else the status and message it carries.
   */
  @JvmStatic
  fun parseJSONErrorResponse(json: String): Throwable = try {
    val data = JSONObject(json)
    val error = SznOAuthException.OAuthError.entries.find { it.code == data.optString("error") }
    if (error != null) SznOAuthException(error, data.optString("error_description"))
    else SznOAuthRequestException(data.optInt("status", 400), data.optString("message"))
  } catch (e: JSONException) {
    SznBadJSONRequestException(e)
  }
}
