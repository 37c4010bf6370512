/*
 * Logo programme holder using the item_tip layout, adding a picture view and only the base row
 * click callback.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;

import cz.obrirel.tv.R;

public final class VHProgrammeLogoTip extends VHProgrammeLogo<VHBase.IClickHolder> {

    public final ImageView pic;

    public VHProgrammeLogoTip(ViewGroup parent) {
        super(parent, R.layout.item_tip);
        pic = itemView.findViewById(R.id.pic);
    }

}
