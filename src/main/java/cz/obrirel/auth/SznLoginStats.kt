package cz.obrirel.auth

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Where a login was started from; sent with the login form as source and source-component.
 */
@Parcelize
data class SznLoginStats(
  val source: String,
  val sourceComponent: String
) : Parcelable
