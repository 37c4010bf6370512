/*
 * Parses a profile response body into UserInfo. It throws IOException when the body's "status"
 * field is not 200. After parsing succeeds, it stores the raw JSON through the injected
 * IUserInfoStorage.
 */
package cz.obrirel.auth.profile.api

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.profile.UserInfo
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class CacheableUserInfoParser(
    private val user: SznUser,
    private val userInfoStorage: IUserInfoStorage
) : IUserInfoParser {

    @Throws(IOException::class, JSONException::class)
    override suspend fun parseUserInfo(user: SznUser, json: String): UserInfo {

        val jsonObj = JSONObject(json)

        if (jsonObj.getInt("status") != 200) {
            throw IOException("${jsonObj.optInt("status", -666)} - ${jsonObj.optString("message", "Whaaat, no message!")}")
        }
        val userInfo = UserInfo.fromJson(user, jsonObj)
        // Saving comes after fromJson, so a body that fails to parse is never stored.
        userInfoStorage.saveUserInfo(user, json)
        return userInfo
    }
}
