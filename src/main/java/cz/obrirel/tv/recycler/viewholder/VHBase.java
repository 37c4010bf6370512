/*
 * Base RecyclerView holder that makes its whole item view clickable and forwards each click, with
 * the adapter position, to a callback set through setCB.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

public abstract class VHBase<CB extends VHBase.IClickHolder> extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected static final String TAG = "___VHBase";

    /**
     * Held weakly; until setCB, or once the callback is gone, clicks are ignored.
     */
    protected WeakReference<CB> cb = new WeakReference<>(null);

    protected VHBase(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        CB cb = this.cb.get();
        if (cb != null) cb.clickHolder(getAdapterPosition());
    }

    public void setCB(CB cb) {
        this.cb = new WeakReference<>(cb);
    }

    public interface IClickHolder {

        void clickHolder(int position);
    }

}
