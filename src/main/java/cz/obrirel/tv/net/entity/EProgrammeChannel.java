/*
 * Extends a programme listing with the channel it airs on. The channel is built either from the
 * channel's JSON or taken from an existing EChannel instance. The channel is then added to
 * equality, hashing, the string form and parceling. Parcel data is the parent's fields followed by
 * the channel.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EProgrammeChannel extends EProgramme {

    public final EChannel channel;

    public EProgrammeChannel(JSONObject programme, JSONObject channel) {
        super(programme);

        this.channel = new EChannel(channel);
    }

    /**
     * Stores the given channel reference as it is, so several programmes can share one EChannel.
     */
    public EProgrammeChannel(JSONObject programme, EChannel channel) {
        super(programme);

        this.channel = channel;
    }

    /**
     * Delegates to the channel's getIco, so channel must be non-null.
     */
    public String getChannelLogo() {
        return channel.getIco();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EProgrammeChannel)) return false;
        if (!super.equals(o)) return false;

        EProgrammeChannel that = (EProgrammeChannel) o;

        return !(channel != null ? !channel.equals(that.channel) : that.channel != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (channel != null ? channel.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EProgrammeChannel{" +
                "channel=" + channel +
                "} " + super.toString();
    }

    // Parcelable

    public static final Parcelable.Creator<EProgrammeChannel> CREATOR = new Parcelable.Creator<EProgrammeChannel>() {
        @Override
        public EProgrammeChannel createFromParcel(Parcel p) {
            return new EProgrammeChannel(p);
        }

        @Override
        public EProgrammeChannel[] newArray(int size) {
            return new EProgrammeChannel[size];
        }
    };

    /**
     * The parent's fields are written first and the channel last; the Parcel constructor reads the
     * channel after super(in), in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeParcelable(this.channel, flags);
    }

    protected EProgrammeChannel(Parcel in) {
        super(in);

        this.channel = in.readParcelable(EChannel.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
