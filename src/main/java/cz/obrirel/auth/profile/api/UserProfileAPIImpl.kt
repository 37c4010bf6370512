/*
 * Calls the profile service over HTTP with blocking OkHttp calls run on Dispatchers.IO. getUser
 * sends a GET to the environment's profile host, using a client that the account manager
 * authorizes for the user-info scope. It then hands the body to the supplied IUserInfoParser, so
 * whether the result is cached depends on which parser is passed. getUserProfileUrl gets an access
 * token for SCOPE_PROFILE, posts to the OAuth "goto" endpoint and returns the reply's "location"
 * field.
 */
package cz.obrirel.auth.profile.api

import cz.obrirel.auth.SznAccountManager
import cz.obrirel.auth.SznAuthMethod
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.exception.SznAuthorizationException
import cz.obrirel.auth.profile.UserInfo
import cz.obrirel.auth.profile.UserProfileProvider
import cz.obrirel.auth.token.oauth.OAuthUrlBuilder
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class UserProfileAPIImpl internal constructor(
    val sznAccountManager: SznAccountManager,
    val httpClient: OkHttpClient
) : IUserProfileAPI {

    override suspend fun getUser(user: SznUser, userInfoParser: IUserInfoParser): UserInfo {
        val env = sznAccountManager.authorizationInfo.environment
        val url = env.profileHost + PATH_USER
        return withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url)
                .get()
                .addHeader("Accept", "application/json")
                .build()
            val response = sznAccountManager
                .authorizeHttpClient(
                    client = httpClient,
                    user = user,
                    scopes = UserProfileProvider.SCOPE_USER_INFO,
                    authMethod = SznAuthMethod.DsCookie
                )
                .newCall(request)
                .execute()
            // use closes the response on every path, including when the status check or the parser
            // throws.
            response.use { responseBody ->
                if (responseBody.code != 200) throw IOException(responseBody.code.toString() + responseBody.message)
                // A missing body becomes "", which a JSON-based parser such as
                // CacheableUserInfoParser rejects with JSONException.
                val json = responseBody.body?.string() ?: ""

                userInfoParser.parseUserInfo(user, json)
            }
        }
    }

    override suspend fun getUserProfileUrl(user: SznUser): String = withContext(Dispatchers.IO) {
        val accessToken = sznAccountManager.obtainAccessToken(user, SCOPE_PROFILE)
        val urlBuilder = OAuthUrlBuilder(sznAccountManager.authorizationInfo.environment)
        val request = Request.Builder().url(
            urlBuilder.oauthUri + "goto"
        ).post(
            "{\"service\":\"ucet\"}".toRequestBody("application/json".toMediaType())
        )
            .addHeader("Accept", "application/json")
            .addHeader("Authorization", "Bearer $accessToken")
            .build()
        val response = httpClient.newCall(request).execute()
        response.use {
            val code = response.code
            val msg = response.message
            // The body is read before the status checks so that the non-200 error can include it,
            // and a missing body defaults to "{}".
            val json = response.body?.string() ?: "{}"

            // A refused token means the profile scope must be granted in a new login.
            if (code == 401 || code == 403) {
                throw SznAuthorizationException(code, msg)
            }
            if (code != 200) {
                throw Exception("User pofile url error: $code - $msg: $json")
            }

            // getString throws JSONException when a 200 reply has no "location" field.
            return@withContext JSONObject(json).getString("location")
        }
    }

    companion object {
        private const val PATH_USER = "/api/v1/user"
        private const val SCOPE_PROFILE = "rus-login"
    }
}
