/*
 * Overflow menu adapter with seven string-resource entries and a divider row added at position 2,
 * so positions above 2 map to data index position - 1. Rows 0 and 1 use the LEFT layout, row 2 the
 * divider and later rows LEFT_NO_SELECTION, and getView picks holder and text by the same rule.
 * The entry at data index 2 is logout or login depending on HelperLibAuth.isAuth.
 */
package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StringRes;

import cz.obrirel.tv.R;
import cz.obrirel.tv.utils.HelperLibAuth;

import java.util.ArrayList;
import java.util.List;

public final class AdapterMenuDot extends AdapterMenu<Integer> {
    private static final String TAG = AdapterMenu.TAG + " " + "AdapterMenuDot";

    public AdapterMenuDot(Context c, int selected) {
        super(c);
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // Navíc oddělovací čára na pozici 2
        return super.getCount() + 1;
    }

    @Override
    public long getItemId(int position) {
        // Valid positions run from 0 to data.size(), one more than the list because of the
        // divider; outside that Integer.MIN_VALUE is returned.
        if (position < 0 || position > data.size()) {
            return Integer.MIN_VALUE;
        } else if (position < 0b10) {
            // Rows above the divider return their string resource id and the divider gets
            // Integer.MAX_VALUE; below it, position 3 returns data.get(2), the login or logout
            // string.
            return data.get(position);
        } else if (position == 0b10) {
            return Integer.MAX_VALUE;
        }

        return data.get(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        super.getViewTypeCount();

        // Four types, matching the four IHolder values, so every value from getItemViewType stays
        // below the count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int res = super.getItemViewType(position);
        if (position == 0b10) {
            res = IHolder.DIVIDER;
        } else if (position > 0b10) {
            res = IHolder.LEFT_NO_SELECTION;
        }

        return res;
    }

    @Override
    protected List<Integer> getStaticData(Context c) {
        List<Integer> data = new ArrayList<>();
        data.add(R.string.menu_column);
        data.add(R.string.menu_row);

        if (HelperLibAuth.isAuth(c)) {
            data.add(R.string.logout_app);
        } else {
            data.add(R.string.menu_login);
        }

        data.add(R.string.menu_my_shows);
        data.add(R.string.menu_set_channels);
        data.add(R.string.menu_feedback);
        data.add(R.string.menu_about);

        return data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder class follows the same position rule as getItemViewType, so a recycled view
        // handed back for that type carries a matching tag.
        boolean divider = position == 0b10;
        HolderDD holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(
                    parent.getContext()
            ).inflate(
                    getLayout(getItemViewType(position)),
                    parent,
                    false
            );

            if (divider) {
                holder = new HolderDivider(convertView);
            } else {
                if (position > 0b10) {
                    holder = new HolderLeftNoSelection(convertView);
                } else {
                    holder = new HolderLeft(convertView);
                }
            }

            convertView.setTag(holder);
        } else {
            holder = (HolderDD) convertView.getTag();
        }

        if (!divider && holder != null) {
            HolderLeft left = ((HolderLeft) holder);
            // Skips the divider slot: position 4 reads data index 3, the my-shows string.
            int rIdx = position < 0b10 ? position : position - 1;

            @StringRes int res = data.get(rIdx);
            left.left.setText(res);
        }

        // selected is compared with the list position, which counts the divider.
        holder.setActivated(selected == position);

        return convertView;
    }
}
