/*
 * Extends the programme row binding with a channel logo loaded through Picasso and stores the
 * bound position on the holder; subclasses still create the holders.
 */
package cz.obrirel.tv.recycler.adapter;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeLogo;

import java.util.List;

public abstract class AdapterProgLogo<T extends VHProgrammeLogo, X extends AdapterProg.IAdapterProg>
        extends AdapterProg<T, X>
{
  protected AdapterProgLogo(final List<EProgrammeChannel> data)
  {
    super(data);
  }

  @Override
  public void onBindViewHolder(final T holderLogo, final int position)
  {
    super.onBindViewHolder(holderLogo, position);

    final EProgrammeChannel programmeChannel = data.get(position);

    // The application's one Picasso, shared by every adapter.
    ApplicationTV.picasso(holderLogo.itemView.getContext()).load(programmeChannel.getChannelLogo()).into(holderLogo.channel);

    // Set on every bind, because a recycled holder may now show a different position.
    holderLogo.position = position;
  }
}
