/*
 * Lists the user's programmes with name, day, start time, end time and channel name, and routes
 * two kinds of taps. A row tap goes to the constructor's callback, and a star tap goes to the
 * callback set by starClick. If no star callback is set, a star tap is handled as a row tap. The
 * adapter keeps its own list, filled by the constructor and refilled in place by refreshData.
 */
package cz.obrirel.tv.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.recycler.viewholder.VHUsersProgrammes;

import java.util.ArrayList;
import java.util.List;

public class AdapterUsersProgrammes extends RecyclerView.Adapter<VHUsersProgrammes>
{
  private static final String TAG = "___AdapterUsersPrograms";

  private List<EProgrammeChannel> mShows;

  private final IClick<EProgrammeChannel> callback;
  /**
   * Null until starClick is called. Holders reach it only through star, so a later starClick call
   * also takes effect for rows that already exist.
   */
  private IClick<EProgrammeChannel> cStar;

  public AdapterUsersProgrammes(final List<EProgrammeChannel> programmeChannels,
                                final IClick<EProgrammeChannel> callback)
  {
    mShows = new ArrayList<>();

    // A copy of the caller's list is kept, so refreshData below leaves that list as it is.
    mShows.addAll(programmeChannels);

    this.callback = callback;
  }

  @NonNull
  @Override
  public VHUsersProgrammes onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
  {
    final Context context = parent.getContext();
    final View itemView = LayoutInflater.from(context)
                          .inflate(R.layout.item_user_programmes, parent, false);

    final VHUsersProgrammes holder = new VHUsersProgrammes(itemView, this::holderClick);
    // Star taps go through star rather than straight to cStar, so the fallback to holderClick
    // still applies.
    holder.starClick(this::star);

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull final VHUsersProgrammes holder, final int position)
  {
    final EProgrammeChannel programmeChannel = mShows.get(position);

    final Context c = holder.itemView.getContext();
    final String timeEnd = c.getString(R.string.arrow, programmeChannel.getTimeEnd());

    holder.name.setText(programmeChannel.name);
    holder.day.setText(programmeChannel.getDay(holder.itemView.getContext()));
    holder.time_start.setText(programmeChannel.getTimeStart());
    holder.time_end.setText(timeEnd);
    holder.channel.setText(programmeChannel.channel.name);
  }

  @Override
  public int getItemCount()
  {
    return mShows.size();
  }

  public void starClick(final IClick<EProgrammeChannel> callback)
  {
    cStar = callback;
  }

  private void star(final int position)
  {
    // Example: with no star callback set, a star tap at position 2 calls holderClick(2) and
    // reaches the row callback instead.
    if (!mShows.isEmpty() && cStar != null)
      cStar.itemClick(mShows.get(position));
    else holderClick(position);
  }

  private void holderClick(final int position)
  {
    // A null row callback or an empty list drops the click.
    if (!mShows.isEmpty() && callback != null)
      callback.itemClick(mShows.get(position));
  }

  public void refreshData(final List<EProgrammeChannel> programmeChannels)
  {
    // Clears and refills the adapter's own copy in place.
    mShows.clear();
    mShows.addAll(programmeChannels);
    notifyDataSetChanged();
  }

}
