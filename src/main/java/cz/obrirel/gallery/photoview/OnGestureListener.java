/*
 * Declares callbacks that report drag offsets, fling velocities, and scaling with a focus point.
 */
package cz.obrirel.gallery.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
