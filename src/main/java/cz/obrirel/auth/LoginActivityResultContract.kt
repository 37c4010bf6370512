/*
 * Builds the launch Intent for SznAccountActivity from LoginActivityExtras and turns that
 * activity's result code and extras back into a LoginActivityResult. createIntent copies each
 * input field into an extra under a companion key, and parseResult reads the user and login extras
 * back under KEY_USER and KEY_LOGIN_EXTRAS. Both directions share these key constants, so the
 * launched activity has to read and write the same names.
 */
package cz.obrirel.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.BundleCompat
import cz.obrirel.auth.app.SznAccountActivity

@PublishedApi
internal class LoginActivityResultContract : ActivityResultContract<LoginActivityExtras, LoginActivityResult>() {
    override fun createIntent(context: Context, input: LoginActivityExtras): Intent {
        return Intent(context, SznAccountActivity::class.java)
            .putExtra(KEY_ACCOUNT_NAME, input.accountName)
            .putExtra(KEY_SCOPES, input.scopes)
            .putExtra(EXTRA_TITLE_ID, input.title)
            .putExtra(KEY_LOGIN_EXTRAS, input.extras)
            .putExtra(EXTRA_ACCOUNT_MANAGER_NAME, input.accountManagerName)
            .putExtra(EXTRA_LANGUAGE, input.language)
            .putExtra(EXTRA_THEME_MODE, input.themeMode.ordinal)
            .putExtra(EXTRA_LOGIN_STATS, input.stats)
            .putExtra(EXTRA_CUSTOM_URL_PARAMS, input.customUrlParams)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): LoginActivityResult {
        // Only RESULT_CANCELED becomes Cancelled; any code other than it or RESULT_OK, for example
        // a custom 2, becomes an Error carrying that code.
        return when (resultCode) {
            Activity.RESULT_CANCELED -> LoginActivityResult.Cancelled
            // RESULT_OK with a null intent or no extras yields the "no data" Error, and a missing
            // user returns an Error straight out of parseResult.
            Activity.RESULT_OK -> intent?.extras?.let {
                val user = BundleCompat.getParcelable(it, KEY_USER, SznUser::class.java)
                    ?: return LoginActivityResult.Error(IllegalStateException("Cannot parse user from extras: $it"))
                // Login extras are optional, so LoggedIn may carry null here.
                val loginExtras = it.getBundle(KEY_LOGIN_EXTRAS)
                LoginActivityResult.LoggedIn(user, loginExtras)
            } ?: LoginActivityResult.Error(IllegalStateException("Result intent has no data"))
            else -> LoginActivityResult.Error(IllegalStateException("Result not ok: $resultCode"))
        }
    }

    internal companion object {
        const val KEY_USER = "sznUser"
        const val KEY_ACCOUNT_NAME = "authAccount"
        const val KEY_ACCOUNT_TYPE = "accountType"
        const val KEY_SCOPES = "sznScopes"
        const val KEY_LOGIN_EXTRAS = "sznLoginExtras"
        const val EXTRA_ACCOUNT_MANAGER_NAME = "sznAccountManagerName"
        const val EXTRA_TITLE_ID = "titleId"
        const val EXTRA_LANGUAGE = "language"
        const val EXTRA_LOGIN_STATS = "loginStats"
        const val EXTRA_THEME_MODE = "themeMode"
        const val EXTRA_CUSTOM_URL_PARAMS = "customUrlParams"
    }
}
