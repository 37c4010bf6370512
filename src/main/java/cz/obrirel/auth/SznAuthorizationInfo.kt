/*
 * Holds the application's login-service registration and builds it from string and bool resources.
 */
package cz.obrirel.auth

import android.content.Context

/**
 * The application's registration at the login service, read from the resources (values/auth.xml).
 */
class SznAuthorizationInfo(
  val environment: SznEnvironment,
  val accountType: String,
  val clientId: String,
  val sznOauthRedirect: String,
  val showInSettings: Boolean
) {
  companion object {
    /**
     * JvmStatic lets Java call SznAuthorizationInfo.obtainInfo(context) directly.
     */
    @JvmStatic
    fun obtainInfo(context: Context): SznAuthorizationInfo {
      val res = context.resources
      // valueOf throws IllegalArgumentException unless the environment string is exactly a
      // constant name, and here only "Production" exists.
      return SznAuthorizationInfo(
        SznEnvironment.valueOf(res.getString(R.string.sznauth_environment)),
        res.getString(R.string.sznauth_account_type),
        res.getString(R.string.sznauth_client_id),
        res.getString(R.string.sznauth_oauth_redirect),
        res.getBoolean(R.bool.sznauth_show_in_settings)
      )
    }
  }
}
