/*
 * Turns a user's JSON profile into UserInfo, suspending while it works.
 */
package cz.obrirel.auth.profile.api

import cz.obrirel.auth.SznUser
import cz.obrirel.auth.profile.UserInfo

interface IUserInfoParser {
  suspend fun parseUserInfo(user: SznUser, json: String): UserInfo
}
