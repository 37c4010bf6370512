/*
 * Builds one channel's schedule from a JSON node. The list holds the regular programme nodes first
 * and then at most one next-programme node, and every programme is tied to the same channel. That
 * channel is either the first embedded channel node or an EChannel supplied by the caller. getList
 * returns the very list the constructors fill, and the whole object can be passed through a
 * Parcel.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ESchedule extends EScheduleBase {
  public final EChannel channel;
  public final List<EProgrammeChannel> programmes = new ArrayList<>();

  public ESchedule(JSONObject json) {
    super(json);

    // here be search of embedded channel - in first url of programmes
    final JSONObject embeddedChannelNodeInProgrammes;
    // Only the first embedded channel node is used. When there is none, null is handed to every
    // programme and to the EChannel.
    final List<JSONObject> embedded = EmbeddedParser.getEmbeddedNode(json, "tv:channel");
    if (!embedded.isEmpty()) {
      embeddedChannelNodeInProgrammes = embedded.get(0);
    } else {
      embeddedChannelNodeInProgrammes = null;
    }

    //add normal programmes
    for (JSONObject node : EmbeddedParser.getEmbeddedNode(json, "tv:programme")) {
      programmes.add(new EProgrammeChannel(node, embeddedChannelNodeInProgrammes));
    }

    //add next programme if exists
    List<JSONObject> t = EmbeddedParser.getEmbeddedNode(json, "tv:next_programme");
    // Only the first next-programme node is taken, and it is appended after all regular
    // programmes, so it ends the list.
    if (!t.isEmpty()) {
      final EProgrammeChannel e = new EProgrammeChannel(t.get(0), embeddedChannelNodeInProgrammes);
      programmes.add(e);
    }

    channel = new EChannel(embeddedChannelNodeInProgrammes);
  }

  /**
   * parser with channel passed as argument
   */
  public ESchedule(JSONObject json, EChannel channel) {
    // No channel node is looked up here; the caller's channel is given to every programme instead.
    super(json);
    this.channel = channel;
    for (JSONObject tc : EmbeddedParser.getEmbeddedNode(json, "tv:programme")) {
      programmes.add(new EProgrammeChannel(tc, channel));
    }

    List<JSONObject> t = EmbeddedParser.getEmbeddedNode(json, "tv:next_programme");
    if (!t.isEmpty()) {
      final EProgrammeChannel e = new EProgrammeChannel(t.get(0), channel);
      programmes.add(e);
    }
  }

  @Override public List<EProgrammeChannel> getList() {
    return programmes;
  }

  /**
   * Equality covers only the channel and the programme list, and the lists are compared element by
   * element in order.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ESchedule schedule = (ESchedule) o;

    if (channel != null ? !channel.equals(schedule.channel) : schedule.channel != null) {
      return false;
    }
    return programmes != null ? programmes.equals(schedule.programmes) : schedule.programmes == null;
  }

  @Override public int hashCode() {
    int result = channel != null ? channel.hashCode() : 0;
    result = 31 * result + (programmes != null ? programmes.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "ESchedule{" +
        "channel=" + channel +
        ", programmes=" + programmes +
        '}';
  }

  // --- stuff for Parcel --- //

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The Parcel constructor reads the channel and then the list, so this write order must stay in
    // step with it.
    dest.writeParcelable(channel, flags);
    dest.writeTypedList(programmes);
  }

  protected ESchedule(Parcel in) {
    super(in);
    channel = in.readParcelable(EChannel.class.getClassLoader());
    programmes.addAll(in.createTypedArrayList(EProgrammeChannel.CREATOR));
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<ESchedule> CREATOR = new Parcelable.Creator<ESchedule>() {
    public ESchedule createFromParcel(Parcel source) {
      return new ESchedule(source);
    }

    public ESchedule[] newArray(int size) {
      return new ESchedule[size];
    }
  };
}
