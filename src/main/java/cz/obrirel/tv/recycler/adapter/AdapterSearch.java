/*
 * Shows search results as rows with channel logo, name, day, start time and end time, and passes a
 * tapped row's data to the IClick given to the constructor. The adapter owns its list: setData
 * swaps in a copy of the results and clearData empties it, and each call redraws the whole list.
 */
package cz.obrirel.tv.recycler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.R;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.IClick;
import cz.obrirel.tv.recycler.viewholder.VHSearch;

import java.util.ArrayList;
import java.util.List;

public class AdapterSearch extends RecyclerView.Adapter<VHSearch>
{
  /**
   * Never null: it starts empty and is only replaced by a new list in setData.
   */
  private List<EProgrammeChannel> mShows = new ArrayList<>();

  private final IClick<EProgrammeChannel> callback;

  public AdapterSearch(final IClick<EProgrammeChannel> callback)
  {
    this.callback = callback;
  }

  @NonNull
  @Override
  public VHSearch onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
  {
    final Context context = parent.getContext();
    final View itemView = LayoutInflater.from(context)
                          .inflate(R.layout.item_search, parent, false);
    // Each holder gets a reference to holderClick, which maps the reported position onto the
    // current list.
    return new VHSearch(itemView, this::holderClick);
  }

  private void holderClick(final int position)
  {
    // An empty list drops the click, so a tap that arrives after clearData does nothing.
    if (!mShows.isEmpty())
      callback.itemClick(mShows.get(position));
  }

  @Override
  public void onBindViewHolder(@NonNull final VHSearch holder, final int position)
  {
    if (!mShows.isEmpty())
    {
      final EProgrammeChannel programmeChannel = mShows.get(position);

      final Context c = holder.itemView.getContext();
      // The end time is passed as the format argument of the arrow string resource.
      final String timeEnd = c.getString(R.string.arrow, programmeChannel.getTimeEnd());

      // The application's one Picasso, shared by every adapter.
      ApplicationTV.picasso(c).load(programmeChannel.getChannelLogo()).fit().into(holder.channelImage);
      holder.name.setText(programmeChannel.name);
      holder.day.setText(programmeChannel.getDay(c));
      holder.time_start.setText(programmeChannel.getTimeStart());
      holder.time_end.setText(timeEnd);
    }
  }

  @Override
  public int getItemCount()
  {
    return mShows.size();
  }

  public void setData(final List<EProgrammeChannel> result)
  {
    // Clears the adapter's own copy, then keeps a copy of result, so the caller's list is left as
    // it is.
    mShows.clear();
    mShows = new ArrayList<>(result);
    notifyDataSetChanged();
  }

  public void clearData()
  {
    // Clears the adapter's own copy only.
    if (mShows.size() > 0) mShows.clear();
    notifyDataSetChanged();
  }
}
