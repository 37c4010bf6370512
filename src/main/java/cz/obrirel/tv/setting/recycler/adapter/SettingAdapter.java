package cz.obrirel.tv.setting.recycler.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.recycler.draganddrop.ItemTouchHelperAdapter;
import cz.obrirel.tv.setting.recycler.holder.HorizontalHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter for all cases in setting.
 */
public abstract class SettingAdapter<H extends RecyclerView.ViewHolder, D>
		extends RecyclerView.Adapter<H>
		implements ItemTouchHelperAdapter {

	private final static String TAG = "SettingAdapter";

	/**
	 * Callbacks are held weakly so an adapter does not keep the activity alive. A get() call may
	 * return null.
	 */
	protected WeakReference<HorizontalHolder.ISettingItemClick> cb;

	/**
	 * Data like EBroadCast, EChannelType, ...
	 */
	private final List<D> data = new ArrayList<>();

	/**
	 * Let the adapter notify others about his interal change
	 */
	protected WeakReference<ISettingChange> change = new WeakReference<>(null);

	protected SettingAdapter() {
		cb = new WeakReference<>(null);
	}

	@Override
	public H onCreateViewHolder(ViewGroup parent, int viewType) {
		return getNewHolder(parent);
	}

	@Override
	public void onBindViewHolder(final H holder, int position) {
		int pos = holder.getAdapterPosition();

		bindHolder(holder, data.get(pos));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	@Override
	public void onItemMove(int from, int to) {
		// Same remove-then-insert as in the listener, so the listener can repeat it on its own
		// list. For example, moving from 0 to 2 turns [a, b, c] into [b, c, a].
		final D prev = data.remove(from);
		data.add(to, prev);

		// The view is notified before the listener, which sees the list after the change.
		notifyItemMoved(from, to);

		// client listener
		ISettingChange tmp = change.get();
		if (tmp != null) tmp.itemMove(from, to);
	}

	@Override
	public void onItemDismiss(int pos) {
		data.remove(pos);

		notifyItemRemoved(pos);

		// client listener
		ISettingChange tmp = change.get();
		// The listener gets the position the item had before it was removed.
		if (tmp != null) tmp.itemDismiss(pos);
	}

	/**
	 * Set callback.
	 *
	 * @param cb item click callback
	 */
	public void setCBClick(HorizontalHolder.ISettingItemClick cb) {
		this.cb = new WeakReference<>(cb);
	}

	/**
	 * @return holder view holder
	 */
	protected abstract H getNewHolder(ViewGroup holder);

	/**
	 * Bind data to the holder
	 *
	 * @param holder holder
	 * @param data   model
	 */
	protected abstract void bindHolder(H holder, D data);

	/**
	 * Data change
	 *
	 * @param data updated data
	 */
	public void replaceData(List<D> data) {
		// Copies into the adapter's own list and does not notify; callers must call notify
		// afterwards.
		this.data.clear();
		this.data.addAll(data);
	}

	/**
	 * Set listener for internal change.
	 *
	 * @param cb change listener
	 */
	public void setCBChange(ISettingChange cb) {
		change = new WeakReference<>(cb);
	}

	/**
	 * Let adapter notify on change.
	 */
	public interface ISettingChange {
		void itemMove(int from, int to);

		void itemDismiss(int pos);
	}
}
