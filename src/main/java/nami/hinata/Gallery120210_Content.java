/*
 * Shows one full-size photo: onCreate reads the "index_position" extra, joins the Gallery120210
 * folder with that entry of photo_files, tags the ImageView with the path and asks ImageLoader for
 * it, showing a cached drawable at once or leaving ImageLoadTask to set it later.
 * AndromoActivity's onCreate sets this layout and the action bar before the view is looked up
 * here, and turns on the up button when ParentChecker finds one of the activity_001_classes names
 * among the app's activities.
 */
package nami.hinata;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Detail screen: the photo at the "index_position" extra of the photo_files array.
 */
public class Gallery120210_Content extends AndromoActivity {
    private static ParentChecker parentChecker = new ParentChecker();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery120210_activity_title);

        // Without the extra the first photo, 0, is shown; a position past the array's end throws
        // ArrayIndexOutOfBoundsException.
        final int position = getIntent().getIntExtra("index_position", 0);
        final String photoName = "Gallery120210/gallery_724861_353652_120210/"
                + getResources().getStringArray(R.array.Gallery120210_photo_files)[position];
        final ImageView photo = findViewById(R.id.photo);
        // The task sets the photo only while the tag still names its path.
        photo.setTag(photoName);
        final BitmapDrawable cached = ImageLoader.getInstance(this).load(photoName, new ImageLoadTask(photo, photoName));
        if (cached != null) {
            photo.setImageDrawable(cached);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery120210_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
