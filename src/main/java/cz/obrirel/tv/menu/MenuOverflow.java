/*
 * Wraps a PopupWindow styled by popupMenuStyle that opens as a drop-down under an anchor view.
 * Setters return this so width, height and content can be chained before show, and the shorter
 * show overloads default to zero offsets and START gravity. Content must be set through setContent
 * before showing, since nothing here supplies a view.
 */
package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.annotation.Px;
import androidx.core.widget.PopupWindowCompat;

import cz.obrirel.tv.R;
import cz.obrirel.tv.utils.HelperSize;

/**
 * Třída menu přetečení
 *
 */
@SuppressWarnings("unused")
public final class MenuOverflow {
    private static final String TAG = "MenuOverflow";

    private final PopupWindow popupWindow;

    public MenuOverflow(Context context) {
        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        popupWindow = new PopupWindow(context, null, R.attr.popupMenuStyle);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        // Wrap-content sizes stay until setWidth or setHeight replaces them.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void show(View source) {
        show(source, Gravity.START);
    }

    public void show(View source, int where) {
        show(source, 0, 0, where);
    }

    public void show(View source, int offsetX, int offsetY, int where) {
        // Offsets are pixels relative to the anchor, and the gravity picks which side of the
        // anchor the popup aligns to.
        PopupWindowCompat.showAsDropDown(popupWindow, source, offsetX, offsetY, where);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Converts the dimension resource to pixels through HelperSize before applying it.
     */
    public MenuOverflow setWidth(Context c, @DimenRes int id) {
        return setWidth(HelperSize.dimensionPixelSize(c, id));
    }

    public MenuOverflow setWidth(@Px int width) {
        popupWindow.setWidth(width);

        return this;
    }

    public int getWidth() {
        return popupWindow.getWidth();
    }

    public MenuOverflow setContent(@NonNull View content) {
        popupWindow.setContentView(content);

        return this;
    }

    public MenuOverflow setHeight(Context c, @DimenRes int id) {
        return setHeight(HelperSize.dimensionPixelSize(c, id));
    }

    public MenuOverflow setHeight(@Px int height) {
        popupWindow.setHeight(height);

        return this;
    }
}
