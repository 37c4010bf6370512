package cz.obrirel.gallery;

import android.os.Parcelable;

/**
 * Callback from the gallery screens back to the app. It travels to the activities as an intent
 * extra, hence Parcelable.
 */
public interface IGallery2 extends Parcelable {

    void galleryElementChange(int position, boolean fullscreen);

    void fullscreenEntered();

    void fullscreenExited();

    void gridEntered();

    void gridExit();
}
