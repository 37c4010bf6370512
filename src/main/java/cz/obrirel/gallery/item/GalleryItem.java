/*
 * One gallery picture, made of a URL with an optional title and subtitle. It is Parcelable so it
 * can travel inside intents and bundles, and the parcel constructor rebuilds it from
 * writeToParcel's output.
 */
package cz.obrirel.gallery.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of the gallery: its address and an optional caption.
 */
public class GalleryItem implements Parcelable {

    private final String mUrl;
    /**
     * Only the parcel constructor sets the title and subtitle, so an item built from a URL keeps
     * both null.
     */
    private String mTitle;
    private String mSubtitle;

    public GalleryItem(String url) {
        mUrl = url;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (url, title, subtitle); changing one
     * order without the other swaps the fields.
     */
    protected GalleryItem(Parcel in) {
        mUrl = in.readString();
        mTitle = in.readString();
        mSubtitle = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mUrl);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
    }

    public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
        @Override
        public GalleryItem createFromParcel(Parcel in) {
            return new GalleryItem(in);
        }

        @Override
        public GalleryItem[] newArray(int size) {
            return new GalleryItem[size];
        }
    };
}
