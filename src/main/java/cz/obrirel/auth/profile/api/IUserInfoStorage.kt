/*
 * Saves a user's raw profile data and reads it back as UserInfo, or null.
 */
package cz.obrirel.auth.profile.api

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.profile.UserInfo

interface IUserInfoStorage {
  suspend fun getUserInfo(user: SznUser): UserInfo?
  suspend fun saveUserInfo(user: SznUser, userInfoData: String)
}
