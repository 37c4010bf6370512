/*
 * Holds one subscription flag, either read from the JSON "subscribed" value or set directly. It is
 * compared, hashed and parcelled by that flag alone, which is written as 1 or 0.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import org.json.JSONObject;

public class ESubscribed extends E {
  public final boolean subscribed;

  public ESubscribed(JSONObject json) {
    super(json);
    subscribed = EmbeddedParser.getBool(json, "subscribed");
  }

  // fixme this works but it is really ugly :-D
  public ESubscribed(boolean sub) {
    // The cast selects the JSON constructor over the Parcel one, since a bare null would fit both.
    // This lets a flag be created locally without a response.
    super((JSONObject) null);
    this.subscribed = sub;
  }

  public ESubscribed(Parcel in) {
    super(in);
    subscribed = in.readInt() != 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.subscribed ? 1 : 0);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // Because of the getClass check, an ESubscribed never equals an ESubscribedProgramme that has
    // the same flag.
    if (o == null || getClass() != o.getClass()) return false;

    ESubscribed that = (ESubscribed) o;

    return subscribed == that.subscribed;
  }

  @Override public int hashCode() {
    return (subscribed ? 1 : 0);
  }

  @Override public String toString() {
    return "ESubscribed{" +
        "subscribed=" + subscribed +
        "} " + super.toString();
  }

  public static final Parcelable.Creator<ESubscribed> CREATOR = new Parcelable.Creator<ESubscribed>() {
    public ESubscribed createFromParcel(Parcel source) {
      return new ESubscribed(source);
    }

    public ESubscribed[] newArray(int size) {
      return new ESubscribed[size];
    }
  };
}
