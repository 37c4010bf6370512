/*
 * Holds a label and a nested RecyclerView for one vertical row, and gives the nested list a
 * horizontal, non-reversed LinearLayoutManager once at construction so that each bound row scrolls
 * its items sideways.
 */
package cz.obrirel.tv.setting.recycler.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;

public class VerticalHolder extends RecyclerView.ViewHolder {
    public final TextView label;
    public final RecyclerView rv;

    public VerticalHolder(View itemView) {
        super(itemView);
        label = itemView.findViewById(R.id.setting_channels_selected_label);
        rv = itemView.findViewById(R.id.setting_channels_selected);
        LinearLayoutManager lLayoutManager = new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false);
        rv.setLayoutManager(lLayoutManager);
    }
}
