/*
 * Reads and writes the raw user-info JSON kept on an account's database row, running each DAO call
 * on Dispatchers.IO. getUserInfo rebuilds UserInfo from that stored JSON, and saveUserInfo only
 * updates a row that already exists.
 */
package cz.obrirel.auth.profile.api

import android.util.Log
import cz.obrirel.auth.SznUser
import cz.obrirel.auth.accountstorage.sqlitestorage.AccountDatabase
import cz.obrirel.auth.profile.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DatabaseUserInfoStorage constructor(
    private val accountDatabase: AccountDatabase
) : IUserInfoStorage {

    override suspend fun getUserInfo(user: SznUser): UserInfo? = withContext(context = Dispatchers.IO) {
        accountDatabase.accountInfoDao().getAccountInfo(user.userId)?.let { accountInfo ->
            return@withContext if  (accountInfo.userInfoData?.isNotEmpty() == true) {
                UserInfo.fromJson(user, accountInfo.userInfoData)
            } else {
                null
            }
        }
        return@withContext null
    }

    override suspend fun saveUserInfo(user: SznUser, userInfoData: String) {
        withContext(context = Dispatchers.IO) {
            val accountInfo = accountDatabase.accountInfoDao().getAccountInfo(user.userId)
            // An empty string or an absent row is only logged, not thrown, so the caller gets no
            // sign that nothing was saved.
            if (accountInfo != null && userInfoData.isNotEmpty()) {
                accountInfo.userInfoData = userInfoData
                accountDatabase.accountInfoDao().updateAccount(accountInfo)
            } else {
                Log.e("DatabaseUserInfoStorage", "Can't save user info: $accountInfo, $userInfoData")
            }
        }
    }
}
