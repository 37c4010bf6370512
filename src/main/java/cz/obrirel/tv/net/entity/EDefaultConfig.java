/*
 * Holds default settings read from JSON: the channel ids under "default_channels" and the choices
 * under "time_advance_choices". Both lists are private and are handed out only as copies, so
 * callers cannot change the stored values. A Parcel carries ids first and notification times
 * second, and the Parcel constructor reads them back in that order.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EDefaultConfig extends E {

    private static final String TAG = "___DefaultConfig";
    /**
     * Filled once by a constructor and never exposed directly.
     */
    private final List<Long> ids = new ArrayList<>();
    private final List<Long> notificationTimes = new ArrayList<>();

    public static final Parcelable.Creator<EDefaultConfig> CREATOR = new Parcelable.Creator<EDefaultConfig>() {
        @Override
        public EDefaultConfig createFromParcel(Parcel source) {
            return new EDefaultConfig(source);
        }

        @Override
        public EDefaultConfig[] newArray(int size) {
            return new EDefaultConfig[size];
        }
    };

    protected EDefaultConfig(Parcel source) {
        super(source);

        // Read order must match writeToParcel: ids first, then notification times.
        source.readList(ids,Integer.class.getClassLoader());
        source.readList(notificationTimes,Integer.class.getClassLoader());
    }

    public EDefaultConfig(JSONObject json) {
        super(json);

        // addAll fills the final list with the parsed values instead of replacing it.
        ids.addAll(EmbeddedParser.getArrayNumber(json,"default_channels"));
        notificationTimes.addAll(EmbeddedParser.getArrayNumber(json,"time_advance_choices"));
    }

    public List<Long> getIds() {
        // Returns a new copy on every call, so edits by the caller never reach this object.
        return new ArrayList<>(ids);
    }

    public List<Long> getNotificationTimes() {
        return new ArrayList<>(notificationTimes);
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) return true;
        if(!(obj instanceof EDefaultConfig)) return false;

        EDefaultConfig tmp = (EDefaultConfig) obj;

        if(!ids.equals(tmp.ids)) return false;
        return notificationTimes.equals(tmp.notificationTimes);
    }

    @Override
    public int hashCode() {
        int result = ids.hashCode();
        result = 31 * result + notificationTimes.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EDefaultConfig{" +
                "ids=" + ids +
                ", notificationTimes=" + notificationTimes +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(ids);
        parcel.writeList(notificationTimes);
    }
}
