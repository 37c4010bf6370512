package cz.obrirel.auth

import android.os.Parcel
import android.os.Parcelable

/**
 * Account identity: the account name and the user id it belongs to.
 */
data class SznUser(
  val accountName: String,
  val userId: Int
) : Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(accountName)
    dest.writeInt(userId)
  }

  companion object CREATOR : Parcelable.Creator<SznUser> {
    override fun createFromParcel(parcel: Parcel): SznUser =
      SznUser(parcel.readString()!!, parcel.readInt())

    override fun newArray(size: Int): Array<SznUser?> = arrayOfNulls(size)
  }
}
