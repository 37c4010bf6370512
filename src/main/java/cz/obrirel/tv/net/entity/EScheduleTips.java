/*
 * Parses a list of tip programmes. Unlike ESchedule, each programme node embeds its own channel,
 * so one list can mix channels. The list is exposed through getList and carried through a Parcel.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EScheduleTips extends EScheduleBase {
  public final List<EProgrammeChannel> programmes = new ArrayList<>();

  public EScheduleTips(JSONObject json) {
    super(json);

    for (JSONObject t : EmbeddedParser.getEmbeddedNode(json, "tv:programme")) {
      // Every programme node must embed a channel. get(0) on an empty list throws
      // IndexOutOfBoundsException and ends the whole parse.
      final JSONObject tmp = EmbeddedParser.getEmbeddedNode(t, "tv:channel").get(0);
      programmes.add(new EProgrammeChannel(t, tmp));
    }
  }

  @Override public String toString() {
    return "EScheduleTips{" +
        "programmes=" + programmes +
        '}';
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof EScheduleTips)) return false;

    EScheduleTips that = (EScheduleTips) o;

    return programmes != null ? programmes.equals(that.programmes) : that.programmes == null;
  }

  @Override public int hashCode() {
    return programmes != null ? programmes.hashCode() : 0;
  }

  // --- stuff for Parcel --- //

  @Override public void writeToParcel(Parcel out, int flags) {
    // Only the programme list is written, matching the single list read in the Parcel constructor.
    out.writeTypedList(programmes);
  }

  protected EScheduleTips(Parcel in) {
    super(in);
    programmes.addAll(in.createTypedArrayList(EProgrammeChannel.CREATOR));
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<EScheduleTips> CREATOR = new Parcelable.Creator<EScheduleTips>() {
    public EScheduleTips createFromParcel(Parcel source) {
      return new EScheduleTips(source);
    }

    public EScheduleTips[] newArray(int size) {
      return new EScheduleTips[size];
    }
  };

  @Override public List<EProgrammeChannel> getList() {
    return programmes;
  }
}
