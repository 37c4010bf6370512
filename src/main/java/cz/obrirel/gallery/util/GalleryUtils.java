/*
 * Static helpers for the gallery widgets. They cover theme colour lookup, multi-touch pointer
 * decoding, a connectivity check with a matching no-internet dialog, and ImageView checks.
 */
package cz.obrirel.gallery.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import cz.obrirel.gallery.R;

public class GalleryUtils {
    /**
     * Resolves the theme's colorAccent, following references to the final value, and returns its
     * raw data, which for a colour is the ARGB int.
     */
    public static int getThemeAccentColor(final Context context) {
        int colorAttr;
        colorAttr = R.attr.colorAccent;

        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(colorAttr, value, true);
        return value.data;
    }

    /**
     * Masks out the pointer-index bits and shifts them down. For pointer 1 going down the action
     * is 0x0105, giving 0x0100 >> 8 = 1.
     */
    public static int getPointerIndex(int action) {
        return (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    }

    /**
     * Only Wi-Fi or cellular transport counts as connected. A missing service or no active network
     * gives false.
     */
    public static boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) return false;
        NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (nc == null) return false;
        return nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    public static void showNoInternetDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.gallery_no_internet)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean hasDrawable(ImageView imageView) {
        return imageView.getDrawable() != null;
    }

    /**
     * Returns false for null, throws for MATRIX, and returns true for every other type.
     */
    public static boolean isSupportedScaleType(final ImageView.ScaleType scaleType) {
        if (scaleType == null) {
            return false;
        }
        switch (scaleType) {
            case MATRIX:
                throw new IllegalStateException("Matrix scale type is not supported");
        }
        return true;
    }
}
