/*
 * Programme row from item_time whose channel logo is clickable on its own: logo clicks go to
 * clickLogo, all other clicks follow the base row behaviour.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cz.obrirel.tv.R;

public final class VHProgrammeLogoTime extends VHProgrammeLogo<VHProgrammeLogo.IClickLogo> {

    public final ProgressBar progress;

    public VHProgrammeLogoTime(ViewGroup parent) {
        super(parent, R.layout.item_time);
        progress = itemView.findViewById(R.id.progress);
        channel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        IClickLogo cb = this.cb.get();

        // Clicks are told apart by view id; a logo click with no live callback is dropped.
        if (v.getId() != channel.getId()) {
            super.onClick(v);
        } else if (cb != null) {
            cb.clickLogo(getAdapterPosition());
        }
    }

}
