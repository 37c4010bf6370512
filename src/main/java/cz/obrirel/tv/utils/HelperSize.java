/*
 * Reads display and dimension values from a Context's Resources: pixel sizes of dimen resources,
 * dp-to-pixel conversion, orientation, screen size, density and status bar height. Every method
 * goes through getRes, so results follow the Context passed in.
 */
package cz.obrirel.tv.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;

public final class HelperSize {

    public static final int UNIT_DIP = TypedValue.COMPLEX_UNIT_DIP;

    private HelperSize() { }

    public static int dimensionPixelSize(@NonNull final Context context,
                                         @DimenRes final int res) {
        return getRes(context).getDimensionPixelSize(res);
    }

    public static int dpToPx(@NonNull final Context context, int dp) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative results: 3 dp at
        // density 1.5 gives 4.5, then 5.0, so 5.
        return (int) (TypedValue.applyDimension(UNIT_DIP, dp, getMetrics(context)) + 0.5f);
    }

    public static int displayOrientation(@NonNull final Context context) {
        return getRes(context).getConfiguration().orientation;
    }

    public static int displayWidth(@NonNull final Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int displayHeight(@NonNull final Context context) {
        return getMetrics(context).heightPixels;
    }

    public static int getStatusBarHeight(@NonNull final Context context) {
        // The height is looked up by resource name in the android package; an unknown name gives
        // id 0.
        return dimensionPixelSize(context, getRes(context).getIdentifier("status_bar_height", "dimen", "android"));
    }

    private static DisplayMetrics getMetrics(@NonNull final Context context) {
        return getRes(context).getDisplayMetrics();
    }

    private static Resources getRes(@NonNull final Context context) {
        return context.getResources();
    }

    public static float displayScale(@NonNull final Context context) {
        return getMetrics(context).density;
    }
}
