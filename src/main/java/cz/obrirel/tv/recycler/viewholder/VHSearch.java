/*
 * Search result row that reuses the user programme row and its click wiring, adding a channel
 * image view.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.View;
import android.widget.ImageView;

import cz.obrirel.tv.R;

public class VHSearch extends VHUsersProgrammes{

    public ImageView channelImage;

    public VHSearch(View view, IVHUsersPrograms click) {
        super(view,click);
        channelImage =  view.findViewById(R.id.channelImage);
    }
}
