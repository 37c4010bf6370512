/*
 * Performs OAuth2 token calls over an OkHttp client against URLs taken from OAuthUrlBuilder,
 * running each call synchronously with execute() inside the suspend functions. Each method builds
 * a request with an Accept header for JSON and then passes the response through the companion
 * helpers: checkHttpStatus turns non-200 codes into exceptions, and responseToJson requires a JSON
 * Content-Type and parses the body. The calls that return a token then run checkJsonStatus and
 * jsonToToken. A JSONException thrown anywhere in that chain is rethrown as
 * SznBadJSONRequestException.
 */
package cz.obrirel.auth.token

import cz.obrirel.auth.exception.SznBadJSONRequestException
import cz.obrirel.auth.exception.SznExceptionTools
import cz.obrirel.auth.exception.SznOAuthRequestException
import cz.obrirel.auth.token.oauth.OAuthUrlBuilder
import java.io.IOException
import java.nio.charset.Charset
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

/**
 * Provider using REST calls, provided by an HTTP client.
 *
 *
 * Parses JSON and checks HTTP responses.
 *
 */
class RestTokenProvider(
  /**
   * HTTP client instance.
   */
  private val httpClient: OkHttpClient,
  /**
   * Helper instance to get right URL.
   */
  private val urlBuilder: OAuthUrlBuilder
) : ITokenProvider {
  override suspend fun obtainToken(code: String, clientId: String, redirectUri: String): Token {
    val charset = Charset.forName("utf-8")
    val body = FormBody.Builder(charset)
      .add("grant_type", "authorization_code")
      .add("code", code)
      .add("client_id", clientId)
      .add("redirect_uri", redirectUri)
      .build()
    val request: Request = Request.Builder()
      .url(urlBuilder.getTokenUrl())
      .addHeader("Accept", "application/json")
      .post(body)
      .build()
    try {
      // use closes the response even when a helper throws, and the return inside the inline lambda
      // returns from obtainToken itself.
      httpClient.newCall(request).execute().use { response -> return jsonToToken(checkJsonStatus(
        responseToJson(checkHttpStatus(response))
      )) }
    } catch (e: JSONException) {
      throw SznBadJSONRequestException(e)
    }
  }

  override suspend fun refreshToken(refreshToken: String): Token {
    val charset = Charset.forName("utf-8")
    val body = FormBody.Builder(charset)
      .add("grant_type", "refresh_token")
      .add("refresh_token", refreshToken)
      .build()
    val request: Request = Request.Builder()
      .url(urlBuilder.getTokenUrl())
      .addHeader("Accept", "application/json")
      .post(body)
      .build()
    try {
      httpClient.newCall(request).execute().use { response -> return jsonToToken(checkJsonStatus(
        responseToJson(checkHttpStatus(response))
      )) }
    } catch (e: JSONException) {
      throw SznBadJSONRequestException(e)
    }
  }

  override suspend fun weakenRefreshToken(
    refreshToken: String,
    scopes: String,
    type: ITokenProvider.WeakenType
  ): String {
    val charset = Charset.forName("utf-8")
    val builder = FormBody.Builder(charset)
    builder.add("scope", scopes)
    builder.add("grant_type", "refresh_token")
    // Remove sends no action field at all; only Preserve adds one.
    if (type == ITokenProvider.WeakenType.Preserve) {
      builder.add("action", "preserve")
    }
    val body = builder.build()
    val request: Request = Request.Builder()
      .url(urlBuilder.getWeakenUrl())
      .addHeader("Authorization", "Bearer $refreshToken")
      .addHeader("Accept", "application/json")
      .post(body)
      .build()
    try {
      httpClient.newCall(request).execute().use { response ->
        return responseToJson(checkHttpStatus(response))
          .getString("refresh_token")
      }
    } catch (e: JSONException) {
      throw SznBadJSONRequestException(e)
    }
  }

  override suspend fun listAuthorizedScopes(tokenType: ITokenProvider.TokenType, token: String): String {
    val request: Request = Request.Builder()
      .url(urlBuilder.getScopesUrl(tokenType.tokenType))
      .addHeader("Authorization", "Bearer $token")
      .addHeader("Accept", "application/json")
      .get()
      .build()
    try {
      httpClient.newCall(request).execute().use { response ->
        val arr = responseToJson(checkHttpStatus(response))
          .getJSONArray("scopes")
        // JSONArray.join writes each element as JSON text, so strings come out quoted: ["a","b"]
        // gives "a","b", and the replace below turns it into a,b.
        val scopes = arr.join(",")
        return scopes.replace("\"", "")
      }
    } catch (e: JSONException) {
      throw SznBadJSONRequestException(e)
    }
  }

  @Throws(IOException::class)
  override suspend fun revokeToken(tokenTypeToRevoke: ITokenProvider.TokenType, tokenToRevoke: String): Boolean {
    val charset = Charset.forName("utf-8")
    val body = FormBody.Builder(charset)
      .add("token_type_hint", tokenTypeToRevoke.tokenType)
      .add("token", tokenToRevoke)
      .build()
    val request: Request = Request.Builder()
      .url(urlBuilder.getRevokeUrl())
      .addHeader("Authorization", "Bearer " + tokenToRevoke)
      .addHeader("Accept", "application/json")
      .post(body)
      .build()
    return try {
      httpClient.newCall(request).execute().use { response ->
        jsonToToken(checkJsonStatus(responseToJson(checkHttpStatus(response))))
        return true
      }
    } catch (e: JSONException) {
      throw SznBadJSONRequestException(e)
    }
  }

  companion object {
    @Throws(IOException::class, JSONException::class)
    private fun responseToJson(response: Response): JSONObject {
      // The header is compared as a whole string, so a value with parameters appended does not
      // match and the call throws with the HTTP code and message.
      if ("application/json" != response.header("Content-Type")) {
        throw SznOAuthRequestException(response.code, response.message)
      }
      val respData = response.body!!.string()
      return JSONObject(respData)
    }

    @Throws(SznOAuthRequestException::class, JSONException::class)
    private fun checkJsonStatus(response: JSONObject): JSONObject {
      // The status inside the JSON body is checked apart from the HTTP code, and message is read
      // only when it differs from 200.
      if (response.getInt("status") != 200) {
        val code = response.getInt("status")
        val codeText = response.getString("message")
        throw SznOAuthRequestException(code, codeText)
      }
      return response
    }

    @Throws(IOException::class)
    private fun checkHttpStatus(response: Response): Response {
      if (response.code == 200) {
        return response
      }
      // A 400 with a JSON body becomes the exception parsed by SznExceptionTools; any other code
      // gives an IOException whose message joins code and text with no separator, so 401 and
      // Unauthorized give 401Unauthorized.
      if (response.code == 400 && "application/json" == response.header("Content-Type")) {
        val json = response.body?.string() ?: ""
        throw SznExceptionTools.parseJSONErrorResponse(json)
      }
      throw IOException(response.code.toString() + response.message)
    }

    @Throws(JSONException::class)
    private fun jsonToToken(data: JSONObject): Token {
      val accessToken = data.getString("access_token")
      // expires_in is in seconds and becomes an absolute time in milliseconds, so 3600 received at
      // time T gives T + 3600000.
      val expirationTime = System.currentTimeMillis() + data.getLong("expires_in") * 1000
      val tokenType = data.getString("token_type")
      val refreshToken = data.getString("refresh_token")
      // All six fields are required; a missing or mistyped one throws JSONException, which the
      // callers wrap.
      val userId = data.getInt("user_id")
      val accountName = data.getString("account_name")
      return Token(
        accessToken,
        expirationTime,
        tokenType,
        refreshToken,
        userId,
        accountName
      )
    }
  }
}
