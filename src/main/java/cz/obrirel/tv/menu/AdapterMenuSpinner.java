/*
 * Spinner adapter over SpinnerItem rows: the closed spinner always shows getSelectedItemText
 * whatever position it is asked for, while drop-down rows use the layout for their view type and a
 * holder made by the subclass. bindView fills that holder, and setSelected keeps one item flagged
 * and its index in selected.
 */
package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import cz.obrirel.tv.R;
import cz.obrirel.tv.utils.rx.RX;

/**
 * Abstraktní třída adaptéru zobrazující nabídku úprav rozložení aplikace pro spinner
 *
 */
public abstract class AdapterMenuSpinner<H extends AdapterMenu.HolderLeft> extends AdapterMenu<SpinnerItem> implements SpinnerAdapter {

    protected static final String TAG = AdapterMenu.TAG + " " + "AdapterMenuSpinner";

    /**
     * Metoda instance třídy adaptéru zobrazující nabídku úprav rozložení aplikace pro spinner
     *
     * @param context instance třídy reprezentace kontextu dané Android komponenty
     */
    protected AdapterMenuSpinner(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderCollapse holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.menu_holder_collapsed, parent, false);
            holder = new HolderCollapse(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HolderCollapse) convertView.getTag();
        }

        // The position is ignored here: the collapsed view always shows the chosen item.
        holder.text.setText(getSelectedItemText());

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        SpinnerItem item = data.get(position);
        @LayoutRes int layout = getLayout(getItemViewType(position));

        H holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(layout, parent, false);
            holder = getHolderDropDown(convertView, getItemViewType(position));
            convertView.setTag(holder);
        } else {
            // The tag was set by this method for a view of the same type, so it holds an H.
            holder = (H) convertView.getTag();
        }

        holder.setPosition(position);

        bindView(item, holder);

        // Highlights the drop-down row whose position equals selected.
        holder.setActivated(selected == position);

        return convertView;
    }

    protected void bindView(SpinnerItem item, H holder) {
        holder.left.setText(item.getTitle());
        holder.left.setSelected(item.isSelected());
    }

    public CharSequence getSelectedItemText() {
        // selected must be a valid index into data; it is 0 unless setSelected changed it.
        SpinnerItem item = data.get(selected);

        return item.getTitle();
    }

    public void setSelected(int position) {
        // Out-of-range positions are ignored and leave the current choice in place.
        if (position < 0 || position >= getCount()) {
            return;
        }

        // Every item is cleared first so only the new one stays flagged.
        RX.foreach(data, e -> e.setSelected(false));
        SpinnerItem item = data.get(position);
        item.setSelected(true);

        this.selected = position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the plain row positions.
        return position;
    }

    protected abstract H getHolderDropDown(View root, int type);

    private static final class HolderCollapse {
        final TextView text;

        public HolderCollapse(View convertView) {
            text = convertView.findViewById(R.id.menu_holder_collapsed);
        }
    }
}
