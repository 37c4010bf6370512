/*
 * Parses the root JSON document into the embedded default configuration plus nine HAL links, each
 * looked up by LinkParser under a tv: relation name. It carries them between Android components as
 * a Parcelable. The JSON constructor fills every field once. The Parcel constructor and
 * writeToParcel move the nine fields declared here in one fixed order, with defaultConfig in the
 * seventh slot, and equals and hashCode use those same nine fields.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.evrato.parser.HalLink;
import cz.evrato.parser.LinkParser;

import org.json.JSONObject;

public final class ERoot extends E {
    private static final String TAG = "___Root";
    public final HalLink tvTipsLink;
    public final HalLink broadCast;
    public final HalLink user;
    public final HalLink schedule;
    public final HalLink search;
    public final HalLink register;
    public final EDefaultConfig defaultConfig;
    public final HalLink programme;
    public final HalLink subscribedProgrammes;

    /**
     * Only the first embedded tv:config node becomes defaultConfig. Field names do not always
     * match their relation: register comes from tv:register_notification_token and schedule from
     * tv:schedules.
     */
    public ERoot(JSONObject object) {
        super(object);

        JSONObject config = EmbeddedParser.getEmbeddedNode(object, "tv:config").get(0);
        defaultConfig = new EDefaultConfig(config);

        tvTipsLink = LinkParser.getLink(object, "tv:tips");
        broadCast = LinkParser.getLink(object, "tv:broadcast");
        user = LinkParser.getLink(object, "tv:user");
        schedule = LinkParser.getLink(object, "tv:schedules");
        search = LinkParser.getLink(object, "tv:search");
        register = LinkParser.getLink(object, "tv:register_notification_token");
        programme = LinkParser.getLink(object, "tv:programme");
        subscribedProgrammes = LinkParser.getLink(object, "tv:subscribed_programmes");
    }

    /**
     * Reads each field with the class loader of its type, in the order writeToParcel writes them.
     * defaultConfig sits between register and programme in both, and moving it in only one place
     * would shift every later read.
     */
    protected ERoot(Parcel in) {
        super(in);
        tvTipsLink = in.readParcelable(HalLink.class.getClassLoader());
        broadCast = in.readParcelable(HalLink.class.getClassLoader());
        user = in.readParcelable(HalLink.class.getClassLoader());
        schedule = in.readParcelable(HalLink.class.getClassLoader());
        search = in.readParcelable(HalLink.class.getClassLoader());
        register = in.readParcelable(HalLink.class.getClassLoader());
        defaultConfig = in.readParcelable(EDefaultConfig.class.getClassLoader());
        programme = in.readParcelable(HalLink.class.getClassLoader());
        subscribedProgrammes = in.readParcelable(HalLink.class.getClassLoader());
    }

    /**
     * Android uses this to rebuild an ERoot from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ERoot> CREATOR = new Parcelable.Creator<ERoot>() {
        @Override
        public ERoot createFromParcel(Parcel in) {
            return new ERoot(in);
        }

        @Override
        public ERoot[] newArray(int size) {
            return new ERoot[size];
        }
    };

    @Override
    public String toString() {
        return "ERoot{" +
                "tvTipsLink=" + tvTipsLink +
                ", broadCast=" + broadCast +
                ", user=" + user +
                ", schedule=" + schedule +
                ", search=" + search +
                ", register=" + register +
                ", defaultConfig=" + defaultConfig +
                ", programme=" + programme +
                ", subscribedProgrammes=" + subscribedProgrammes +
                "} " + super.toString();
    }

    /**
     * Compares the nine fields declared here pairwise, treating two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ERoot)) return false;
        ERoot root = (ERoot) o;
        if (tvTipsLink != null ? !tvTipsLink.equals(root.tvTipsLink) : root.tvTipsLink != null)
            return false;
        if (broadCast != null ? !broadCast.equals(root.broadCast) : root.broadCast != null)
            return false;
        if (user != null ? !user.equals(root.user) : root.user != null) return false;
        if (schedule != null ? !schedule.equals(root.schedule) : root.schedule != null)
            return false;
        if (search != null ? !search.equals(root.search) : root.search != null) return false;
        if (register != null ? !register.equals(root.register) : root.register != null)
            return false;
        if (defaultConfig != null ? !defaultConfig.equals(root.defaultConfig) : root.defaultConfig != null)
            return false;
        if (programme != null ? !programme.equals(root.programme) : root.programme != null)
            return false;
        return subscribedProgrammes != null ? subscribedProgrammes.equals(root.subscribedProgrammes) : root.subscribedProgrammes == null;

    }

    /**
     * Starts from tvTipsLink's hash and folds in each later field with the multiply-by-31 chain.
     * It covers the same fields equals uses, so equal roots hash alike; a null field contributes
     * 0.
     */
    @Override
    public int hashCode() {
        int result = tvTipsLink != null ? tvTipsLink.hashCode() : 0;
        result = 31 * result + (broadCast != null ? broadCast.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (schedule != null ? schedule.hashCode() : 0);
        result = 31 * result + (search != null ? search.hashCode() : 0);
        result = 31 * result + (register != null ? register.hashCode() : 0);
        result = 31 * result + (defaultConfig != null ? defaultConfig.hashCode() : 0);
        result = 31 * result + (programme != null ? programme.hashCode() : 0);
        result = 31 * result + (subscribedProgrammes != null ? subscribedProgrammes.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeParcelable records each value's class name ahead of its data, so readParcelable can
     * find the matching CREATOR. A null value is written as a marker and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tvTipsLink, flags);
        dest.writeParcelable(broadCast, flags);
        dest.writeParcelable(user, flags);
        dest.writeParcelable(schedule, flags);
        dest.writeParcelable(search, flags);
        dest.writeParcelable(register, flags);
        dest.writeParcelable(defaultConfig, flags);
        dest.writeParcelable(programme, flags);
        dest.writeParcelable(subscribedProgrammes, flags);
    }
}
