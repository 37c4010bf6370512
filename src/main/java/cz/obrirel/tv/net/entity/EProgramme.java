/*
 * Models one TV programme listing read from a JSON object and lets it pass between Android
 * components as a Parcelable. The JSON constructor reads the text fields, the flags, the links, an
 * optional embedded show and the picture URLs. The getters then format times in the Prague zone
 * with a Czech locale, measure progress against the current clock and build a thumbnail URL. The
 * Parcel constructor restores the fields in the order writeToParcel writes them. secondRow is the
 * only mutable field, and it takes part in equality and hashing.
 */
package cz.obrirel.tv.net.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.evrato.parser.HalLink;
import cz.evrato.parser.LinkParser;
import cz.obrirel.tv.utils.HelperJoda;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONObject;

public class EProgramme extends E {

    private static final String FORMAT_TEXT_DAY_MONTH = "EEEE dd.MM.";
    private static final String FORMAT_DAY_MONTH = " dd.MM.";
    private static final String FORMAT_TODAY = "yyyy-MM-dd";
    private static final String FORMAT_TIME = "HH:mm";
    private static final DateTimeZone ZONE = DateTimeZone.forID("Europe/Prague");
    private static final Locale LOCALE = Locale.getDefault();

    public final String specialFlag;
    public final String type;
    public final String name;
    protected final String shortDescription;
    public final boolean hasTrailers;
    public final boolean tip;
    public final boolean premiere;
    public final boolean live;
    public final boolean signLanguage;
    public final HalLink self;
    public final HalLink subscribed;
    public final HalLink linkShow;
    public final long id;
    public final long timeFrom;
    public final long timeTo;
    public final EShow show;
    /**
     * Holds the url value of each entry in the pictures array, in array order; an entry without a
     * url adds an empty string. It is filled once, during construction.
     */
    private final List<String> pictures = new ArrayList<>();

    /**
     * Starts as the programme type and can be replaced through setSecondRow; it is the only
     * non-final field.
     */
    private String secondRow;

    public EProgramme(JSONObject json) {
        super(json);

        this.specialFlag = EmbeddedParser.getString(json, "special_flag");
        this.type = EmbeddedParser.getString(json, "type");

        // Falls back to an empty string when reading short_description throws, so that failure
        // never leaves the description unset.
        String shortDescription = "";
        try {
            shortDescription = EmbeddedParser.getString(json, "short_description");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.shortDescription = shortDescription;
        this.name = EmbeddedParser.getString(json, "name");
        this.id = EmbeddedParser.getLong(json, "id");
        // The JSON carries seconds; multiplying by 1000 gives the milliseconds that getProgress
        // compares with the clock, e.g. 1,500,000,000 becomes 1,500,000,000,000.
        this.timeFrom = EmbeddedParser.getLong(json, "time_from") * 1000L;
        this.timeTo = EmbeddedParser.getLong(json, "time_to") * 1000L;

        this.hasTrailers = EmbeddedParser.getBool(json, "has_trailers");
        this.tip = EmbeddedParser.getBool(json, "tip");
        this.premiere = EmbeddedParser.getBool(json, "premiere");
        this.live = EmbeddedParser.getBool(json, "live");
        this.signLanguage = EmbeddedParser.getBool(json, "sign_language");

        this.self = LinkParser.getSelf(json);

        // Only the first embedded tv:serial node is used; with none, show stays null.
        List<JSONObject> tvSerial = EmbeddedParser.getEmbeddedNode(json, "tv:serial");
        if (tvSerial.isEmpty()) {
            this.show = null;
        } else {
            this.show = new EShow(tvSerial.get(0));
        }

        for (JSONObject obj : EmbeddedParser.getArray(json, "pictures")) {
            this.pictures.add(obj.optString("url", ""));
        }

        this.subscribed = LinkParser.getLink(json, "tv:subscribed_programme");

        this.secondRow = type;

        this.linkShow = LinkParser.getLink(json, "tv:serial");
    }

    public String getDescription() {
        return shortDescription;
    }

    public String getTimeStart() {
        return timeFormat(timeFrom);
    }

    public String getTimeEnd() {
        return timeFormat(timeTo);
    }

    /**
     * Formats a millisecond timestamp as hours, a colon and minutes, in the Prague zone with the
     * Czech locale.
     */
    private String timeFormat(long time) {
        return HelperJoda.format(time, HelperJoda.ETimeZone.PRAGUE, HelperJoda.ELocale.CZECH, new HelperJoda.IGet[]{HelperJoda.ETime.HOURS, HelperJoda.ESeparator.COLON, HelperJoda.ETime.MINUTES});
    }

    /**
     * Builds the long day name, a space, the day of month, a dot, a space and the month for the
     * start time. It then upper-cases the first character and lower-cases the rest. The string
     * from HelperJoda.day must be non-empty, or substring throws.
     */
    public CharSequence getDay(Context context) {
        String day = (String) HelperJoda.day(context, timeFrom, HelperJoda.ETimeZone.PRAGUE, HelperJoda.ELocale.CZECH, new HelperJoda.IGet[]{HelperJoda.EDay.LONG, HelperJoda.ESeparator.SPACE, HelperJoda.EDate.DAY_OF_MONTH, HelperJoda.ESeparator.DOT, HelperJoda.ESeparator.SPACE, HelperJoda.EDate.MONTH});
        return day.substring(0, 1).toUpperCase() + day.substring(1).toLowerCase();
    }

    /**
     * True when the current time falls between start and end (0 to 100 percent) and the programme
     * has a non-zero length. getProgress returns 0 for a zero length, so the explicit length check
     * keeps such entries from counting as playing.
     */
    public boolean isPlaying() {
        final int percent = getProgress();
        return percent >= 0 && percent <= 100 && timeTo - timeFrom != 0;
    }

    /**
     * Gives the elapsed share of the span as a percentage, using integer division. The value is
     * not clamped, so it is negative before the start and above 100 after the end. E.g. from 0 to
     * 3,600,000 ms at 900,000 ms: 900,000*100/3,600,000 = 25. A non-positive duration returns 0
     * instead of dividing.
     */
    public int getProgress() {
        final long currentTime = DateTimeUtils.currentTimeMillis();
        final long duration = timeTo - timeFrom;

        if (duration > 0) {
            return (int) ((currentTime - timeFrom) * 100 / duration);
        } else {
            return 0;
        }
    }

    public String getThumbUrl() {
        return pictures.isEmpty() ? null : "https:" + pictures.get(0) + "?fl=crs,640,360,7";
    }

    public String getSecondRow() {
        return secondRow;
    }

    public void setSecondRow(String secondRow) {
        this.secondRow = secondRow;
    }

    /**
     * True if an embedded show was parsed or a tv:serial link exists. The two are read
     * independently, so either one alone is enough.
     */
    public boolean isShow() {
        return show != null || linkShow != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EProgramme)) return false;

        EProgramme that = (EProgramme) o;

        if (hasTrailers != that.hasTrailers) return false;
        if (tip != that.tip) return false;
        if (premiere != that.premiere) return false;
        if (live != that.live) return false;
        if (signLanguage != that.signLanguage) return false;
        if (id != that.id) return false;
        if (timeFrom != that.timeFrom) return false;
        if (timeTo != that.timeTo) return false;
        if (specialFlag != null ? !specialFlag.equals(that.specialFlag) : that.specialFlag != null)
            return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (shortDescription != null ? !shortDescription.equals(that.shortDescription) : that.shortDescription != null)
            return false;
        if (self != null ? !self.equals(that.self) : that.self != null) return false;
        if (subscribed != null ? !subscribed.equals(that.subscribed) : that.subscribed != null)
            return false;
        if (linkShow != null ? !linkShow.equals(that.linkShow) : that.linkShow != null)
            return false;
        if (show != null ? !show.equals(that.show) : that.show != null) return false;
        if (pictures != null ? !pictures.equals(that.pictures) : that.pictures != null)
            return false;
        return (secondRow != null ? secondRow.equals(that.secondRow) : that.secondRow == null);
    }

    /**
     * Combines the same fields as equals, using the multiplier 31. Each long is folded by XOR-ing
     * its high and low 32 bits. Because secondRow takes part, changing it through setSecondRow
     * changes the hash of an instance already stored in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = specialFlag != null ? specialFlag.hashCode() : 0;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (shortDescription != null ? shortDescription.hashCode() : 0);
        result = 31 * result + (hasTrailers ? 1 : 0);
        result = 31 * result + (tip ? 1 : 0);
        result = 31 * result + (premiere ? 1 : 0);
        result = 31 * result + (live ? 1 : 0);
        result = 31 * result + (signLanguage ? 1 : 0);
        result = 31 * result + (self != null ? self.hashCode() : 0);
        result = 31 * result + (subscribed != null ? subscribed.hashCode() : 0);
        result = 31 * result + (linkShow != null ? linkShow.hashCode() : 0);
        result = 31 * result + (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (timeFrom ^ (timeFrom >>> 32));
        result = 31 * result + (int) (timeTo ^ (timeTo >>> 32));
        result = 31 * result + (show != null ? show.hashCode() : 0);
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        result = 31 * result + (secondRow != null ? secondRow.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EProgramme{" +
                "specialFlag='" + specialFlag + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", hasTrailers=" + hasTrailers +
                ", tip=" + tip +
                ", premiere=" + premiere +
                ", live=" + live +
                ", signLanguage=" + signLanguage +
                ", self=" + self +
                ", subscribed=" + subscribed +
                ", linkShow=" + linkShow +
                ", id=" + id +
                ", timeFrom=" + timeFrom +
                ", timeTo=" + timeTo +
                ", show=" + show +
                ", pictures=" + pictures +
                ", secondRow='" + secondRow + '\'' +
                "} " + super.toString();
    }

    // Parcelable
    public static final Parcelable.Creator<EProgramme> CREATOR = new Parcelable.Creator<EProgramme>() {
        @Override
        public EProgramme createFromParcel(Parcel p) {
            return new EProgramme(p);
        }

        @Override
        public EProgramme[] newArray(int size) {
            return new EProgramme[size];
        }
    };

    /**
     * The write order must match the Parcel constructor exactly: the strings, the five flags as
     * bytes 1 or 0, the three links, id and both times, show, the picture list and then secondRow.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.specialFlag);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.shortDescription);
        dest.writeByte(this.hasTrailers ? (byte) 1 : (byte) 0);
        dest.writeByte(this.tip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.premiere ? (byte) 1 : (byte) 0);
        dest.writeByte(this.live ? (byte) 1 : (byte) 0);
        dest.writeByte(this.signLanguage ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.self, flags);
        dest.writeParcelable(this.subscribed, flags);
        dest.writeParcelable(this.linkShow, flags);
        dest.writeLong(this.id);
        dest.writeLong(this.timeFrom);
        dest.writeLong(this.timeTo);
        dest.writeParcelable(this.show, flags);
        dest.writeStringList(this.pictures);
        dest.writeString(this.secondRow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, and treats any non-zero byte as
     * true. The class loaders are passed so that the nested Parcelables can be created.
     */
    protected EProgramme(Parcel in) {
        super(in);
        this.specialFlag = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.shortDescription = in.readString();
        this.hasTrailers = in.readByte() != 0;
        this.tip = in.readByte() != 0;
        this.premiere = in.readByte() != 0;
        this.live = in.readByte() != 0;
        this.signLanguage = in.readByte() != 0;
        this.self = in.readParcelable(HalLink.class.getClassLoader());
        this.subscribed = in.readParcelable(HalLink.class.getClassLoader());
        this.linkShow = in.readParcelable(HalLink.class.getClassLoader());
        this.id = in.readLong();
        this.timeFrom = in.readLong();
        this.timeTo = in.readLong();
        this.show = in.readParcelable(EShow.class.getClassLoader());
        this.pictures.addAll(in.createStringArrayList());
        this.secondRow = in.readString();
    }
}
