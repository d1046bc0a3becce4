package nami.hinata;

/**
 * Told of a tap on a photo, with the photo's position in the gallery.
 */
public interface PhotoClickListener {
    void onPhotoClicked(int position);
}
