package cz.obrirel.gallery;

/**
 * Callback of the inline {@link cz.obrirel.gallery.widget.GalleryView}.
 */
public interface IGallery {

    void galleryElementChange(int index);

    void galleryListingShown();
}
