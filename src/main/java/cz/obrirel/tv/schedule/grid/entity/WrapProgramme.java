/*
 * Flattens an EProgrammeChannel into ready-to-draw values: title, a "start - end" time string,
 * subtitle, start and end in epoch millis, the self link and the id. The object crosses Parcel
 * boundaries through writeToParcel and CREATOR, whose Parcel constructor must read fields in the
 * written order. length and minutes derive the programme's duration from timeFrom and timeTo.
 */
package cz.obrirel.tv.schedule.grid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.HalLink;
import cz.obrirel.tv.net.entity.EProgrammeChannel;

import org.joda.time.Instant;
import org.joda.time.Minutes;

/**
 * Wrapper na pořad vhodný pro vykreslení v UI.
 */
public final class WrapProgramme extends WrapBase {

  public static final Parcelable.Creator<WrapProgramme> CREATOR = new Parcelable.Creator<WrapProgramme>() {
    @Override
    public WrapProgramme createFromParcel(Parcel source) {
      return new WrapProgramme(source);
    }

    @Override
    public WrapProgramme[] newArray(int size) {
      return new WrapProgramme[size];
    }
  };
  public final String     title;
  public final String     time;
  public final String     subtitle;
  public final long       timeFrom;
  public final long       timeTo;
  public final HalLink    self;
  public final long       id;

  public WrapProgramme(EProgrammeChannel wrap) {
    this.id       = wrap.id;
    this.title    = wrap.name;
    // The two time texts from the source are joined with " - " into one display string.
    this.time     = String.format("%s - %s", wrap.getTimeStart(), wrap.getTimeEnd());
    this.subtitle = wrap.getSecondRow();
    this.timeFrom = wrap.timeFrom;
    this.timeTo   = wrap.timeTo;
    this.self     = wrap.self;
  }

  /**
   * Reads title, time, subtitle, timeFrom, timeTo, self and then id, mirroring writeToParcel; id
   * comes last in the parcel even though the other constructor sets it first.
   */
  protected WrapProgramme(Parcel in) {
    this.title = in.readString();
    this.time = in.readString();
    this.subtitle = in.readString();
    this.timeFrom = in.readLong();
    this.timeTo = in.readLong();
    // HalLink's class loader is passed so readParcelable can instantiate the link class.
    this.self = in.readParcelable(HalLink.class.getClassLoader());
    this.id = in.readLong();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WrapProgramme that = (WrapProgramme) o;

    // The two long times and the id are compared first, then the nullable strings and link, with
    // two nulls counting as equal.
    if (timeFrom != that.timeFrom) return false;
    if (timeTo != that.timeTo) return false;
    if (id != that.id) return false;
    if (title != null ? !title.equals(that.title) : that.title != null) return false;
    if (time != null ? !time.equals(that.time) : that.time != null) return false;
    if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
      return false;
    return self != null ? self.equals(that.self) : that.self == null;

  }

  @Override
  public int hashCode() {
    int result = title != null ? title.hashCode() : 0;
    result = 31 * result + (time != null ? time.hashCode() : 0);
    result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
    // Each long is folded to an int by XOR of its upper and lower 32 bits before being mixed in.
    result = 31 * result + (int) (timeFrom ^ (timeFrom >>> 32));
    result = 31 * result + (int) (timeTo ^ (timeTo >>> 32));
    result = 31 * result + (self != null ? self.hashCode() : 0);
    result = 31 * result + (int) (id ^ (id >>> 32));
    return result;
  }

  @Override
  public String toString() {
    return "WrapProgramme{" +
            "title='" + title + '\'' +
            ", time='" + time + '\'' +
            ", id=" + id +
            '}';
  }

  /**
   * Délka pořadu v milisekundách.
   */
  public long length() {
    // For example, timeFrom 0 and timeTo 5,400,000 give 5,400,000 ms; the result is negative if
    // timeTo precedes timeFrom.
    return timeTo - timeFrom;
  }

  /**
   * Délka pořadu v minutách. Zaokrouhluje dolů.
   */
  public int minutes() {
    // For example, a span of 5,430,000 ms (90.5 minutes) yields 90.
    return Minutes.minutesBetween(new Instant(timeFrom), new Instant(timeTo)).getMinutes();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(this.title);
    dest.writeString(this.time);
    dest.writeString(this.subtitle);
    dest.writeLong(this.timeFrom);
    dest.writeLong(this.timeTo);
    // The flags are passed on to HalLink, and readParcelable later recovers the same value on the
    // reading side.
    dest.writeParcelable(this.self, flags);
    dest.writeLong(this.id);
  }
}
