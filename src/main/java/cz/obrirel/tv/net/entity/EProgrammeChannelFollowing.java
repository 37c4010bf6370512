/*
 * Holds a programme that follows another on a channel and adds no fields to EProgrammeChannel:
 * both JSON constructors, the Parcel constructor and writeToParcel just delegate to it. As its own
 * Parcelable type, it lets EProgrammeChannelDetail write its followings with writeTypedList and
 * read them back through this CREATOR.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public final class EProgrammeChannelFollowing extends EProgrammeChannel {
    public EProgrammeChannelFollowing(JSONObject programmeChannel, JSONObject embeddedChannel) {
        super(programmeChannel, embeddedChannel);
    }

    /**
     * Takes an already-parsed EChannel instead of a raw embedded channel JSON object.
     */
    public EProgrammeChannelFollowing(JSONObject programmeChannel, EChannel embeddedChannel) {
        super(programmeChannel, embeddedChannel);
    }

    @Override
    public String toString() {
        return "EProgrammeChannelFollowing{} " + super.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected EProgrammeChannelFollowing(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<EProgrammeChannelFollowing> CREATOR = new Parcelable.Creator<EProgrammeChannelFollowing>() {
        @Override
        public EProgrammeChannelFollowing createFromParcel(Parcel in) {
            return new EProgrammeChannelFollowing(in);
        }

        @Override
        public EProgrammeChannelFollowing[] newArray(int size) {
            return new EProgrammeChannelFollowing[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
