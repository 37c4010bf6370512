package cz.obrirel.auth

import android.os.Bundle
import android.os.Parcelable
import cz.obrirel.auth.app.SznAccountActivity
import kotlinx.parcelize.Parcelize

/**
 * Extra data to be passed when creating [SznAccountActivity].
 *
 * @param scopes Scopes to be requested from user's account.
 * @param stats Instance of [SznLoginStats].
 * @param accountManagerName Account manager name to be used by authorizator, default is `accountDatabase`.
 * @param accountName Name of the account to be re-authorized.
 * @param title Custom text to be used as the title in login page.
 * @param language Language code to be used with OAuth.
 * @param extras Any custom extra data.
 */
@Parcelize
data class LoginActivityExtras(
    val scopes: String,
    val stats: SznLoginStats,
    val accountManagerName: String = SznAccountManager.DEFAULT_ACCOUNT_MANAGER_NAME,
    val accountName: String = "",
    val title: String? = "",
    val language: String = "",
    val extras: Bundle? = null,
    val themeMode: SznAccountActivity.ThemeMode = SznAccountActivity.ThemeMode.Light,
    val customUrlParams: String = ""
): Parcelable
