/*
 * Holds user settings read from an API JSON object: the ids of subscribed channels, a notify-time
 * value, a migration flag, a link to the user's programmes and which schedule layout to show. The
 * JSON constructor reads each value through EmbeddedParser or LinkParser, and falls back to a
 * stored preference when the response gives no layout. writeToParcel and the Parcel constructor
 * carry the same five fields. equals, hashCode and toString also look only at these five fields,
 * so values kept by the superclass E play no part in them.
 */
package cz.obrirel.tv.net.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.evrato.parser.HalLink;
import cz.evrato.parser.LinkParser;
import cz.obrirel.tv.utils.HelperSharedPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class EUser extends E {

    private static final String TAG = "___User";

    /**
     * Android uses this to rebuild an EUser from a Parcel, through the protected Parcel
     * constructor below.
     */
    public static final Parcelable.Creator<EUser> CREATOR = new Parcelable.Creator<EUser>() {
        @Override
        public EUser createFromParcel(Parcel source) {
            return new EUser(source);
        }

        @Override
        public EUser[] newArray(int size) {
            return new EUser[size];
        }
    };

    public final List<Long> subscribedChannels;
    /**
     * row holds one of the HelperSharedPref.Schedule layout constants, never the raw default_page
     * text.
     */
    public final int appNotifyTimeBefore, row;
    public final HalLink userProgrammes;
    public final boolean migrated;

    public EUser(JSONObject data, Context context) {
        super(data);

        userProgrammes = LinkParser.getLink(data, "tv:user_programmes");
        migrated = EmbeddedParser.getBool(data, "is_migrated");
        appNotifyTimeBefore = EmbeddedParser.getInt(data, "app_notify_timebefore");
        // An empty default_page means the stored SCHEDULE_TYPE preference is used, or COLUMN when
        // none is stored. Otherwise the text "row" in any case, for example "ROW", gives GRID, and
        // any other text, for example "column", gives COLUMN.
        if (EmbeddedParser.getString(data, "default_page").isEmpty()) {
            row = HelperSharedPref.read(context, "APP", "SCHEDULE_TYPE", Integer.valueOf(HelperSharedPref.Schedule.COLUMN)).intValue();
        } else {
            row = EmbeddedParser.getString(data, "default_page").equalsIgnoreCase("row") ? HelperSharedPref.Schedule.GRID : HelperSharedPref.Schedule.COLUMN;
        }

        // The parsed numbers are added to a fresh ArrayList that this object owns, which keeps the
        // field final and independent of the parser's list.
        subscribedChannels = new ArrayList<>();
        subscribedChannels.addAll(EmbeddedParser.getArrayNumber(data, "subscribed_channels"));
    }

    public HalLink getUserProgrammes() {
        return userProgrammes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EUser eUser = (EUser) o;

        // Each of the five fields must match for two users to be equal; the list comparison checks
        // the channel ids in order.
        if (migrated != eUser.migrated) return false;
        if (appNotifyTimeBefore != eUser.appNotifyTimeBefore)
            return false;
        if (row != eUser.row) return false;
        if (subscribedChannels != null ? !subscribedChannels.equals(eUser.subscribedChannels) : eUser.subscribedChannels != null)
            return false;
        return userProgrammes != null ? userProgrammes.equals(eUser.userProgrammes) : eUser.userProgrammes == null;
    }

    @Override
    public int hashCode() {
        // This uses the same five fields as equals, so two equal users always hash alike.
        int result = (migrated ? 1 : 0);
        result = 31 * result + (subscribedChannels != null ? subscribedChannels.hashCode() : 0);
        result = 31 * result + appNotifyTimeBefore;
        result = 31 * result + row;
        result = 31 * result + (userProgrammes != null ? userProgrammes.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EUser{");
        sb.append("migrated=").append(migrated);
        sb.append(", subscribedChannels=").append(subscribedChannels);
        sb.append(", appNotifyTimeBefore=").append(appNotifyTimeBefore);
        sb.append(", row=").append(row);
        sb.append(", userProgrammes=").append(userProgrammes);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        dest.writeByte(migrated ? (byte) 1 : (byte) 0);
        dest.writeList(subscribedChannels);
        dest.writeInt(appNotifyTimeBefore);
        dest.writeInt(row);
        dest.writeParcelable(userProgrammes, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The fields are read in exactly the order writeToParcel writes them. Reordering or adding a
     * field on one side means changing the other side too.
     */
    protected EUser(Parcel source) {
        super(source);

        migrated = source.readByte() != 0;
        subscribedChannels = new ArrayList<>();
        source.readList(subscribedChannels, Long.class.getClassLoader());
        appNotifyTimeBefore = source.readInt();
        row = source.readInt();
        userProgrammes = source.readParcelable(HalLink.class.getClassLoader());
    }
}
