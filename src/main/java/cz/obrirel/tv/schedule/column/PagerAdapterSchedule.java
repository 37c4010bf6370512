/*
 * Pager adapter that inflates one ViewSwap page per position and hands all decisions about count,
 * titles and page content to an IAdapter held by weak reference. instantiateItem adds the page to
 * the container before calling instance, and destroyItem removes it before calling destroy.
 */
package cz.obrirel.tv.schedule.column;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cz.obrirel.tv.R;
import cz.obrirel.tv.widget.ViewSwap;

import java.lang.ref.WeakReference;

public final class PagerAdapterSchedule extends PagerAdapter {

    private static final String TAG = PagerAdapterSchedule.class.getSimpleName();
    private static final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
    private static final ViewGroup.LayoutParams PARAMS = new ViewGroup.LayoutParams(MP, MP);

    /**
     * Held weakly so the adapter does not keep its owner alive.
     */
    private final WeakReference<IAdapter> ctx;

    public PagerAdapterSchedule(IAdapter ctx) {
        this.ctx = new WeakReference<>(ctx);
    }

    @Override
    public int getCount() {
        return ctx.get().getCount();
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        // Each page object is the inflated view itself.
        return view.equals(object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);
        return  ctx.get().getTitle(position);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        IAdapter adapter = ctx.get();
        ViewSwap viewPart = (ViewSwap) LayoutInflater.from(adapter.getContext()).inflate(R.layout.view_swap_schedule_tab, container, false);
        container.addView(viewPart, PARAMS);
        adapter.instance(viewPart, position);
        return viewPart;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ViewSwap viewPart = (ViewSwap) object;
        container.removeView(viewPart);
        ctx.get().destroy(viewPart, position);
    }

    /**
     * Returning POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, so
     * a day or type change reloads each visible page with new requests.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        super.getItemPosition(object);
        return  PagerAdapter.POSITION_NONE;
    }

    public interface IAdapter {
        Context getContext();
        void instance(ViewSwap view, int position);
        void destroy(ViewSwap view, int position);
        CharSequence getTitle(int position);
        int getCount();
    }
}
