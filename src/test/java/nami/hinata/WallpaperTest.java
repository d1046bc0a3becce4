/*
 * Drives the wallpaper item of cell 0's long-press menu through each permission path. With
 * WRITE_EXTERNAL_STORAGE granted, the red asset is copied under the public Pictures folder,
 * announced by a media-scan broadcast and offered in a set-as chooser; when a rationale is due a
 * dialog comes first and its positive button requests the permission with code 2; the result
 * callback goes on only after a grant. With no activity able to take the chooser or picker, the
 * wallpaper is set directly and a toast reports it once.
 */
package nami.hinata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Set as wallpaper, with the storage permission and the fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String PHOTO = "Gallery120210/gallery_724861_353652_120210/red.jpg";
    /**
     * Built fresh in setUp, so each test starts with its own activity.
     */
    private Gallery120210 gallery;

    @Before
    public void setUp() {
        gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
    }

    /** Long press on the first cell and choose "wallpaper". */
    private void chooseWallpaper() {
        final ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        gallery.recyclerView.findViewHolderForAdapterPosition(0).itemView.createContextMenu(menu);
        final MenuItem wallpaper = menu.getItem(0);
        assertEquals(1, wallpaper.getGroupId());
        gallery.onContextItemSelected(wallpaper);
    }

    /** The file that the last media-scan broadcast names. */
    private File scannedFile() {
        final List<Intent> broadcasts = shadowOf(gallery.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast back, so after two copies it returns the second.
        for (int i = broadcasts.size() - 1; i >= 0; i--) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(broadcasts.get(i).getAction())) {
                return new File(broadcasts.get(i).getData().getPath());
            }
        }
        return null;
    }

    private void assertSetAsChooserStarted() {
        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        final Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        final Uri row = setAs.getData();
        // The ATTACH_DATA data is a row under the external images table, not a file path.
        assertTrue(row.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void withPermissionPhotoIsCopiedAndOfferedToSetAs() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chooseWallpaper();

        final File copy = scannedFile();
        assertEquals("wallpaper.jpg", copy.getName());
        assertTrue(copy.getPath().startsWith(
                android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES).getPath()));
        try (InputStream asset = gallery.getAssets().open(PHOTO)) {
            // The copy matches the asset byte for byte, so it was not re-encoded.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        assertSetAsChooserStarted();

        // A second copy does not overwrite the first.
        chooseWallpaper();
        // As wallpaper.jpg already exists, the second copy is named wallpaper1.jpg and the first
        // is kept.
        assertEquals("wallpaper1.jpg", scannedFile().getName());
        assertTrue(copy.exists());
    }

    @Test
    public void rationaleDialogPositiveButtonRequestsPermission() {
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseWallpaper();
        // The permission is not asked for until the rationale dialog is answered.
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(gallery.getString(R.string.file_save_permission_request), message.getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs anything the click posted to the main looper before the request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantGoesOnAndRefusalDoesNothing() {
        chooseWallpaper();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        // Draining the queue here lets the later null check see only what the callback starts.
        shadowOf(gallery).getNextStartedActivity(); // the system's permission dialog
        final String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

        gallery.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        // A denial makes no copy and starts nothing.
        assertNull(scannedFile());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.onRequestPermissionsResult(2, permissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(scannedFile());
        assertSetAsChooserStarted();
    }

    @Test
    public void withoutChooserOrPickerWallpaperIsSetAndToastShowsOnce() {
        shadowOf(gallery.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity fail for intents no activity resolves, so
        // neither the set-as chooser nor the picker can start.
        shadowOf(gallery.getApplication()).checkActivities(true);
        chooseWallpaper();

        assertNotNull(shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two ACTION_WALLPAPER_CHANGED broadcasts give one toast, so the success message shows
        // only once.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
