/*
 * Exposes the app's bundled assets through content URIs, so other apps can read a photo by asset
 * path. The URI path, minus its leading slash, is used as the asset name; both open methods return
 * a descriptor from the AssetManager captured in onCreate. query reports one row of metadata, and
 * getType answers JPEG for every URI. Insert, update and delete change nothing, and openFile
 * returns null.
 */
package nami.hinata;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set in onCreate; every open and query method reads it, so they rely on onCreate having run
     * first.
     */
    private AssetManager assetManager;

    /**
     * Formats the URI into the string resource; the same text is used for a missing asset and for
     * a read failure.
     */
    private static String buildErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed and does not look at the path, matching the MIME value that query puts
        // in its row.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading slash, because AssetManager names are relative: path "/Gallery/a.jpg"
        // becomes asset "Gallery/a.jpg".
        final String fileName = uri.getPath().substring(1);

        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        // Get the asset file descriptor
        try {
            // openFd only works for assets stored uncompressed in the package; a compressed or
            // absent asset throws IOException, reported here as FileNotFoundException.
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // Resolves the asset exactly as openAssetFile does; mimeTypeFilter and opts are not
        // consulted.
        final String fileName = uri.getPath().substring(1);

        if (fileName == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        // Get the asset file descriptor
        try {
            return assetManager.openFd(fileName);
        } catch (IOException e) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final String fileName = uri.getPath().substring(1);

        // Stays 0 when the asset cannot be opened, and that zero selects the column set without
        // SIZE.
        long length = 0;
        if (fileName != null) {
            try {
                AssetFileDescriptor fd = assetManager.openFd(fileName);
                if (fd != null) {
                    length = fd.getLength();
                    // The descriptor is opened only to read its length, so it is closed at once.
                    fd.close();
                }
            } catch (IOException e) {
                // do nothing
            }
        }
        final String[] cols;
        // Example: a 52000-byte asset gives four columns with SIZE 52000; an unreadable one gives
        // three columns and no size.
        if (length != 0) {
            cols = new String[] {
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            };
        } else {
            cols = new String[] {
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            };
        }
        MatrixCursor c = new MatrixCursor(cols);
        if (length == 0) {
            // DISPLAY_NAME and DATA both carry the last path segment, such as "a.jpg", not a
            // filesystem path.
            c.addRow(new Object[] {uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()});
        } else {
            c.addRow(new Object[] {uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
