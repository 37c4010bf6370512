/*
 * Holds one grid cell's image and layout views and reports taps on the whole cell to the grid
 * listener. A null listener makes taps do nothing.
 */
package cz.obrirel.gallery.viewholder;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import cz.obrirel.gallery.OnGridClickListener;
import cz.obrirel.gallery.R;
import cz.obrirel.gallery.widget.SquareImageView;

public class SquareImageViewHolder extends RecyclerView.ViewHolder {
    public final SquareImageView image;
    public final LinearLayout layout;
    public SquareImageViewHolder(View itemView, OnGridClickListener onGridClickListener) {
        super(itemView);

        itemView.setOnClickListener(view -> {
            if (onGridClickListener != null) {
                // The layout position is read at tap time, so it matches the cell's current place
                // in the list.
                onGridClickListener.onGridClick(getLayoutPosition());
            }
        });

        image = itemView.findViewById(R.id.image);
        layout = itemView.findViewById(R.id.linearLayout);
    }
}
