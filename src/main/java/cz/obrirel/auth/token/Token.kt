/*
 * Holds one OAuth2 token with its absolute expiry time in milliseconds and the owning user's id
 * and account name, and makes it Parcelable. writeToParcel and CREATOR.createFromParcel must
 * handle the six fields in the same order and with the same types.
 */
package cz.obrirel.auth.token

import android.os.Parcel
import android.os.Parcelable

/**
 * OAuth2 token instance.
 *
 *
 * Contains all informations, needed to track and identify the user and it's token.
 *
 */
data class Token(
  val accessToken: String,
  val expirationTime: Long,
  val tokenType: String,
  val refreshToken: String,
  val userId: Int,
  val accountName: String
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(accessToken)
    dest.writeLong(expirationTime)
    dest.writeString(tokenType)
    dest.writeString(refreshToken)
    dest.writeInt(userId)
    dest.writeString(accountName)
  }

  companion object CREATOR : Parcelable.Creator<Token> {
    /**
     * Reads mirror the write order; each readString()!! throws if the parcel yields null at that
     * position.
     */
    override fun createFromParcel(parcel: Parcel): Token {
      return Token(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!
      )
    }

    override fun newArray(size: Int): Array<Token?> {
      return arrayOfNulls(size)
    }
  }
}
