/*
 * Resolves a package's label and icon through PackageManager for display.
 */
package cz.obrirel.auth.remoteaccounts

import android.content.Context
import android.graphics.drawable.Drawable

/**
 * An application on the device, as shown in the account dialogs.
 */
data class RemoteAppInfo(val name: String, val icon: Drawable?) {
  companion object {
    fun createAppInfo(context: Context, packageName: String): RemoteAppInfo {
      val pm = context.packageManager
      return try {
        val info = pm.getApplicationInfo(packageName, 0)
        RemoteAppInfo(pm.getApplicationLabel(info).toString(), pm.getApplicationIcon(info))
      } catch (e: Exception) {
        // Any lookup failure, such as a package that is not installed, falls back to the package
        // name and no icon.
        RemoteAppInfo(packageName, null)
      }
    }
  }
}
