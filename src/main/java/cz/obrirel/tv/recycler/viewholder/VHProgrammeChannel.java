/*
 * Programme holder using the item_channel layout, with no views or clicks of its own.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.ViewGroup;

import cz.obrirel.tv.R;

public final class VHProgrammeChannel extends VHProgramme {

    public VHProgrammeChannel(ViewGroup parent) {
        super(parent, R.layout.item_channel);
    }

}
