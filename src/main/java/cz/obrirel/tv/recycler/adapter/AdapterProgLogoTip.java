/*
 * Programme adapter for tip rows: each row shows the base programme fields and the channel logo,
 * plus a thumbnail image.
 */
package cz.obrirel.tv.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeLogoTip;

import java.util.List;

public final class AdapterProgLogoTip extends AdapterProgLogo<VHProgrammeLogoTip, AdapterProg.IAdapterProg>
{
  public AdapterProgLogoTip(final List<EProgrammeChannel> data)
  {
    super(data);
  }

  @NonNull
  @Override
  public VHProgrammeLogoTip onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
  {
    final VHProgrammeLogoTip holder = new VHProgrammeLogoTip(parent);
    holder.setCB(this);

    return holder;
  }

  @Override
  public void onBindViewHolder(final VHProgrammeLogoTip holderLogo, final int position)
  {
    // The base bind runs first, so text, progress, logo and position are set before the thumbnail
    // request starts.
    super.onBindViewHolder(holderLogo, position);

    ApplicationTV.picasso(holderLogo.itemView.getContext()).load(data.get(position).getThumbUrl())
           .into(holderLogo.pic);
  }
}
