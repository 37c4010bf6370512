/*
 * Sends an activity result to exactly one SznAccountListener method, or to none when the request
 * code belongs to another request.
 */
package cz.obrirel.auth

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.os.BundleCompat
import cz.obrirel.auth.app.SznAccountActivity

/**
 * Turns the result of [SznAccountActivity] into a call of [SznAccountListener].
 */
object SznLoginResultHelper {
  @JvmStatic
  fun handleResult(requestCode: Int, resultCode: Int, data: Intent?, listener: SznAccountListener) {
    if (requestCode != SznAccountActivity.REQUEST_CREATE_ACCOUNT && requestCode != SznAccountActivity.REQUEST_SELECT_ACCOUNT) return
    // Listeners always get a Bundle, an empty one when there is no data or no login extras.
    val extras = data?.getBundleExtra(LoginActivityResultContract.KEY_LOGIN_EXTRAS) ?: Bundle()
    when (resultCode) {
      Activity.RESULT_OK -> {
        // A RESULT_OK without a parcelled user is reported as an error, not as a login.
        val user = data?.extras?.let { BundleCompat.getParcelable(it, LoginActivityResultContract.KEY_USER, SznUser::class.java) }
        if (user != null) listener.onUserLoggedIn(user, extras)
        else listener.onLoginError("Result has no user", extras)
      }
      // A missing message becomes an empty string; any other result code, including a cancel,
      // calls onCancel.
      SznAccountActivity.RESULT_ERROR ->
        listener.onLoginError(data?.getStringExtra(SznAccountActivity.RESULT_ERROR_MESSAGE) ?: "", extras)
      else -> listener.onCancel()
    }
  }
}
