package cz.obrirel.auth.app.accountdialog

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes

/**
 * Default implementation of the buttons (Custom actions) that are displayed inside the Account Dialog.
 *
 * @property label the text of the button
 * @property iconRes the icon of the button
 */
internal data class AccountDialogAction(
    override val label: String,
    @DrawableRes override val iconRes: Int
) : IAccountDialogAction {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields must be read in createFromParcel in this same order, label then iconRes, or they will
     * be mixed up.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(label)
        out.writeInt(iconRes)
    }

    companion object CREATOR : Parcelable.Creator<AccountDialogAction> {
        override fun createFromParcel(parcel: Parcel): AccountDialogAction {
            // The `!!` holds because label is a non-null String, so writeToParcel always writes a
            // string here.
            return AccountDialogAction(parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<AccountDialogAction?> {
            return arrayOfNulls(size)
        }
    }

}
