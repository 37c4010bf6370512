package cz.obrirel.gallery;

/**
 * Click on a grid cell, given by its position.
 */
public interface OnGridClickListener {

    void onGridClick(int position);
}
