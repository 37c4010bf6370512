/*
 * Holds the views of one horizontal setting item and forwards clicks on the whole item to a weakly
 * held ISettingItemClick, passing the item view's tag as the Long id. The drag-and-drop callbacks
 * tint the item light gray while it is picked up and clear the tint when it is released. setCB
 * must run before the first click, because onClick reads cb without a null check.
 */
package cz.obrirel.tv.setting.recycler.holder;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.recycler.draganddrop.ItemTouchHelperViewHolder;

import java.lang.ref.WeakReference;

public class HorizontalHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {
    public final ImageView ico, badge;
    public final TextView label;
    public final View shaker;

    public HorizontalHolder(View itemView) {
        super(itemView);
        this.ico = itemView.findViewById(R.id.setting_item_channel_ico);
        this.badge = itemView.findViewById(R.id.setting_item_badge_ico);
        this.label = itemView.findViewById(R.id.setting_item_label);
        this.shaker = itemView.findViewById(R.id.setting_item_channel_root);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onClick(View v) {
        // The weak reference does not keep the listener reachable; once it is collected, get
        // returns null and the click is dropped.
        ISettingItemClick lCB = this.cb.get();
        if (lCB != null)
            lCB.itemClick((Long) v.getTag());
    }

    public WeakReference<ISettingItemClick> cb;

    public void setCB(ISettingItemClick cb) {
        this.cb = new WeakReference<>(cb);
    }

    public interface ISettingItemClick extends IClick<Long> {
    }
}
