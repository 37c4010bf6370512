/*
 * Holds an EPG grid in which every embedded schedule node becomes an EChannel carrying its
 * programmes. Channels are reordered to follow a caller-supplied order. getList picks a view by
 * the tab type fixed at construction: what is playing now, the first programme after 19:59:59 on
 * the chosen day, or everything up to the end of that day sorted by start. Each view, and timed,
 * writes a second row naming the next programme into the shared programme objects, so calling them
 * changes state that other holders of those objects see.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.tv.schedule.column.ActColumn;
import cz.obrirel.tv.utils.HelperJoda;
import cz.obrirel.tv.utils.rx.RX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.json.JSONObject;

public final class ESchedules extends EScheduleBase {
  /**
   * Sorts by start time ascending. Long.compare avoids the overflow that casting a subtraction to
   * int could cause.
   */
  private static final Comparator<EProgrammeChannel> CMP = (p1, p2) -> Long.compare(p1.timeFrom, p2.timeFrom);
  public final List<EChannel> channels;
  @SuppressWarnings("unused")
  private static final String TAG = "___Schedules";
  private final int day;
  private final int type;

  public ESchedules(JSONObject json, int type, int day, List<EChannel> orderedChannels) {
    super(json);
    channels = new ArrayList<>();
    this.type = type;
    this.day = day;

    final List<JSONObject> schedules = EmbeddedParser.getEmbeddedNode(json, "tv:schedule");
    for (int i = 0, all = schedules.size(); i < all; ++i) {
      final JSONObject schedule = schedules.get(i);
      // Each schedule must embed a channel node, and the first one is taken. Its index i in the
      // response is passed to EChannel.
      final JSONObject channel = EmbeddedParser.getEmbeddedNode(schedule, "tv:channel").get(0);

      // use ESchedule as an holder
      final ESchedule all_schedule = new ESchedule(schedule);
      final EChannel c = new EChannel(channel, i);
      c.programmes.addAll(all_schedule.programmes);
      channels.add(c);
    }

    // sort channels by position
    Collections.sort(channels, (c1, c2) -> Integer.compare(orderedChannels.indexOf(c1), orderedChannels.indexOf(c2)));
  }

  /**
   * @return programmes for the current {@link #type} and {@link #day}
   */
  @Override public List<EProgrammeChannel> getList() {
    switch (type) {
      case ActColumn.ITabType.NOW:
        return now();
      case ActColumn.ITabType.TWENTY:
        return twenty();
      case ActColumn.ITabType.ALL:
        return all();
      default:
        throw new IllegalArgumentException("Unsupported type!!!");
    }
  }

  /**
   * @return all programmes that are playing now
   */
  public List<EProgrammeChannel> now() {
    final List<EProgrammeChannel> now = new ArrayList<>();

    for (EChannel c : channels) {
      final List<EProgrammeChannel> ps = c.programmes;
      for (int i = 0, m = ps.size(); i < m; i++) {
        final EProgrammeChannel p = ps.get(i);
        if (p.isPlaying()) {
          // --m lowers the bound, so the test asks whether a programme follows. With 3 programmes
          // and the playing one at i=2, m becomes 2 and no row is set; at i=1 the row comes from
          // i+1. The break keeps at most one programme per channel.
          if (i < --m) {
            setNextTimeName(p, ps.get(i + 1));
          }
          now.add(p);
          break;
        }
      }
    }

    return now;
  }

  /**
   * @return all programmes that have Time_from after 19:59:59 in {@link #day} day
   */
  public List<EProgrammeChannel> twenty() {
    final DateTimeZone timeZone = DateTimeZone.forID("Europe/Prague");
    // With day=1 this is 19:59:59 tomorrow in Prague. A start must be strictly after it, so a
    // 20:00:00 start qualifies.
    final DateTime twenty = new LocalTime(19, 59, 59).toDateTimeToday(timeZone).plusDays(day);
    final List<EProgrammeChannel> ret = new ArrayList<>();

    for (EChannel ch : channels) {
      final List<EProgrammeChannel> ps = ch.programmes;
      for (int i = 0, m = ps.size(); i < m; i++) {
        final EProgrammeChannel p = ps.get(i);
        if (new DateTime(p.timeFrom, timeZone).isAfter(twenty)) {
          if (i < --m) {
            setNextTimeName(p, ps.get(i + 1));
          }
          ret.add(p);
          break;
        }
      }
    }

    return ret;
  }

  /**
   * @return all programmes that start before midnight in {@link #day} day and sorts them
   */
  private List<EProgrammeChannel> all() {
    // Midnight at the start of day+1, which ends the chosen day. With day=0 it is the coming
    // midnight, and a programme starting exactly then is still kept by the <= filter.
    final long after = LocalDate.now(HelperJoda.ETimeZone.PRAGUE.instance).plusDays(day + 1).toDateTimeAtStartOfDay().getMillis();

    final List<EProgrammeChannel> all = new ArrayList<>();
    for (EChannel channel : channels) {
      final List<EProgrammeChannel> programmes = channel.programmes;

      // Second rows are set for every programme except the channel's last, including programmes
      // the filter later drops.
      for (int i = 0; i < programmes.size() - 1; i++) {
        final EProgramme p = programmes.get(i);
        setNextTimeName(p, programmes.get(i + 1));
      }
      all.addAll(RX.filter(programmes, p -> p.timeFrom <= after));
    }

    Collections.sort(all, CMP);
    return new ArrayList<>(all);
  }

  /**
   * @return all valid {@link EProgramme programmes} on (i.e. that contain) particular time
   */
  public List<EProgramme> timed(DateTime time) {
    final List<EProgramme> ret = new ArrayList<>();
    for (EChannel ch : channels) {
      final List<EProgrammeChannel> ps = ch.programmes;
      for (int i = 0, m = ps.size(); i < m; ++i) {
        final EProgramme p = ps.get(i);
        // Both bounds are exclusive, so a programme starting exactly at time is not returned.
        // Unlike now and twenty, every matching programme of a channel is added.
        if (time.isAfter(p.timeFrom) && time.isBefore(p.timeTo)) {
          if (i < m - 1) setNextTimeName(p, ps.get(i + 1));
          ret.add(p);
        }
      }
    }
    return ret;
  }

  /**
   * sets second row of the programme to the start time and name of the next programme
   * @param p   programme in EPG
   * @param p2  next programme in EPG
   */
  private void setNextTimeName(EProgramme p, EProgramme p2) {
    // The row is the next programme's start text, then a space, then its name.
    p.setSecondRow(new StringBuilder(p2.getTimeStart()).append(' ').append(p2.name).toString());
  }

  @Override public String toString() {
    return "ESchedules{" +
        "channels=" + channels +
        '}';
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ESchedules schedules = (ESchedules) o;

    if (type != schedules.type) {
      return false;
    }
    if (day != schedules.day) {
      return false;
    }
    return channels != null ? channels.equals(schedules.channels) : schedules.channels == null;
  }

  @Override public int hashCode() {
    int result = channels != null ? channels.hashCode() : 0;
    result = 31 * result + type;
    result = 31 * result + day;
    return result;
  }

  // --- stuff for Parcel --- //

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeTypedList(channels);
    dest.writeInt(type);
    dest.writeInt(day);
  }

  protected ESchedules(Parcel in) {
    super(in);
    channels = in.createTypedArrayList(EChannel.CREATOR);
    type = in.readInt();
    day = in.readInt();
  }

  @Override public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<ESchedules> CREATOR = new Parcelable.Creator<ESchedules>() {
    public ESchedules createFromParcel(Parcel source) {
      return new ESchedules(source);
    }

    public ESchedules[] newArray(int size) {
      return new ESchedules[size];
    }
  };
}
