package cz.obrirel.tv.recycler.draganddrop;

/**
 * Interface to notify an item ViewHolder of relevant callbacks from ItemTouchHelper.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * Called when the {@link ItemTouchHelper} first registers an item as being moved or swiped.
     * Implementations may use this to construct "swipe-to-action" views, or to modify the view type
     * so it can be full-width during drag-moves.
     */
    void onItemSelected();

    /**
     * Called when the {@link ItemTouchHelper} has completed the move or swipe, and the active item
     * state should be cleared.
     */
    void onItemClear();
}
