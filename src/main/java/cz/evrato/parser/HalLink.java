/*
 * Holds one HAL link, made of its href and a flag saying whether it is a URI template, and can be
 * passed between Android components as a Parcelable. Plain links are read with getUrl(), and
 * templated ones must be expanded with a substitution map through the URI template library.
 * Equality and hashing use both fields, so the same href with a different flag counts as a
 * different link.
 */
package cz.evrato.parser;

import android.os.Parcel;
import android.os.Parcelable;

import com.damnhandy.uri.template.UriTemplate;

import java.util.Map;

public final class HalLink implements Parcelable {
    private static final String TAG = "HalLink";

    /**
     * Fixed, non-templated link to the root path.
     */
    public static final HalLink ROOT = new HalLink("/", false);

    private final String href;
    private final boolean templated;

    HalLink(String href, boolean templated) {
        this.href = href;
        this.templated = templated;
    }

    /**
     * Throws for templated links, because an unexpanded template is not a usable URL.
     */
    public String getUrl() {
        if (templated) {
            throw new IllegalArgumentException("Must fill template!!!");
        }
        return href;
    }

    /**
     * Expands template variables from substitutions and does not check the templated flag.
     */
    public String getUrl(Map<String, Object> substitutions) {
        return UriTemplate.expand(href, substitutions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof HalLink)) {
            return false;
        }

        HalLink halLink = (HalLink) o;

        if (templated != halLink.templated) {
            return false;
        }

        return (href != null ? href.equals(halLink.href) : halLink.href == null);
    }

    @Override
    public int hashCode() {
        int result = href != null ? href.hashCode() : 0;
        result = 31 * result + (templated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HalLink{" +
                "href='" + href + '\'' +
                ", templated=" + templated +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor; the flag is stored as one byte, 1 for
        // true.
        dest.writeString(this.href);
        dest.writeByte(this.templated ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    protected HalLink(Parcel in) {
        this.href = in.readString();
        this.templated = in.readByte() != 0;
    }

    public static final Parcelable.Creator<HalLink> CREATOR = new Parcelable.Creator<HalLink>() {
        @Override
        public HalLink createFromParcel(Parcel source) {
            return new HalLink(source);
        }

        @Override
        public HalLink[] newArray(int size) {
            return new HalLink[size];
        }
    };
}
