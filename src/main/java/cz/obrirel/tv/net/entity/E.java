package cz.obrirel.tv.net.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * This is base entity for all entities
 */
@SuppressWarnings("WeakerAccess")
public abstract class E implements Parcelable {
    protected static final String TAG = "___Entity";

    /**
     * Both constructors do nothing; subclasses chain to one per source.
     */
    E(JSONObject json) {
    }

    E(Parcel parcel) {
    }
}
