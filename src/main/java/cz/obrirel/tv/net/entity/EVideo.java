/*
 * Holds one video entry from an API JSON object: its URL, a type taken from the JSON key "class",
 * and an image path. getPicUrl turns the image path into a full HTTPS address. The Parcel
 * constructor and writeToParcel pass the same three strings in the same order. equals and hashCode
 * compare only those strings.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import cz.evrato.parser.EmbeddedParser;

import org.json.JSONObject;

public final class EVideo extends E {

    public static final Parcelable.Creator<EVideo> CREATOR = new Parcelable.Creator<EVideo>() {
        @Override
        public EVideo createFromParcel(Parcel source) {
            return new EVideo(source);
        }

        @Override
        public EVideo[] newArray(int size) {
            return new EVideo[size];
        }
    };
    public final String url, type;
    /**
     * The image is kept exactly as received and is only completed when getPicUrl is called.
     */
    private final String image;

    public EVideo(JSONObject data) {
        super(data);

        url = EmbeddedParser.getString(data, "url");
        image = EmbeddedParser.getString(data, "image");
        type = EmbeddedParser.getString(data, "class");
    }

    public String getPicUrl() {
        return "https:" + image;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The class is final, so this instanceof check only accepts EVideo objects themselves.
        if (!(o instanceof EVideo)) return false;

        EVideo eVideo = (EVideo) o;

        // Each field comparison is null-safe, so two videos whose fields are both null count as
        // equal.
        if (url != null ? !url.equals(eVideo.url) : eVideo.url != null) return false;
        if (image != null ? !image.equals(eVideo.image) : eVideo.image != null) return false;
        return type != null ? type.equals(eVideo.type) : eVideo.type == null;
    }

    @Override
    public int hashCode() {
        int result = url != null ? url.hashCode() : 0;
        result = 31 * result + (image != null ? image.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("EVideo{");
        sb.append("url='").append(url).append('\'');
        sb.append(", image='").append(image).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order url, image, type must match the reads in the Parcel constructor.
        dest.writeString(url);
        dest.writeString(image);
        dest.writeString(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected EVideo(Parcel source) {
        super(source);

        url = source.readString();
        image = source.readString();
        type = source.readString();
    }
}
