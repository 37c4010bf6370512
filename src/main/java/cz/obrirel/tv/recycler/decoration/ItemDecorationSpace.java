/*
 * Adds equal empty space on both sides of each RecyclerView item, left and right for X or top and
 * bottom for Y, so neighbouring items end up separated by twice the stored half-gap.
 */
package cz.obrirel.tv.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Dek o pevné velikosti
 */
public class ItemDecorationSpace extends RecyclerView.ItemDecoration {

    @IntDef({ItemDecorationSpace.IOrientation.X, ItemDecorationSpace.IOrientation.Y})
    public @interface IOrientation {
        // X and Y serve only as two distinct keys for the switch in getItemOffsets.
        int X = Integer.MIN_VALUE; //Horizontální posuv - vodorovně
        int Y = Integer.MAX_VALUE; //Vertikální posuv - svisle
    }

    private final int orientation;
    private final int space;

    public ItemDecorationSpace(@ItemDecorationSpace.IOrientation int orientation, int space) {
        this.orientation = orientation;
        // Integer division halves the requested gap: 9 gives (9 - 1) / 2 = 4 and 10 also gives 4,
        // so adjacent items sit 8 pixels apart.
        this.space = Math.round((space - 1) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Any other orientation value leaves outRect as super set it.
        switch (orientation) {
            case IOrientation.X:
                outRect.set(space, 0, space, 0);
                break;
            case ItemDecorationSpace.IOrientation.Y:
                outRect.set(0, space, 0, space);
                break;
        }
    }

    @Override
    public String toString() {
        return "ItemDecorationSpace{" +
                "orientation=" + orientation +
                ", space=" + space +
                '}';
    }
}
