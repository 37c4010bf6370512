/*
 * Inflates a programme row from the given layout into the parent, without attaching it, and looks
 * up the progress bar and the current and next show fields.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cz.obrirel.tv.R;

public abstract class VHProgramme<CB extends VHBase.IClickHolder> extends VHBase<CB> {

    public final ProgressBar progress;
    public final TextView showStartTime;
    public final TextView showName;
    public final TextView showNextName;
    public final TextView showNextStartTime;

    protected VHProgramme(ViewGroup parent, int layout) {
        super(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        // findViewById gives null for any id the chosen layout lacks, so these fields can be null.
        progress = itemView.findViewById(R.id.progress);
        showStartTime = itemView.findViewById(R.id.show_start_time);
        showName = itemView.findViewById(R.id.show_name);
        showNextName = itemView.findViewById(R.id.show_next_name);
        showNextStartTime = itemView.findViewById(R.id.show_next_start_time);
    }

}
