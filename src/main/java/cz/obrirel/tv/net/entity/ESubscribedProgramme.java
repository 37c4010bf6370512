/*
 * Adds notification settings to the subscription flag: notification_time_advance and the email and
 * mobile_app flags. Values come from JSON, from explicit arguments, or from a Parcel. The fields
 * stay mutable after construction.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import org.json.JSONObject;

public class ESubscribedProgramme extends ESubscribed {
  /**
   * Being boxed, this field can hold null. writeToParcel unboxes it, so it must be non-null there.
   */
  public Long notification_time_advance; // todo canditate to rewrite for DateTime
  public boolean email;
  public boolean mobile_app;

  public ESubscribedProgramme(JSONObject json) {
    super(json);

    notification_time_advance = EmbeddedParser.getLong(json, "notification_time_advance");
    email = EmbeddedParser.getBool(json, "email");
    mobile_app = EmbeddedParser.getBool(json, "mobile_app");
  }

  public ESubscribedProgramme(boolean sub, long advance, boolean e, boolean ma) {
    // super(sub) reaches the constructor that gives the base a null JSON object.
    super(sub);
    notification_time_advance = advance;
    email = e;
    mobile_app = ma;
  }

  private ESubscribedProgramme(Parcel in) {
    super(in);
    notification_time_advance = in.readLong();
    email = in.readInt() != 0;
    mobile_app = in.readInt() != 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The parent writes its flag first, then come advance, email and mobile_app. The Parcel
    // constructor reads them in this order after super(in) has consumed the flag.
    super.writeToParcel(dest, flags);
    dest.writeLong(notification_time_advance);
    dest.writeInt(this.email ? 1 : 0);
    dest.writeInt(this.mobile_app ? 1 : 0);
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    // This test uses instanceof, but super.equals also requires the same runtime class.
    if (!(o instanceof ESubscribedProgramme)) return false;

    ESubscribedProgramme that = (ESubscribedProgramme) o;

    // The inherited subscribed flag and the three settings are compared.
    if (!super.equals(o)) return false;
    if (email != that.email) return false;
    if (mobile_app != that.mobile_app) return false;
    return notification_time_advance != null ? notification_time_advance.equals(that.notification_time_advance) : that.notification_time_advance == null;
  }

  @Override public int hashCode() {
    // For example, subscribed true, advance 0, email true and mobile_app false give 31*1+0=31,
    // then 31*31+1=962, then 31*962+0=29822.
    int result = 31 * super.hashCode() + (notification_time_advance != null ? notification_time_advance.hashCode() : 0);
    result = 31 * result + (email ? 1 : 0);
    result = 31 * result + (mobile_app ? 1 : 0);
    return result;
  }

  @Override public String toString() {
    return "ESubscribedProgramme{" +
        "notification_time_advance=" + notification_time_advance +
        ",email=" + email +
        ", mobile_app=" + mobile_app +
        "} " + super.toString();
  }

  public static final Parcelable.Creator<ESubscribedProgramme> CREATOR = new Parcelable.Creator<ESubscribedProgramme>() {
    public ESubscribedProgramme createFromParcel(Parcel source) {
      return new ESubscribedProgramme(source);
    }

    public ESubscribedProgramme[] newArray(int size) {
      return new ESubscribedProgramme[size];
    }
  };
}
