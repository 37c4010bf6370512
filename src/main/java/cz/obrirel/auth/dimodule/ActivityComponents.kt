package cz.obrirel.auth.dimodule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import cz.obrirel.auth.app.web.IWebUrlHandler
import cz.obrirel.auth.connectivity.ConnectivityService
import cz.obrirel.auth.connectivity.IConnectivityService

/**
 * Default parts of the login screen: network state and the opener of web pages outside the login.
 */
internal object ActivityComponents {

  fun provideConnectivityService(activity: Activity): IConnectivityService? = ConnectivityService(activity)

  fun provideWebUrlHandler(context: Context?): IWebUrlHandler = object : IWebUrlHandler {
    override fun openWebUrl(activity: Activity, url: String) {
      activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
  }
}
