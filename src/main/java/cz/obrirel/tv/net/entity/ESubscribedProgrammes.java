/*
 * Collects subscribed-programme settings from the tv:subscribed_programme embedded nodes in one of
 * two shapes. The index constructor keeps them as a list tagged with the caller's index and leaves
 * the map empty. The ids constructor pairs them by position with ids in a map, leaves the list
 * empty and sets index to Integer.MIN_VALUE. Both shapes are compared, hashed and parcelled
 * together.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.ArrayMap;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.tv.utils.rx.RX;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class ESubscribedProgrammes extends E {
  /**
   * tv:subscribed_programme
   */
  private static final String KEY    = "tv:subscribed_programme";
  public final         int    index;
  public final         ArrayList<ESubscribedProgramme> subscribedProgrammes;
  public final         Map<Long,ESubscribedProgramme> map;

  public ESubscribedProgrammes(JSONObject json, int index) {
    super(json);

    // Every embedded node becomes one ESubscribedProgramme, kept in response order.
    this.subscribedProgrammes = new ArrayList<>(RX.map(EmbeddedParser.getEmbeddedNode(json, KEY), ESubscribedProgramme::new));
    this.index = index;
    map = new ArrayMap<>();
  }

  public ESubscribedProgrammes(JSONObject json, List<Long> ids) {
    super(json);
    map = new ArrayMap<>();

    final List<JSONObject> embeddedNode = EmbeddedParser.getEmbeddedNode(json, KEY);
    // Pairing needs exactly one id per node. On a size mismatch nothing is mapped; for example,
    // ids [7] against two nodes leave the map empty.
    if (ids.size() != embeddedNode.size()) {
      this.index = Integer.MIN_VALUE;
      this.subscribedProgrammes = new ArrayList<>();
      return;
    }

    for (int i = 0; i < ids.size() && i < embeddedNode.size(); ++i) {
      // For example, ids [7, 9] with two nodes map 7 to the first node and 9 to the second. A
      // repeated id keeps only the later node.
      map.put(ids.get(i), new ESubscribedProgramme(embeddedNode.get(i)));
    }
    this.index = Integer.MIN_VALUE;
    this.subscribedProgrammes = new ArrayList<>();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ESubscribedProgrammes that = (ESubscribedProgrammes) o;

    if (index != that.index) return false;
    if (subscribedProgrammes != null ? !subscribedProgrammes.equals(that.subscribedProgrammes) : that.subscribedProgrammes != null)
      return false;
    return map != null ? map.equals(that.map) : that.map == null;
  }

  @Override public int hashCode() {
    int result = index;
    result = 31 * result + (subscribedProgrammes != null ? subscribedProgrammes.hashCode() : 0);
    result = 31 * result + (map != null ? map.hashCode() : 0);
    return result;
  }

  @Override public String toString() {
    return "ESubscribedProgrammes{" +
        "index=" + index +
        ", subscribedProgrammes=" + subscribedProgrammes +
        ", map=" + map +
        '}';
  }

  protected ESubscribedProgrammes(Parcel in) {
    super(in);
    index = in.readInt();
    subscribedProgrammes = in.createTypedArrayList(ESubscribedProgramme.CREATOR);
    int size = in.readInt();
    map = new ArrayMap<>(size);
    // Each entry is read as key then value, mirroring writeToParcel, and the key comes back as a
    // Long through readValue.
    for (int i=0; i<size; i++){
      map.put((Long) in.readValue(Long.class.getClassLoader()), in.readParcelable(ESubscribedProgramme.class.getClassLoader()));
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(index);
    dest.writeTypedList(subscribedProgrammes);

    // The size is written before the entries so the Parcel constructor knows how many key/value
    // pairs to read.
    dest.writeInt(map.size());
    for (Map.Entry<Long,ESubscribedProgramme> entry : map.entrySet()) {
      dest.writeValue(entry.getKey());
      dest.writeParcelable(entry.getValue(), flags);
    }
  }

  public static final Parcelable.Creator<ESubscribedProgrammes> CREATOR = new Parcelable.Creator<ESubscribedProgrammes>() {
    public ESubscribedProgrammes createFromParcel(Parcel source) {
      return new ESubscribedProgrammes(source);
    }

    public ESubscribedProgrammes[] newArray(int size) {
      return new ESubscribedProgrammes[size];
    }
  };
}
