package cz.obrirel.tv.setting.recycler.adapter;

import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArraySet;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.EChannel;
import cz.obrirel.tv.setting.recycler.holder.HorizontalHolder;
import cz.obrirel.tv.utils.HelperAnimation;
import cz.obrirel.tv.utils.rx.RX;

import java.util.Set;

/**
 * Adapter for a row of channel items.
 */
public class HorizontalAdapter
		extends SettingAdapter<HorizontalHolder, EChannel>
		implements ValueAnimator.AnimatorUpdateListener {

	private static final String TAG = "HorizontalAdapter";

	// true if the item can only be removed
	private final boolean badge;

	// animator that shoke with the item
	private final ValueAnimator shake;

	// cache shaker and clear it in detach to avoid memory lick
	private final Set<View> cache = new ArraySet<>();

	public HorizontalAdapter(final boolean badge) {
		this.badge = badge;
		// One animator per adapter, so all attached shakers rotate in sync.
		shake = HelperAnimation.generator(this, 5.0F);
	}

	@Override
	protected HorizontalHolder getNewHolder(ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return new HorizontalHolder(inflater.inflate(R.layout.setting_item, parent, false));
	}

	@Override
	protected void bindHolder(HorizontalHolder holder, EChannel data) {
		// When badge is true the row shows a minus badge and its items can only be removed;
		// otherwise it shows a plus badge.
		holder.badge.setImageResource((badge) ?
				R.drawable.badge_minus :
				R.drawable.badge_plus);

		// data
		holder.label.setText(data.name);

		// the application's shared image loader, so no row adapter keeps a loader of its own
		ApplicationTV.picasso(holder.itemView.getContext()).load(data.getIco()).into(holder.ico);

		// id for move operation
		holder.itemView.setTag(data.id);

		// Either the click callback or null, since it is held weakly.
		holder.setCB(cb.get());
	}

	@Override
	public void onViewAttachedToWindow(HorizontalHolder holder) {
		super.onViewAttachedToWindow(holder);

		// Only views on screen are shaken. Detached ones are removed so the set never holds
		// recycled views.
		cache.add(holder.shaker);
	}

	@Override
	public void onViewDetachedFromWindow(HorizontalHolder holder) {
		super.onViewDetachedFromWindow(holder);
		cache.remove(holder.shaker);
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		// Rotates every currently attached shaker to the animator's current float value.
		RX.foreach(cache, (shaker) -> shaker.setRotation((float) animation.getAnimatedValue()));
	}

	public void starShake() {
		shake.start();
	}

	public void stopShake() {
		shake.cancel();
	}
}
