package cz.obrirel.auth.app.web

import android.app.Activity

/**
 * Opens a web page that is not part of the login.
 */
interface IWebUrlHandler {
  fun openWebUrl(activity: Activity, url: String)
}
