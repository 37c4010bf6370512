/*
 * Immutable pair of two ints that can be written to and rebuilt from a Parcel, with equality and
 * hash based on both values.
 */
package cz.obrirel.tv.utils.update;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableIntsPair implements Parcelable {
    /**
     * Android looks up this static CREATOR field to rebuild instances, and each instance is read
     * back by the Parcel constructor.
     */
    public static final Creator<ParcelableIntsPair> CREATOR = new Creator<ParcelableIntsPair>() {
        @Override
        public ParcelableIntsPair createFromParcel(Parcel in) {
            return new ParcelableIntsPair(in);
        }

        @Override
        public ParcelableIntsPair[] newArray(int size) {
            return new ParcelableIntsPair[size];
        }
    };

    public final int key, value;

    public ParcelableIntsPair(int key, int value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Reads key then value, the same order writeToParcel writes them; changing either order alone
     * would swap the two fields.
     */
    protected ParcelableIntsPair(Parcel in) {
        key = in.readInt();
        value = in.readInt();
    }

    public int getKey() { return key; }
    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ParcelableIntsPair that = (ParcelableIntsPair) o;

        if (key != that.key) return false;
        return value == that.value;
    }

    @Override
    public int hashCode() {
        // Example: key 2 and value 3 give 2 * 31 + 3 = 65; equal pairs always give equal hashes.
        return key * 31 + value;
    }

    @Override
    public String toString() {
        return "ParcelableIntsPair{"
                + "key=" + key
                + ", value=" + value
                + '}';
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeInt(value);
    }
}
