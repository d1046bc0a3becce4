/*
 * Drives Gallery120210 under Robolectric with native graphics, so decoded JPEGs have real pixels.
 * setUp routes every AsyncTask to pendingLoads and clears the ImageLoader singleton, so each test
 * decides when images decode and starts with nothing cached; runLoads then runs the queued tasks
 * and idles the main looper so their results reach the views. The tests cover the grid, the cache
 * path, the detail screen with up navigation, and the long-press menu; dominant snaps a pixel to a
 * pure colour so JPEG noise cannot break colour checks.
 */
package nami.hinata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** The start, the thumbnails, the detail screen and the long-press menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    private static final String FOLDER = "Gallery120210/gallery_724861_353652_120210/";
    /** Image loads wait here until a test runs them. */
    private final List<Runnable> pendingLoads = new ArrayList<>();

    @Before
    public void setUp() {
        // Paused AsyncTasks now queue here instead of running, so a test can check the empty state
        // before any image decodes.
        ShadowPausedAsyncTask.overrideExecutor(pendingLoads::add);
        // The cache lives as long as the process; each test starts with an empty one.
        ReflectionHelpers.setStaticField(ImageLoader.class, "instance", null);
    }

    /**
     * Runs tasks in queue order, including any queued while running, then idles so their
     * onPostExecute work runs on the main thread.
     */
    private void runLoads() {
        while (!pendingLoads.isEmpty()) {
            pendingLoads.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws if the position is not laid out, since findViewHolderForAdapterPosition then returns
     * null.
     */
    private static ImageView thumbnail(final Gallery120210 gallery, final int position) {
        return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    @Test
    public void launchShowsTitleAndOneCellPerIndexFile() {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();

        assertEquals(gallery.getString(R.string.Gallery120210_activity_title), gallery.getActionBar().getTitle().toString());
        final int photos = gallery.getResources().getStringArray(R.array.Gallery120210_photo_index_files).length;
        assertEquals(photos, gallery.recyclerView.getAdapter().getItemCount());
        // Child count equal to item count means every cell is laid out at once.
        assertEquals(photos, gallery.recyclerView.getChildCount());
        assertTrue(gallery.recyclerView.getLayoutManager() instanceof GridLayoutManager);
        assertNotNull(gallery.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void thumbnailIsSetOnceLoadedThenServedFromCache() {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
        // Before runLoads the load of position 2 is only queued, so the cell has its path tag but
        // no drawable yet.
        final ImageView cell = thumbnail(gallery, 2);
        assertNull(cell.getDrawable());
        assertEquals(FOLDER + "blue.jpg", cell.getTag());

        runLoads();
        final BitmapDrawable loaded = (BitmapDrawable) cell.getDrawable();
        // Pixel (10, 10), snapped to a pure colour, shows the decoded image is the blue
        // placeholder.
        assertEquals(Color.BLUE, dominant(loaded.getBitmap().getPixel(10, 10)));

        // A second bind of the same path is served at once, with no new load.
        final RecyclerView.ViewHolder holder = gallery.recyclerView.findViewHolderForAdapterPosition(2);
        gallery.adapter.onBindViewHolder((Gallery120210.PhotoAdapter.PhotoViewHolder) holder, 2);
        assertSame(loaded, cell.getDrawable());
        // After the cached bind the tag is null, so a stale task for that path no longer matches
        // and cannot set this view.
        assertNull(cell.getTag());
        // The cache hit queued no new task.
        assertTrue(pendingLoads.isEmpty());
    }

    @Test
    public void tapOpensDetailScreenWhichShowsThePhotoAndGoesUp() {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
        // The gallery is the top screen: no up button.
        assertEquals(0, gallery.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        gallery.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();

        final Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery120210_Content.class.getName(), detail.getComponent().getClassName());
        // The tapped cell's adapter position, 1, travels as the extra the detail screen reads.
        assertEquals(1, detail.getIntExtra("index_position", -1));

        final Gallery120210_Content content = Robolectric.buildActivity(Gallery120210_Content.class, detail).setup().get();
        runLoads();
        final ImageView photo = content.findViewById(R.id.photo);
        assertEquals(Color.GREEN, dominant(((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10)));

        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, content.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        // Home goes through AndromoActivity.onOptionsItemSelected: with a reachable parent it
        // starts the first parent class with CLEAR_TOP and finishes, as the next two lines check.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery120210.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForTheCell() {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
        final ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        gallery.recyclerView.findViewHolderForAdapterPosition(3).itemView.createContextMenu(menu);

        assertEquals(gallery.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        assertEquals(2, menu.size());
        final MenuItem wallpaper = menu.getItem(0);
        final MenuItem share = menu.getItem(1);
        // Group ids tell wallpaper (1) from share (3); both items use 3, the long-pressed
        // position, as item id.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, wallpaper.getItemId());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
        assertEquals(3, share.getGroupId());
        assertEquals(3, share.getItemId());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
    }

    /** The pure colour that a placeholder pixel is nearest to: red, green, blue or yellow. */
    private static int dominant(final int pixel) {
        // Each channel above 127 becomes 255, else 0; a JPEG pixel (250, 8, 3) becomes pure red.
        final int r = Color.red(pixel) > 127 ? 255 : 0;
        final int g = Color.green(pixel) > 127 ? 255 : 0;
        final int b = Color.blue(pixel) > 127 ? 255 : 0;
        return Color.rgb(r, g, b);
    }
}
