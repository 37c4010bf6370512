/*
 * Binds programme rows into RecyclerView holders: start time, name, second row and an optional
 * progress bar. The bar's colour and fill depend on whether the show is playing and on whether the
 * weakly held callback reports it as subscribed. Subclasses create the holders and register this
 * adapter as their click target, so clickHolder turns a position into that row's data for the
 * callback. updateData replaces the list wholesale with a copy and redraws every row.
 */
package cz.obrirel.tv.recycler.adapter;

import android.content.Context;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.EProgramme;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHBase;
import cz.obrirel.tv.recycler.viewholder.VHProgramme;
import cz.obrirel.tv.schedule.ISubscribed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AdapterProg<T extends VHProgramme, C extends AdapterProg.IAdapterProg>
                extends RecyclerView.Adapter<T>
                implements VHBase.IClickHolder
{
  private static final String TAG = "___AdapterProg";

  /**
   * Starts as an empty reference, so every callback use is skipped until setCB is called.
   */
  protected WeakReference<C> cb = new WeakReference<>(null);

  protected List<EProgrammeChannel> data;

  protected AdapterProg(final List<EProgrammeChannel> data)
  {
    this.data = data;
  }

  @Override
  public void onBindViewHolder(final T holder, final int position)
  {
    final EProgramme programme = data.get(position);

    holder.showStartTime.setText(programme.getTimeStart());
    holder.showName.setText(programme.name);
    holder.showNextName.setText(programme.getSecondRow());

    final boolean isPlaying = programme.isPlaying();

    IAdapterProg iAdapterProg = cb.get();

    // Called once for each non-playing row that is bound, not once per list.
    if (iAdapterProg != null && !isPlaying) iAdapterProg.progressDone();

    final boolean hasCb = iAdapterProg != null;

    final ProgressBar progress = holder.progress;

    if (progress != null)
    {
      final Context context = holder.itemView.getContext();

      final boolean isSubscribed = hasCb && iAdapterProg.isSubscribed(programme.id);

      progress.setProgressDrawable(ContextCompat.getDrawable(context,
                      isSubscribed ? R.drawable.programme_progress_blue : R.drawable.programme_progress_yellow));

      // Example: a subscribed show that is not yet playing gets a blue bar with full secondary
      // fill and zero primary progress. A playing, unsubscribed show gets a yellow bar with full
      // secondary fill and its getProgress value as primary progress.
      if (isPlaying || isSubscribed)
      {
        progress.setSecondaryProgress(100);
      }
      else
      {
        progress.setSecondaryProgress(0);
      }

      if (isPlaying)
      {
        progress.setProgress(programme.getProgress());
      }
      else
      {
        progress.setProgress(0);
      }
    }
  }

  @Override
  public int getItemCount()
  {
    // A null list counts as empty, so the view shows no rows instead of throwing.
    return data != null && !data.isEmpty() ? data.size() : 0;
  }

  @Override
  public void clickHolder(final int position)
  {
    final IAdapterProg iAdapterProg = cb.get();
    if (iAdapterProg == null) return;

    // Out-of-range positions and an empty or null list are ignored.
    if (data != null && !data.isEmpty() && position >= 0 && position < data.size())
    {
      iAdapterProg.holderClick(data.get(position));
    }
  }

  public void setCB(final C callback)
  {
    cb = new WeakReference<>(callback);
  }

  public void updateData(final List<EProgrammeChannel> data)
  {
    this.data = new ArrayList<>(data);
    notifyDataSetChanged();
  }

  public List<EProgrammeChannel> getData()
  {
    return data;
  }

  public interface IAdapterProg extends ISubscribed
  {
    void holderClick(final EProgrammeChannel data);

    void progressDone();
  }
}
