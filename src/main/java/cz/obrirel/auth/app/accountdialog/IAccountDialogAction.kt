package cz.obrirel.auth.app.accountdialog

import android.os.Parcelable
import androidx.annotation.DrawableRes

/**
 * A custom button of the account dialog.
 */
interface IAccountDialogAction : Parcelable {
  val label: String
  @get:DrawableRes
  val iconRes: Int
}
