package cz.obrirel.tv.recycler.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.squareup.picasso.Picasso;

import cz.obrirel.tv.ApplicationTV;
import cz.obrirel.tv.net.entity.EProgrammeChannel;
import cz.obrirel.tv.recycler.viewholder.VHProgrammeLogoTip;

import java.util.List;

public final class AdapterProgLogoTip extends AdapterProgLogo<VHProgrammeLogoTip, AdapterProg.IAdapterProg>
{
  /**
   * Separate from the parent's private Picasso field, which this class cannot see. It is taken the
   * same way on first bind.
   */
  private Picasso picasso;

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
    super.onBindViewHolder(holderLogo, position);

    if (picasso == null)
    {
      picasso = ApplicationTV.picasso(holderLogo.itemView.getContext());
    }

    // The thumbnail is loaded after super has already bound the row and its channel logo.
    picasso.load(data.get(holderLogo.getAdapterPosition()).getThumbUrl())
           .into(holderLogo.pic);
  }
}
