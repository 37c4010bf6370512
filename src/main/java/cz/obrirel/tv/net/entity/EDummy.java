/*
 * Keeps a JSON object as indented text and carries that text through a Parcel. toString shows it,
 * and the class holds no parsed fields.
 */
package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class EDummy extends E {
    private final String data;

    public EDummy(JSONObject json) {
        super(json);

        try {
            // toString(2) pretty-prints with two-space indents. Its checked JSONException becomes
            // a RuntimeException with no message, so the constructor does not have to declare it.
            data = json.toString(2);
        } catch (JSONException ignored) {
            throw new RuntimeException();
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // data is the only state; the Parcel constructor reads it back.
        parcel.writeString(data);
    }

    protected EDummy(Parcel parcel) {
        super(parcel);

        data = parcel.readString();
    }

    public static final Parcelable.Creator<EDummy> CREATOR = new Parcelable.Creator<EDummy>() {
        @Override
        public EDummy createFromParcel(Parcel source) {
            return new EDummy(source);
        }

        @Override
        public EDummy[] newArray(int size) {
            return new EDummy[size];
        }
    };


    @Override
    public String toString() {
        return "EDummy{" +
                "data='" + data + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
