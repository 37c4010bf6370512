/*
 * Concrete programme adapter for channel rows; it only creates VHProgrammeChannel holders, and all
 * binding comes from AdapterProg.
 */
package cz.obrirel.tv.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeChannel;

import java.util.List;

public final class AdapterProgChannel extends AdapterProg<VHProgrammeChannel, AdapterProg.IAdapterProg>
{

  public AdapterProgChannel(final List<EProgrammeChannel> data)
  {
    super(data);
  }

  @NonNull
  @Override
  public VHProgrammeChannel onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
  {
    final VHProgrammeChannel holder = new VHProgrammeChannel(parent);
    // The holder receives this adapter, which implements VHBase.IClickHolder, as its callback.
    holder.setCB(this);
    return holder;
  }
}
