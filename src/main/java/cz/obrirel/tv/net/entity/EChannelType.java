/*
 * Describes a channel category: a display name, a URL name, the ids of its channels and its
 * position. Instances come from embedded JSON together with their array position, or from
 * myChannels. myChannels wraps a list of favourite ids under a localized name, with an empty URL
 * name and the MIN_VALUE index. Parcel writing and reading use the same field order.
 */
package cz.obrirel.tv.net.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.tv.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EChannelType extends E {
    /**
     * String resource id for the localized name of the favourites type.
     */
    static final int MY_CHANNELS=R.string.my_channels;
    /**
     * Marker index for the favourites type. EBroadCast gives parsed types positions counting up
     * from 0, so this value cannot clash with them.
     */
    public static final int MY_CHANNELS_INDEX=Integer.MIN_VALUE;
    private static final String TAG = "___EChannelType";

    public final List<Long> channels;
    public final String urlName;
    public final String name;
    public final int index;

    public static final Parcelable.Creator<EChannelType> CREATOR = new Parcelable.Creator<EChannelType>() {
        @Override
        public EChannelType createFromParcel(Parcel source) {
            return new EChannelType(source);
        }

        @Override
        public EChannelType[] newArray(int size) {
            return new EChannelType[size];
        }
    };

    private EChannelType(List<Long> favouriteChannels, Context context) {
        // The cast picks E(JSONObject); a bare null would be ambiguous between the two superclass
        // constructors.
        super((JSONObject) null);

        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // this type.
        channels = favouriteChannels;
        name = context.getResources().getString(MY_CHANNELS);
        urlName = "";
        index = MY_CHANNELS_INDEX;
    }

    public EChannelType(JSONObject json, int index) {
        super(json);

        channels = EmbeddedParser.getArrayNumber(json,"channels");
        urlName = EmbeddedParser.getString(json,"url_name");
        name = EmbeddedParser.getString(json,"name");
        this.index = index;
    }

    protected EChannelType(Parcel parcel) {
        super(parcel);

        channels = new ArrayList<>();
        // Reads the ids back into a fresh list in the order they were written.
        parcel.readList(channels,Long.class.getClassLoader());
        urlName = parcel.readString();
        name = parcel.readString();
        index = parcel.readInt();
    }

    /**
     * Factory for the favourites type; the context is used only to resolve its name.
     */
    public static EChannelType myChannels(List<Long> channels, Context context) {
        return new EChannelType(channels,context);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EChannelType)) return false;

        EChannelType that = (EChannelType) o;

        // index is part of equality, so the same category at a different position is not equal.
        if (index != that.index) return false;
        if (channels != null ? !channels.equals(that.channels) : that.channels != null)
            return false;
        if (urlName != null ? !urlName.equals(that.urlName) : that.urlName != null) return false;
        return name != null ? name.equals(that.name) : that.name == null;
    }

    @Override
    public int hashCode() {
        int result = channels != null ? channels.hashCode() : 0;
        result = 31 * result + (urlName != null ? urlName.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + index;
        return result;
    }

    @Override
    public String toString() {
        return "EChannelType{" +
                "channels=" + channels +
                ", urlName='" + urlName + '\'' +
                ", name='" + name + '\'' +
                ", index=" + index +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(channels);
        parcel.writeString(urlName);
        parcel.writeString(name);
        parcel.writeInt(index);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
