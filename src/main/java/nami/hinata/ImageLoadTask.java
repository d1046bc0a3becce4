package nami.hinata;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread and caches it in ImageLoader. The view gets the photo
 * only if its tag still names that path, since a recycled view may have moved on to another.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView view;
    private final String path;
    private final Resources resources;

    public ImageLoadTask(final ImageView view, final String path) {
        this.view = view;
        this.path = path;
        this.resources = view.getResources();
    }

    @Override
    protected BitmapDrawable doInBackground(final Void... params) {
        try {
            final InputStream in = resources.getAssets().open(path);
            try {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
            } finally {
                in.close();
            }
        } catch (final IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(final BitmapDrawable drawable) {
        if (drawable != null) {
            ImageLoader.getInstance(view.getContext()).put(path, drawable);
            if (path.equals(view.getTag())) {
                view.setImageDrawable(drawable);
            }
        }
    }
}
