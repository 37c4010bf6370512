/*
 * Base for menus built on BaseAdapter: the constructor fills data through the abstract
 * getStaticData, and refill rebuilds it the same way. Rows default to the LEFT view type,
 * getLayout maps each IHolder type to its layout, and the holder classes wrap the inflated views
 * and switch their activated look. selected holds the index that subclasses compare with each row
 * position when binding.
 */
package cz.obrirel.tv.menu;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.LayoutRes;

import cz.obrirel.tv.R;

import java.util.List;

/**
 * Třída adaptéru zobrazující nabídku úprav rozložení aplikace
 *
 */
public abstract class AdapterMenu<T> extends BaseAdapter {

    protected static final String TAG = "AdapterMenu";

    /**
     * Row view types; a subclass's getViewTypeCount must exceed every value its getItemViewType
     * returns, as BaseAdapter requires types below that count.
     */
    @IntDef({IHolder.DIVIDER, IHolder.LEFT, IHolder.LEFT_RIGHT, IHolder.LEFT_NO_SELECTION})
    protected @interface IHolder {
        int DIVIDER = 0;
        int LEFT = 1;
        int LEFT_RIGHT = 2;
        int LEFT_NO_SELECTION = 3;
    }

    protected List<T> data;
    /**
     * Index of the chosen row; it stays 0 unless a subclass sets it.
     */
    protected int selected;

    /**
     * Metoda instance třídy adaptéru zobrazující nabídku úprav rozložení aplikace
     *
     * @param c instance třídy reprezentace kontextu dané Android komponenty
     */
    protected AdapterMenu(Context c) {
        // getStaticData runs from this constructor, before any subclass field initializers, so
        // overrides must not depend on subclass instance fields.
        data = getStaticData(c);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public final Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // BaseAdapter reports one view type, which fits the LEFT-only rows here; subclasses with
        // more types override this.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        super.getItemViewType(position);

        return IHolder.LEFT;
    }

    /**
     * Metoda získání stavu zvoleného rozložení aplikace
     *
     * @return index zvoleného rozložení aplikace z položek nabídky
     */
    public int getSelected() {
        return selected;
    }

    /**
     * Metoda aktualizace stavu nabídky rozložení aplikace
     *
     * @param c instance třídy reprezentace kontextu dané Android komponenty
     */
    public void refill(Context c) {
        // Only replaces the list; nothing here notifies observers of the change.
        data = getStaticData(c);
    }

    @LayoutRes
    protected int getLayout(@IHolder int type) {
        switch (type) {
            case IHolder.LEFT:
            case IHolder.LEFT_NO_SELECTION:
                return R.layout.menu_holder_left;
            case IHolder.LEFT_RIGHT:
                return R.layout.menu_holder_left_right;
            case IHolder.DIVIDER:
                return R.layout.divider;
            default:
                // Any value outside the IHolder constants fails here.
                throw new IllegalArgumentException("Unknown `IHolder` type!!!");
        }
    }

    protected abstract List<T> getStaticData(Context context);

    /**
     * Holder for rows with a left text; activation is passed on to that text view.
     */
    protected static class HolderLeft extends HolderDD {
        public final TextView left;

        public HolderLeft(View root) {
            super(root);

            left = root.findViewById(R.id.menu_holder_left);
        }

        @Override
        public void setActivated(boolean activated) {
            left.setActivated(activated);
        }
    }

    protected static final class HolderLeftRight extends HolderLeft {
        public final TextView right;

        public HolderLeftRight(View root) {
            super(root);

            right = root.findViewById(R.id.menu_holder_right);
        }

        @Override
        public void setActivated(boolean activated) {
            super.setActivated(activated);

            right.setActivated(activated);
        }
    }

    protected static final class HolderLeftNoSelection extends HolderLeft {
        public HolderLeftNoSelection(View root) {
            super(root);

            // Styl mají defaultní
            left.setCompoundDrawablePadding(0);
            // Removes the compound drawables the row layout sets, and their padding, so rows of
            // this type show plain text.
            left.setCompoundDrawables(null, null, null, null);
        }
    }

    protected static final class HolderDivider extends HolderDD {
        public HolderDivider(View root) {
            super(root);
        }

        @Override
        public void setActivated(boolean activated) {
            // Není použito
        }
    }

    /**
     * Common holder stored as the row view's tag; position records the row it was last bound to.
     */
    protected static abstract class HolderDD {
        public final View root;

        private int position;

        public HolderDD(View root) {
            this.root = root;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public abstract void setActivated(boolean activated);
    }
}
