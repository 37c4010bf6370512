/*
 * Programme adapter whose holders show a channel logo and report logo clicks as well as row
 * clicks. A logo click arrives as a position, is bounds-checked against the list and is passed on
 * as that row's data to the IClickLogo callback. That same callback also receives the row
 * callbacks defined by AdapterProg.
 */
package cz.obrirel.tv.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeLogo;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeLogoTime;

import java.util.List;

public final class AdapterProgLogoTime extends AdapterProgLogo<VHProgrammeLogoTime, AdapterProgLogoTime.IClickLogo>
                                      implements VHProgrammeLogo.IClickLogo
{

  public AdapterProgLogoTime(final List<EProgrammeChannel> data)
  {
    super(data);
  }

  @Override
  public void onBindViewHolder(final VHProgrammeLogoTime holderLogo, final int position)
  {
    super.onBindViewHolder(holderLogo, position);
  }

  @NonNull
  @Override
  public VHProgrammeLogoTime onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType)
  {
    final VHProgrammeLogoTime holder = new VHProgrammeLogoTime(parent);
    holder.setCB(this);
    return holder;
  }

  @Override
  public void clickLogo(final int position)
  {
    final IClickLogo iClickLogo = cb.get();
    if (iClickLogo == null) return;

    // Out-of-range positions and an empty or null list are ignored, as in clickHolder.
    if (data != null && !data.isEmpty() && position >= 0 && position < data.size())
    {
      iClickLogo.clickLogo(data.get(position));
    }
  }

  public interface IClickLogo extends AdapterProg.IAdapterProg
  {
    void clickLogo(final EProgrammeChannel data);
  }
}
