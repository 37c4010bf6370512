/*
 * Copies a channel's id, icon and name out of an EChannel and lets them travel through an Android
 * Parcel: writeToParcel writes the three fields, and CREATOR rebuilds the object through the
 * protected Parcel constructor. Equality and hashing both use all three fields, so two wrappers
 * made from the same channel data are interchangeable.
 */
package cz.obrirel.tv.schedule.grid.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.obrirel.tv.net.entity.EChannel;

/**
 * Wrapper na kanál vhodný pro UI.
 * Redukuje obsah wrapnutého kanálu na mě zajímavé hodnoty.
 */
public final class WrapChannel extends WrapBase {

  public static final Parcelable.Creator<WrapChannel> CREATOR = new Parcelable.Creator<WrapChannel>() {
    @Override
    public WrapChannel createFromParcel(Parcel source) {
      return new WrapChannel(source);
    }

    @Override
    public WrapChannel[] newArray(int size) {
      return new WrapChannel[size];
    }
  };
  public final long id;
  public final String ico;
  public final String name;

  public WrapChannel(EChannel channel) {
    this.id   = channel.id;
    this.ico  = channel.getIco();
    this.name = channel.name;
  }

  /**
   * Fields are read as long, string, string in exactly the order writeToParcel writes them;
   * changing one side alone shifts every value.
   */
  protected WrapChannel(Parcel in) {
    this.id   = in.readLong();
    this.ico  = in.readString();
    this.name = in.readString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WrapChannel that = (WrapChannel) o;

    if (id != that.id) return false;
    if (ico != null ? !ico.equals(that.ico) : that.ico != null) return false;
    return name != null ? name.equals(that.name) : that.name == null;

  }

  @Override
  public int hashCode() {
    // The 64-bit id is folded into 32 bits by XOR of its high and low halves, then ico and name
    // are mixed in with factor 31, covering the same fields equals compares.
    int result = (int) (id ^ (id >>> 32));
    result = 31 * result + (ico != null ? ico.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "WrapChannel{" +
            "name='" + name + '\'' +
            '}';
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(id);
    dest.writeString(ico);
    dest.writeString(name);
  }


}
