package nami.hinata;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/**
 * The app's memory cache of decoded photos, keyed by asset path. A path that is not cached yet
 * is loaded by its ImageLoadTask, which puts the result here.
 */
public final class ImageLoader {
    private static ImageLoader instance;
    private final LruCache<String, BitmapDrawable> cache;

    private ImageLoader(final Context context) {
        // An eighth of the app's memory class, counted in kilobytes.
        final int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        cache = new LruCache<String, BitmapDrawable>(memoryClass * 1024 / 8) {
            @Override
            protected int sizeOf(final String path, final BitmapDrawable drawable) {
                return drawable.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageLoader getInstance(final Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /** Returns the cached photo, or starts the task and returns null. */
    public BitmapDrawable load(final String path, final ImageLoadTask task) {
        final BitmapDrawable cached = cache.get(path);
        if (cached == null) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        return cached;
    }

    void put(final String path, final BitmapDrawable drawable) {
        cache.put(path, drawable);
    }
}
