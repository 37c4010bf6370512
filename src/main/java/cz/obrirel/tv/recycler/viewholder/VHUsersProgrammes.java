/*
 * Holds one user programme row: name, day, start and end time, channel and a star image. Row
 * clicks go to the callback passed to the constructor, while star clicks go to a second callback
 * set by starClick; both report only the adapter position through the same position method.
 */
package cz.obrirel.tv.recycler.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.tv.R;

public class VHUsersProgrammes extends RecyclerView.ViewHolder {


    private  IVHUsersPrograms cStar;
    private final IVHUsersPrograms click;

    public final ImageView star;
    public final TextView name;
    public final TextView day;
    public final TextView time_start;
    public final TextView time_end;
    public final TextView channel;

    public VHUsersProgrammes(View view, IVHUsersPrograms click) {
        super(view);
        this.click = click;
        view.setOnClickListener(this::onClick);

        star = view.findViewById(R.id.star);
        name = view.findViewById(R.id.name);
        day = view.findViewById(R.id.day);
        time_start = view.findViewById(R.id.time_start);
        time_end = view.findViewById(R.id.time_end);
        channel = view.findViewById(R.id.channel);
    }

    /**
     * Star clicks are not listened for until this is called; calling it again replaces the
     * callback.
     */
    public void starClick(IVHUsersPrograms click){
        star.setOnClickListener(this::starOnClick);
        this.cStar = click;
    }

    private void starOnClick(View view){
        if (cStar == null) return;
        cStar.position(getAdapterPosition());
    }

    private void onClick(View view){
        if (click == null) return;
        click.position(getAdapterPosition());
    }

    public interface IVHUsersPrograms{

        void position(int position);
    }
}
