/*
 * Wraps a show: the link under tv:subscribed_serial and the numeric id, both read once from JSON
 * and then fixed. Equality and hashing combine exactly these two values. Both survive a Parcel
 * round trip, written and read in the same order.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.evrato.parser.HalLink;
import cz.evrato.parser.LinkParser;

import org.json.JSONObject;

/**
 * Class providing actions in Show.
 * Containing link to subscribe itself for notifications.
 */
public final  class EShow extends E {
  @SuppressWarnings("unused")
  private static final String TAG = "___Show";

  public final HalLink subscribed;
  public final long   id;

  public EShow(JSONObject json) {
    super(json);
    this.subscribed = LinkParser.getLink(json, "tv:subscribed_serial");
    this.id = EmbeddedParser.getLong(json, "id");
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EShow)) return false;

    EShow eShow = (EShow) o;

    if (id != eShow.id) return false;
    return subscribed != null ? subscribed.equals(eShow.subscribed) : eShow.subscribed == null;
  }

  @Override public int hashCode() {
    int result = subscribed != null ? subscribed.hashCode() : 0;
    // Folds the 64-bit id into an int by XOR of its upper and lower halves, as Long.hashCode does;
    // for id=5 this adds 5.
    result = 31 * result + (int) (id ^ (id >>> 32));
    return result;
  }

  @Override public String toString() {
    return "EShow{" +
        "subscribed='" + subscribed + '\'' +
        ", id=" + id +
        '}';
  }

  // --- stuff for Parcel --- //

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The link goes first and then the id, the order in which the Parcel constructor reads them.
    dest.writeParcelable(subscribed, flags);
    dest.writeLong(id);
  }

  protected EShow(Parcel in) {
    super(in);
    subscribed = in.readParcelable(HalLink.class.getClassLoader());
    id = in.readLong();
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<EShow> CREATOR = new Parcelable.Creator<EShow>() {
    public EShow createFromParcel(Parcel source) {
      return new EShow(source);
    }

    public EShow[] newArray(int size) {
      return new EShow[size];
    }
  };
}
