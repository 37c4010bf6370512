/*
 * Holds one TV channel parsed from JSON: its id, a display name, an icon path, a schedule link
 * taken from "tv:schedule", and its position in the parent list. groups and programmes start empty
 * when built from JSON and are mutable lists for other code to fill; both survive parceling.
 * equals and hashCode use only id, name and icon, while compareTo uses id alone, so two channels
 * with one id but different names sort as equal without being equal. Fields go into a Parcel in
 * one fixed order that the Parcel constructor mirrors.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.HalLink;
import cz.evrato.parser.LinkParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EChannel extends E implements Comparable<EChannel> {
    private static final String TAG = "___Channel";
    public static final Parcelable.Creator<EChannel> CREATOR = new Parcelable.Creator<EChannel>() {
        @Override
        public EChannel createFromParcel(Parcel source) {
            return new EChannel(source);
        }

        @Override
        public EChannel[] newArray(int size) {
            return new EChannel[size];
        }
    };

    /**
     * Holds Long.MIN_VALUE when the JSON has no usable "id" field, because of the optLong default.
     */
    public final long id;
    public final String name;
    /**
     * Raw icon path kept as received; getIco builds the full URL from it.
     */
    private final String ico;
    /**
     * Pairs of ints supplied by other code; always empty after the JSON constructors.
     */
    public final List<Indexes> groups;
    public final List<EProgrammeChannel> programmes = new ArrayList<>();
    public final HalLink link;

    /**
     * Position in the embedded array this channel was parsed from, or Integer.MIN_VALUE when built
     * with the one-argument constructor.
     */
    public final int index;

    protected EChannel(Parcel parcel) {
        super(parcel);

        id = parcel.readLong();
        name = parcel.readString();
        ico = parcel.readString();
        groups = new ArrayList<>();
        // Passing the Indexes class loader lets readList rebuild the Parcelable Indexes items.
        parcel.readList(groups,Indexes.class.getClassLoader());
        index = parcel.readInt();
        // programmes is final and created at declaration, so the parceled items are added into it
        // instead of being assigned.
        programmes.addAll(parcel.createTypedArrayList(EProgrammeChannel.CREATOR));

        // link is read last because writeToParcel writes it last. Any change to the field order
        // must be made in both methods.
        link = parcel.readParcelable(HalLink.class.getClassLoader());
    }

    public String getIco() {
        return "https:" + ico +"?fl=res,160,160,1";
    }

    public EChannel(JSONObject json) {
        this(json,Integer.MIN_VALUE);
    }

    public EChannel(JSONObject json, int newIndex) {
        super(json);

        link = LinkParser.getLink(json,"tv:schedule");

        id = json.optLong("id", Long.MIN_VALUE);
        // Each whitespace character, such as a tab or line break, becomes a plain space. optString
        // gives an empty string for a missing key, so replaceAll never runs on null.
        name = json.optString("name").replaceAll("\\s", " ");
        ico = json.optString("icon");
        groups = new ArrayList<>();
        index = newIndex;
    }

    @Override
    public int compareTo(EChannel o) {
        // Uses < and == so that no long subtraction can overflow. A channel holding the missing-id
        // value Long.MIN_VALUE sorts first.
        return id < o.id ? -1 : (id == o.id ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EChannel)) return false;

        EChannel channel = (EChannel) o;

        // Equality ignores groups, programmes, link and index.
        if (id != channel.id) return false;
        if (name != null ? !name.equals(channel.name) : channel.name != null) return false;
        return ico != null ? ico.equals(channel.ico) : channel.ico == null;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (ico != null ? ico.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(name);
        parcel.writeString(ico);
        parcel.writeList(groups);
        parcel.writeInt(index);
        parcel.writeTypedList(programmes);

        parcel.writeParcelable(link,flags);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Immutable pair of ints stored in groups. It is parceled as first, then second.
     */
    public static class Indexes implements Parcelable {
        public final int first;
        public final int second;

        public static final Creator<Indexes> CREATOR = new Creator<Indexes>() {
            @Override
            public Indexes createFromParcel(Parcel source) {
                return new Indexes(source);
            }

            @Override
            public Indexes[] newArray(int size) {
                return new Indexes[size];
            }
        };

        public Indexes(int first, int second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Indexes)) return false;

            Indexes indexes = (Indexes) o;

            if (first != indexes.first) return false;
            return second == indexes.second;
        }

        @Override
        public int hashCode() {
            int result = first;
            result = 31 * result + second;
            return result;
        }

        @Override
        public String toString() {
            return "Indexes{" +
                    "first=" + first +
                    ", second=" + second +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeInt(first);
            parcel.writeInt(second);
        }

        protected Indexes(Parcel parcel) {
            first = parcel.readInt();
            second = parcel.readInt();
        }
    }
}
