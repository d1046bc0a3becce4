/*
 * Checks sharing end to end: a long press on cell 1 and the share item start a chooser whose
 * ACTION_SEND carries a FileAssetProvider content URI ending in the asset path. The test then
 * reads that URI as a receiving app would, through query and openAssetFileDescriptor, and matches
 * name, size and bytes against the asset. A second test shows that a path with no asset throws
 * with the unable_to_open_file message, while query still gives a display name and leaves out the
 * size column.
 */
package nami.hinata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The share chooser, and FileAssetProvider serving the shared photo. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String PHOTO = "Gallery120210/gallery_724861_353652_120210/green.jpg";

    @Test
    public void sharedPhotoIsReadableThroughTheProvider() throws Exception {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
        final ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
        gallery.recyclerView.findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
        final MenuItem share = menu.getItem(1);
        assertEquals(3, share.getGroupId());
        gallery.onContextItemSelected(share);

        final Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT, so the send intent is unpacked from
        // there.
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        final Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://nami.hinata.provider.FileAssetProvider/" + PHOTO, uri.toString());

        // The app that gets the share reads the URI.
        final ContentResolver resolver = gallery.getContentResolver();
        // The asset's own bytes are the reference that the reported size and the descriptor's
        // contents must match.
        final byte[] asset;
        try (InputStream in = gallery.getAssets().open(PHOTO)) {
            asset = in.readAllBytes();
        }
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // DISPLAY_NAME is the last path segment, green.jpg, not the whole asset path.
            assertEquals("green.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            assertEquals(asset.length, cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)));
        }
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r");
                InputStream in = fd.createInputStream()) {
            // One read must fill a buffer sized from the descriptor's length, so the provider has
            // to report the exact length.
            final byte[] read = new byte[(int) fd.getLength()];
            assertEquals(read.length, in.read(read));
            assertArrayEquals(asset, read);
        }
    }

    @Test
    public void missingAssetCannotBeOpenedAndHasNoSize() {
        final Gallery120210 gallery = Robolectric.buildActivity(Gallery120210.class).setup().get();
        final Uri missing = Uri.parse("content://nami.hinata.provider.FileAssetProvider/Gallery120210/none.jpg");
        try {
            gallery.getContentResolver().openAssetFileDescriptor(missing, "r");
            // Reached only when no FileNotFoundException was thrown, which fails the test.
            fail();
        } catch (final FileNotFoundException e) {
            assertEquals(gallery.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        try (Cursor cursor = gallery.getContentResolver().query(missing, null, null, null, null)) {
            // -1 means the SIZE column is absent, since an absent asset has no length to report.
            assertEquals(-1, cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
            assertTrue(cursor.moveToFirst());
            assertEquals("none.jpg", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
        }
    }
}
