/*
 * Launches the app as a launcher would: it resolves the manifest's MAIN/LAUNCHER activity, builds
 * it with Robolectric, then polls up to 100 times, 20 ms apart, idling the main looper until every
 * laid-out thumbnail has a drawable, about two seconds at most. It then prints the title and, for
 * each grid child, the file at its adapter position and whether it is shown, and draws the decor
 * view into a bitmap saved as a PNG.
 */
package nami.hinata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the manifest's launcher intent, under Robolectric. Prints the
 * screen's title and each grid cell with the asset it shows, and saves a screenshot to
 * target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        final Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        final ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        // The class is loaded by its resolved name, so the launcher activity comes from the
        // manifest; the Gallery120210 cast below throws if another activity is marked launcher.
        final Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Thumbnails load off the main thread; their results come back through the main looper.
        final Gallery120210 gallery = (Gallery120210) activity;
        // No executor is overridden here, so tasks run on other threads; the loop sleeps to let
        // them finish, then idles the looper to deliver their results.
        for (int tries = 0; tries < 100 && !allLoaded(gallery); tries++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Title: " + activity.getActionBar().getTitle());
        final String[] files = activity.getResources().getStringArray(R.array.Gallery120210_photo_index_files);
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            final ImageView thumbnail = gallery.recyclerView.getChildAt(i).findViewById(R.id.thumbnail);
            // Each child's file is looked up by its adapter position rather than by its child
            // index.
            System.out.println("Cell " + i + ": " + files[gallery.recyclerView.getChildAdapterPosition(
                    gallery.recyclerView.getChildAt(i))] + (thumbnail.getDrawable() != null ? " (shown)" : " (not loaded)"));
        }

        final View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size; createBitmap throws on a zero width or height.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static boolean allLoaded(final Gallery120210 gallery) {
        for (int i = 0; i < gallery.recyclerView.getChildCount(); i++) {
            final ImageView thumbnail = gallery.recyclerView.getChildAt(i).findViewById(R.id.thumbnail);
            if (thumbnail.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }
}
