/*
 * Programme holder that also looks up a channel image view from the layout.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.ViewGroup;
import android.widget.ImageView;

import cz.obrirel.tv.R;

public abstract class VHProgrammeLogo<CB extends VHBase.IClickHolder> extends VHProgramme<CB> {

    public final ImageView channel;
    public int position;

    protected VHProgrammeLogo(ViewGroup parent, int layout) {
        super(parent, layout);
        channel = itemView.findViewById(R.id.channel);
    }

    /**
     * Callback for holders that report a logo click apart from a row click.
     */
    public interface IClickLogo extends VHBase.IClickHolder {

        void clickLogo(int position);
    }

}
