/*
 * Builds the detailed view of one programme on a channel from a JSON response. It adds to the
 * fields that EProgrammeChannel already reads from the same object and its embedded channel. The
 * JSON constructor copies scalar values through EmbeddedParser and turns the videos, pictures,
 * actors, directors and following-programme nodes into lists or joined strings. The Parcel
 * constructor and writeToParcel move the nineteen fields declared here in one fixed order, so the
 * object can pass between Android components. getMetaInfo, getDescription and
 * getPicturesWithWatermark derive display text and URLs from the parsed fields without changing
 * them.
 */
package cz.obrirel.tv.net.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;
import cz.obrirel.tv.R;
import cz.obrirel.tv.utils.rx.RX;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EProgrammeChannelDetail extends EProgrammeChannel {
    public final String streamShowUrl;
    public final String videoLink;
    public final String specialFlag;
    public final String actors;
    public final String originalName;
    public final String directors;
    public final String canonicalUrl;
    public final String sound;
    public final String csfdUrl;
    public final long streamEpisodeId;
    public final long streamSeasonId;
    /**
     * subtitles, year, longDescription and origin are private, so callers reach them only through
     * getMetaInfo, getDescription, toString and the Parcel.
     */
    private final boolean subtitles;
    public final int showView;
    private final int year;
    private final String longDescription;
    private final String origin;
    /**
     * The three lists are created with the object and never replaced. Field initializers run right
     * after super(...), so both constructors can append to them in their bodies.
     */
    public final List<EVideo> videos = new ArrayList<>();
    public final List<String> pictures = new ArrayList<>();
    public final List<EProgrammeChannelFollowing> followings = new ArrayList<>();

    public EProgrammeChannelDetail(JSONObject programmeChannelDetail, JSONObject embeddedChannel) {
        super(programmeChannelDetail, embeddedChannel);

        videoLink = EmbeddedParser.getString(programmeChannelDetail, "video_link");
        specialFlag = EmbeddedParser.getString(programmeChannelDetail, "special_flag");
        subtitles = EmbeddedParser.getBool(programmeChannelDetail, "subtitles");
        showView = EmbeddedParser.getInt(programmeChannelDetail, "showview");
        origin = EmbeddedParser.getString(programmeChannelDetail, "origin");
        originalName = EmbeddedParser.getString(programmeChannelDetail, "original_name");
        longDescription = EmbeddedParser.getString(programmeChannelDetail, "long_description");
        canonicalUrl = EmbeddedParser.getString(programmeChannelDetail, "canonical_url");
        csfdUrl = EmbeddedParser.getString(programmeChannelDetail, "csfd_url");
        sound = EmbeddedParser.getString(programmeChannelDetail, "sound");

        //videos
        List<JSONObject> embeddedVideos = EmbeddedParser.getArray(programmeChannelDetail, "videos");
        // Each element of the videos array becomes an EVideo, kept in array order.
        for (JSONObject jsonObject : embeddedVideos) {
            this.videos.add(new EVideo(jsonObject));
        }

        //pictures
        List<JSONObject> embeddedPictures = EmbeddedParser.getArray(programmeChannelDetail, "pictures");
        // Only each picture's url value is kept: "https:" is prepended and a fixed query suffix is
        // appended. A missing url gives an empty string from optString, so the entry is still
        // added as "https:" followed by the suffix.
        for (JSONObject jsonObject : embeddedPictures) {
            pictures.add("https:" + jsonObject.optString("url") + "?fl=crs,640,360,7");
        }

        streamEpisodeId = EmbeddedParser.getLong(programmeChannelDetail, "stream_episode_id");
        streamSeasonId = EmbeddedParser.getLong(programmeChannelDetail, "stream_season_id");
        streamShowUrl = EmbeddedParser.getString(programmeChannelDetail, "stream_show_url");

        // Actors and directors are stored as one display string each, built by getArrayInArray,
        // not as lists.
        actors = getArrayInArray(programmeChannelDetail, "actors");
        directors = getArrayInArray(programmeChannelDetail, "directors");

        //followingProgramme
        RX.foreach(EmbeddedParser.getEmbeddedNode(programmeChannelDetail,"tv:following_programme"),
                o -> followings.add(getFollowing(o)));

        year = EmbeddedParser.getInt(programmeChannelDetail, "year");
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the superclass has
     * read its own part. Adding or reordering a field needs the same change in both places, or
     * every later value is read from the wrong position.
     */
    protected EProgrammeChannelDetail(Parcel in) {
        super(in);
        streamShowUrl = in.readString();
        videoLink = in.readString();
        specialFlag = in.readString();
        actors = in.readString();
        originalName = in.readString();
        directors = in.readString();
        canonicalUrl = in.readString();
        sound = in.readString();
        csfdUrl = in.readString();
        streamEpisodeId = in.readLong();
        streamSeasonId = in.readLong();
        // subtitles travels as a single byte: 1 for true, 0 for false.
        subtitles = in.readByte() != 0;
        showView = in.readInt();
        year = in.readInt();
        longDescription = in.readString();
        origin = in.readString();
        // Each list is rebuilt through its element type's CREATOR and appended to the still-empty
        // final list.
        videos.addAll(in.createTypedArrayList(EVideo.CREATOR));
        pictures.addAll(in.createStringArrayList());
        followings.addAll(in.createTypedArrayList(EProgrammeChannelFollowing.CREATOR));
    }

    @Override
    public String toString() {
        return "EProgrammeChannelDetail{" +
                "streamShowUrl='" + streamShowUrl + '\'' +
                ", videoLink='" + videoLink + '\'' +
                ", specialFlag='" + specialFlag + '\'' +
                ", actors='" + actors + '\'' +
                ", originalName='" + originalName + '\'' +
                ", directors='" + directors + '\'' +
                ", canonicalUrl='" + canonicalUrl + '\'' +
                ", sound='" + sound + '\'' +
                ", csfdUrl='" + csfdUrl + '\'' +
                ", streamEpisodeId=" + streamEpisodeId +
                ", streamSeasonId=" + streamSeasonId +
                ", subtitles=" + subtitles +
                ", showView=" + showView +
                ", year=" + year +
                ", longDescription='" + longDescription + '\'' +
                ", origin='" + origin + '\'' +
                ", videos=" + videos +
                ", pictures=" + pictures +
                ", followings=" + followings +
                "} " + super.toString();
    }

    /**
     * Two details are equal only if the superclass part matches and every field declared here
     * matches. The lists are compared element by element, in order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EProgrammeChannelDetail)) return false;
        if (!super.equals(o)) return false;

        EProgrammeChannelDetail that = (EProgrammeChannelDetail) o;

        if (streamEpisodeId != that.streamEpisodeId) return false;
        if (streamSeasonId != that.streamSeasonId) return false;
        if (subtitles != that.subtitles) return false;
        if (showView != that.showView) return false;
        if (year != that.year) return false;
        if (streamShowUrl != null ? !streamShowUrl.equals(that.streamShowUrl) : that.streamShowUrl != null)
            return false;
        if (videoLink != null ? !videoLink.equals(that.videoLink) : that.videoLink != null)
            return false;
        if (specialFlag != null ? !specialFlag.equals(that.specialFlag) : that.specialFlag != null)
            return false;
        if (actors != null ? !actors.equals(that.actors) : that.actors != null) return false;
        if (originalName != null ? !originalName.equals(that.originalName) : that.originalName != null)
            return false;
        if (directors != null ? !directors.equals(that.directors) : that.directors != null)
            return false;
        if (canonicalUrl != null ? !canonicalUrl.equals(that.canonicalUrl) : that.canonicalUrl != null)
            return false;
        if (sound != null ? !sound.equals(that.sound) : that.sound != null) return false;
        if (csfdUrl != null ? !csfdUrl.equals(that.csfdUrl) : that.csfdUrl != null) return false;
        if (longDescription != null ? !longDescription.equals(that.longDescription) : that.longDescription != null)
            return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (videos != null ? !videos.equals(that.videos) : that.videos != null) return false;
        if (pictures != null ? !pictures.equals(that.pictures) : that.pictures != null)
            return false;
        return followings != null ? followings.equals(that.followings) : that.followings == null;

    }

    /**
     * Starts from the superclass hash and folds in each field with the multiply-by-31 chain. It
     * covers the same fields equals compares, so equal objects hash alike. Each long is reduced to
     * an int by XOR-ing its high and low 32 bits.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (streamShowUrl != null ? streamShowUrl.hashCode() : 0);
        result = 31 * result + (videoLink != null ? videoLink.hashCode() : 0);
        result = 31 * result + (specialFlag != null ? specialFlag.hashCode() : 0);
        result = 31 * result + (actors != null ? actors.hashCode() : 0);
        result = 31 * result + (originalName != null ? originalName.hashCode() : 0);
        result = 31 * result + (directors != null ? directors.hashCode() : 0);
        result = 31 * result + (canonicalUrl != null ? canonicalUrl.hashCode() : 0);
        result = 31 * result + (sound != null ? sound.hashCode() : 0);
        result = 31 * result + (csfdUrl != null ? csfdUrl.hashCode() : 0);
        result = 31 * result + (int) (streamEpisodeId ^ (streamEpisodeId >>> 32));
        result = 31 * result + (int) (streamSeasonId ^ (streamSeasonId >>> 32));
        result = 31 * result + (subtitles ? 1 : 0);
        result = 31 * result + showView;
        result = 31 * result + year;
        result = 31 * result + (longDescription != null ? longDescription.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (videos != null ? videos.hashCode() : 0);
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        result = 31 * result + (followings != null ? followings.hashCode() : 0);
        return result;
    }

    /**
     * Joins origin, year and the hidden_subtitles string with ", ". It skips an empty origin, a
     * year of zero or less, and the subtitle text when subtitles is false. The separator is
     * written only when something already precedes it. So an empty origin, year 0 and subtitles
     * true give just the subtitle text, and nothing set gives an empty string. The Context is used
     * only to load that string resource.
     */
    public String getMetaInfo(Context context) {
        StringBuilder sb = new StringBuilder();
        if (origin != null && !origin.isEmpty()) sb.append(origin);
        if (year > 0 && sb.length() > 0) sb.append(", ").append(year);
        else if (year > 0) sb.append(year);
        String subtitle = context.getResources().getString(R.string.hidden_subtitles);
        if (subtitles && sb.length() > 0) sb.append(", ").append(subtitle);
        else if (subtitles) sb.append(subtitle);
        return sb.toString();
    }

    /**
     * Returns a new list with a fixed watermark suffix appended after a "|" to each picture URL.
     * Copying into a fresh ArrayList means changes to the result do not reach pictures.
     */
    public ArrayList<String> getPicturesWithWatermark() {
        return new ArrayList<>(RX.map(pictures , o -> o +"|wrm,/watermark/watermark.png,25,25,2,2,0,0.4,0.66"));
    }

    /**
     * Reads key as an array of arrays, joins each inner array's values with single spaces, and
     * joins the groups with ", ". For [["A","B"],["C"]] the result is "A B, C". A missing key or a
     * non-array value gives "". An outer element that is not an array adds no text but still gets
     * its separator, so [["A"],1,["B"]] gives "A, , B".
     */
    private String getArrayInArray(JSONObject item, String key) {
        StringBuilder sb = new StringBuilder();
        JSONArray jsonActors = item.optJSONArray(key);
        if (jsonActors != null) {
            int lengthActors = jsonActors.length();
            for (int j = 0; j < lengthActors; j++) {
                JSONArray jsonRoles = jsonActors.optJSONArray(j);
                if (jsonRoles != null) {
                    int lengthRoles = jsonRoles.length();
                    for (int k = 0; k < lengthRoles; k++) {
                        sb.append(jsonRoles.optString(k));
                        if (k < lengthRoles - 1) sb.append(' ');
                    }
                }
                if (j < lengthActors - 1) sb.append(", ");
            }
        }
        return sb.toString();
    }

    /**
     * Called once for each tv:following_programme node in the JSON constructor. It pairs that node
     * with the first tv:channel node embedded in it; only that first channel node is used.
     */
    private EProgrammeChannelFollowing getFollowing(JSONObject jsonObject) {
        JSONObject embeddedChannel = EmbeddedParser.getEmbeddedNode(jsonObject, "tv:channel").get(0);
        return new EProgrammeChannelFollowing(jsonObject, embeddedChannel);
    }

    /**
     * Prefers longDescription, falls back to the inherited shortDescription, and otherwise uses
     * "". Every newline and every pair of adjacent spaces is then removed. So "a   b" with three
     * spaces becomes "a b", and a line break between x and y leaves "xy".
     */
    @Override
    public String getDescription() {
        String description = "";
        if (longDescription != null && !longDescription.isEmpty()) description = longDescription;
        else if (shortDescription != null && !shortDescription.isEmpty()) description = shortDescription;
        description = description.replaceAll("\\n|\u0020\u0020", "");
        return description;
    }

    /**
     * Android uses this to rebuild a detail from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<EProgrammeChannelDetail> CREATOR = new Parcelable.Creator<EProgrammeChannelDetail>() {
        @Override
        public EProgrammeChannelDetail createFromParcel(Parcel in) {
            return new EProgrammeChannelDetail(in);
        }

        @Override
        public EProgrammeChannelDetail[] newArray(int size) {
            return new EProgrammeChannelDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the superclass part first, then this class's fields in the order the Parcel
     * constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(streamShowUrl);
        dest.writeString(videoLink);
        dest.writeString(specialFlag);
        dest.writeString(actors);
        dest.writeString(originalName);
        dest.writeString(directors);
        dest.writeString(canonicalUrl);
        dest.writeString(sound);
        dest.writeString(csfdUrl);
        dest.writeLong(streamEpisodeId);
        dest.writeLong(streamSeasonId);
        dest.writeByte((byte) (subtitles ? 1 : 0));
        dest.writeInt(showView);
        dest.writeInt(year);
        dest.writeString(longDescription);
        dest.writeString(origin);
        dest.writeTypedList(videos);
        dest.writeStringList(pictures);
        dest.writeTypedList(followings);
    }
}
