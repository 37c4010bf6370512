/*
 * Builds a broadcast from a JSON response by reading its embedded "tv:channel_type" and
 * "tv:channel" nodes into two typed lists. Each item is tagged with its position in its array. In
 * a Parcel the channels are written before the types and must be read back in that same order.
 * Channel lookups by id search the channels list linearly.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.tv.utils.rx.RX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EBroadCast extends E {
    private static final String TAG = "___Broadcast";
    public static final Parcelable.Creator<EBroadCast> CREATOR = new Parcelable.Creator<EBroadCast>() {
        @Override
        public EBroadCast createFromParcel(Parcel source) {
            return new EBroadCast(source);
        }

        @Override
        public EBroadCast[] newArray(int size) {
            return new EBroadCast[size];
        }
    };

    public final List<EChannel> channels;
    public final List<EChannelType> types;

    public EBroadCast(JSONObject json) {
        super(json);

        channels = new ArrayList<>();
        types = new ArrayList<>();

        //Parse channel types
        List<JSONObject> embeddedChannelTypes = EmbeddedParser.getEmbeddedNode(json, "tv:channel_type");
        //Parse channels
        List<JSONObject> embeddedChannels = EmbeddedParser.getEmbeddedNode(json, "tv:channel");

        // The loop counter is the item's position in the embedded array, so each type and each
        // channel records where it stood in the server's list.
        for (int i = 0; i < embeddedChannelTypes.size(); i++) {
            types.add(new EChannelType(embeddedChannelTypes.get(i),i));
        }

        for (int i = 0; i < embeddedChannels.size(); i++) {
            channels.add(new EChannel(embeddedChannels.get(i),i));
        }
    }

    protected EBroadCast(Parcel parcel) {
        super(parcel);

        // Read order must match writeToParcel, which writes channels first and then types.
        channels = parcel.createTypedArrayList(EChannel.CREATOR);
        types = parcel.createTypedArrayList(EChannelType.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EBroadCast)) return false;

        EBroadCast that = (EBroadCast) o;

        if (channels != null ? !channels.equals(that.channels) : that.channels != null) return false;
        return types != null ? types.equals(that.types) : that.types == null;
    }

    @Override
    public int hashCode() {
        int result = channels != null ? channels.hashCode() : 0;
        result = 31 * result + (types != null ? types.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EBroadCast{" +
                "channels=" + channels +
                ", types=" + types +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(channels);
        parcel.writeTypedList(types);
    }

    /**
     * Calls getById once per requested id, which gives null for ids with no channel. Those nulls
     * are then filtered out, so the result can be shorter than ids.
     */
    public List<EChannel> getByIds(final List<Long> ids) {
        List<EChannel> channels = new ArrayList<>();

        RX.foreach(ids,(Long id) -> channels.add(getById(id)));

        return RX.filter(channels,c -> c != null);
    }

    /**
     * Matches on the channel's numeric id. getByIds treats a null result as no match.
     */
    public EChannel getById(long id) {
        return RX.findFirst(channels,c -> c.id == id);
    }
}
