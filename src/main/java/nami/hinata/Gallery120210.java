/*
 * Shows the bundled photos as a grid and lets a long press set one as wallpaper or share it, while
 * a tap opens a detail screen at that index. Wallpaper requests pass a storage permission check,
 * using request code 2 and pendingPhotoIndex across the asynchronous grant, before
 * setPhotoAsWallpaper runs. On older platforms it streams the asset straight into the wallpaper.
 * Otherwise it copies the asset to public Pictures, finds or adds its MediaStore row and offers a
 * "set as" chooser. Direct sets raise wallpaperSetPending, which WallpaperReceiver clears with a
 * success toast when the system reports a wallpaper change.
 */
package nami.hinata;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery120210 extends AndromoActivity implements PhotoClickListener {
    /**
     * Decided once at class load; it gates the context menu entry, its handling and
     * setPhotoAsWallpaper.
     */
    private static boolean wallpaperSupported = !(DebugUtil.isEnabled());
    private static boolean shareEnabled = true;
    private static ParentChecker parentChecker = new ParentChecker();
    PhotoAdapter adapter;
    /**
     * Holds 2 before a rationale dialog is shown, so the dialog's later requestPermissions call
     * uses the code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    private int itemSize = 0;
    int themeColor = -1;
    private int selectedIndex = -1;
    /**
     * True from just before a direct setStream until the change broadcast arrives or the set
     * fails.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperReceiver();
    /**
     * Keeps the tapped position while the permission request is outstanding, because the result
     * callback carries no position.
     */
    private int pendingPhotoIndex;
    private int spanCount = 0;
    // 0 = list, 1 = grid
    private int layoutType = 1;

    private Uri copyAssetToGallery(final int index, final boolean addToWallpapers) {
        final String photoName = getPhotoPath(index);
        if (photoName != "") {

            // photoName is an asset-relative path; it is parsed only to take its last segment as
            // the file name.
            final Uri existingImageUri = Uri.parse(photoName);

            if (existingImageUri != null) {
                String prefix = "wallpaper";
                String suffix = ".jpg";

                String fileName = existingImageUri.getLastPathSegment();
                // The extension keeps its dot: "a.jpg" gives ".jpg", which findAvailablePath
                // appends after the base name and counter.
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (addToWallpapers) {
                    if (fileName == null || "".equals(fileName)) {
                        extension = suffix;
                        fileName = prefix;
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = prefix;
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = suffix;
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                    }
                }

                File subDir;
                // From FROYO on, the platform supplies the public Pictures directory; older builds
                // assemble the same location by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    subDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Hinata Hyuga Wallpaper Lite");
                } else {
                    subDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                        "Pictures" + File.separator + "Hinata Hyuga Wallpaper Lite");
                }
                // mkdirs leaves an existing folder alone, so repeated copies land in the same
                // folder.
                subDir.mkdirs();

                final String targetPath = subDir.getAbsolutePath();
                String newImagePath = null;

                if (targetPath != null) {
                    newImagePath = findAvailablePath(targetPath, fileName, extension);
                }

                Uri newImageUri = null;
                File newImageFile = null;

                if (newImagePath != null) {
                    newImageUri = Uri.parse(newImagePath);
                    if (newImageUri != null) {
                        newImageFile = new File(newImageUri.getPath());
                    }
                }

                if (newImageFile != null) {
                    try {
                        final Resources resources = getResources();
                        final AssetManager assetManager = resources.getAssets();

                        // As in the provider, openFd needs the asset stored uncompressed.
                        final AssetFileDescriptor afd = assetManager.openFd(photoName);
                        copyStream(afd, newImageFile);

                        // The scan is asynchronous, so setPhotoAsWallpaper may find no MediaStore
                        // row yet for the copy; it then inserts one itself.
                        final Intent updateIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            newImageUri);
                        sendBroadcast(updateIntent);
                    } catch (final IOException e) {
                        e.printStackTrace();
                        // A failed copy yields null, which the caller reports with the
                        // failed-to-set-wallpaper toast.
                        newImageUri = null;
                    }
                }

                return newImageUri;
            }
        }

        return null;
    }

    private static String findAvailablePath(final String ourDir, final String prefix, final String suffix) {
        int counter = 0;
        String fileName = prefix + suffix;
        File newLocation = new File(ourDir, fileName);
        while (newLocation.exists()) {
            ++counter;
            fileName = prefix + counter + suffix;
            newLocation = new File(ourDir, fileName);
        }
        return "file://" + ourDir + File.separator + fileName;
    }

    /**
     * Copies the whole asset to the file in 8 KiB chunks. An IOException is printed and rethrown,
     * and both streams are closed in finally, input first.
     */
    private static void copyStream(final AssetFileDescriptor src, final File out) throws IOException {
        BufferedInputStream in = null;
        BufferedOutputStream outStream = null;

        try {
            final byte[] buffer = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            outStream = new BufferedOutputStream(new FileOutputStream(out));
            int n;

            // read returns -1 only at end of stream; writing just n bytes keeps a short final
            // chunk from adding stale buffer bytes.
            while ((n = in.read(buffer)) != -1) {
                outStream.write(buffer, 0, n);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (outStream != null) {
                    // Closing the buffered output flushes its last chunk, so an error here can
                    // mean an incomplete file and is rethrown.
                    outStream.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Looks up index in the photo_files array and prefixes the gallery asset folder, returning ""
     * for an empty entry. Positions come from the adapter, which reads photo_index_files, so the
     * two arrays must match entry for entry. The index is not bounds-checked.
     */
    private String getPhotoPath(final int index) {
        final Resources resources = getResources();
        final String[] photoPages = resources.getStringArray(R.array.Gallery120210_photo_files);
        String photoName;

        if ((photoName = photoPages[index]) != "") {
            photoName = "Gallery120210/gallery_724861_353652_120210/" + photoName;
            return photoName;
        }

        return "";
    }

    /**
     * Sets the photo at index as wallpaper by one of two routes chosen from the platform level and
     * WallpaperHelper. Only the direct setStream routes raise wallpaperSetPending, so only they
     * lead to the success toast.
     */
    @SuppressWarnings("deprecation")
    private void setPhotoAsWallpaper(final int index) {
        if (wallpaperSupported) {
            // Streams directly only when the platform is below GINGERBREAD and WallpaperHelper
            // does not prefer the "set as" route.
            if (!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.prefersSetAs()))) {
                final String photoName = getPhotoPath(index);
                if (photoName != "") {
                    InputStream inputStream = null;
                    try {
                        // Raised before setStream so that the change broadcast that follows finds
                        // it and shows the success toast.
                        wallpaperSetPending = true;
                        final Resources resources = getResources();
                        final AssetManager assetManager = resources.getAssets();
                        inputStream = assetManager.open(photoName);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        getActivityTitleForAnalytics();
                    } catch (final IOException e) {
                        // A failed read leaves the wallpaper unchanged, so the flag is dropped and
                        // no success toast can appear.
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    } finally {
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (final IOException e) {}
                        }
                    }
                }
            } else {
                if (wallpaperSupported) {
                    final String photoName = getPhotoPath(index);
                    if (photoName != "") {
                        // wallpaperSupported is true inside this branch, so the copy is named
                        // "wallpaper" with the original extension.
                        final Uri newImageUri = copyAssetToGallery(index, wallpaperSupported);
                        if (newImageUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        final File newImageFile = new File(newImageUri.getPath());

                        Uri imageUri = null;
                        String filePath = newImageFile.getAbsolutePath();

                        final ContentResolver contentResolver = getContentResolver();
                        // Looks for an existing MediaStore image row whose DATA column equals the
                        // copy's absolute path.
                        final Cursor imageCursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ", new String[] {filePath}, null);

                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            final int newImageId =
                                    imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // Builds the row's content URI by appending its id to the external
                            // images collection.
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(newImageId));
                        } else if (newImageFile.exists()) {
                            // add image to system
                            final ContentValues newImage = new ContentValues();
                            // Registers the file by path alone when no row was found, as happens
                            // when the scan has not finished yet.
                            newImage.put(MediaStore.Images.Media.DATA, filePath);

                            imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newImage);
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (imageUri != null) {
                            // ACTION_ATTACH_DATA is the platform's "set as" action; the grant
                            // flags let the chosen app read the MediaStore URI.
                            final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setAsIntent.setDataAndType(imageUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            final Intent chooserIntent = Intent.createChooser(setAsIntent,
                                getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            boolean setByOtherApp = false;
                            getActivityTitleForAnalytics();
                            try {
                                // If no activity handles the chooser, ActivityNotFoundException
                                // leaves setByOtherApp false and the fallbacks run.
                                startActivity(chooserIntent);
                                setByOtherApp = true;
                            } catch (final ActivityNotFoundException e) {
                                setByOtherApp = false;
                            }
                            if (!setByOtherApp) {
                                // Falls back to the system wallpaper picker when one exists,
                                // otherwise to a direct set from the asset as in the
                                // older-platform route.
                                if (WallpaperHelper.hasWallpaperPicker()) {
                                    WallpaperHelper.openWallpaperPicker(this);
                                } else {
                                    InputStream inputStream = null;
                                    try {
                                        if (photoName != "") {
                                            try {
                                                wallpaperSetPending = true;
                                                final Resources r = getResources();
                                                final AssetManager assets = r.getAssets();
                                                inputStream = assets.open(photoName);
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                                getActivityTitleForAnalytics();
                                            } catch (final IOException e) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            } finally {
                                                if (inputStream != null) {
                                                    try {
                                                        inputStream.close();
                                                    } catch (final IOException e) {}
                                                }
                                            }
                                        }
                                    } catch (final NullPointerException e) {}
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(final int position) {
        // Loads the detail activity by name, so a missing class makes the tap do nothing.
        // CLEAR_TOP brings back an existing instance in the task, and "index_position" carries the
        // tapped position.
        try {
            final Class<?> activityClass = Class.forName("nami.hinata.Gallery120210_Content");
            final Intent clickIntent = new Intent(this, activityClass);
            clickIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            clickIntent.putExtra("index_position", position);
            Navigator.start(this, clickIntent);
        } catch (final ClassNotFoundException e) {}
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery120210_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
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
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The item id carries the adapter position, and the group id carries the action (1 wallpaper,
     * 3 share), as set in onCreateContextMenu. Position NO_POSITION goes to super.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled = true;
        final int selectedItemPosition = item.getItemId();
        if (selectedItemPosition != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperSupported) {
                        permissionRequestCode = 2;
                        // Saved before any permission prompt, so every later route to
                        // setPhotoAsWallpaper uses this position.
                        pendingPhotoIndex = selectedItemPosition;

                        if (ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial a rationale dialog comes first; only OK
                            // requests the permission, and Cancel drops the action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                final String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(final DialogInterface dialog, final int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery120210.this,
                                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };

                                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener);
                                builder.create().show();
                            } else {
                                // The literal 2 matches permissionRequestCode and the case handled
                                // in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            2);
                            }
                        } else {
                            // Permission is already held, so the wallpaper is set without any
                            // dialog.
                            setPhotoAsWallpaper(pendingPhotoIndex);
                        }
                    }
                    break;
                // onCreateContextMenu never adds group 2, so this case changes nothing and still
                // reports the item as handled.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareChooser = null;
                        if (shareEnabled) {
                            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            final String photoName = getPhotoPath(selectedItemPosition);
                            if (photoName != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://nami.hinata.provider.FileAssetProvider/" + photoName));
                                shareChooser = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            }
                        }
                        if (shareChooser != null) {
                            startActivity(shareChooser);
                        }
                    }
                    break;
                default:
                    // Group ids other than 1, 2 and 3 belong to menus this activity did not build,
                    // so super handles them.
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregister in onDestroy; WallpaperReceiver reacts only while a direct
        // set is pending.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        // -1 means unresolved, so the color is looked up once here.
        if (themeColor == -1) {
            themeColor = ColorResolver.resolve(this);
        }

        setToolbarTitle(R.string.Gallery120210_activity_title);

        recyclerView = findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Cells start at a third of the smaller screen side, the column count rounds width /
            // itemSize up, and itemSize is recomputed so the columns fill the width. Example:
            // 1080x1920 gives 360, 3 columns, 360; 1920x1080 gives 360, 5.33 rounded to 6 columns,
            // then 320.
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemSize;
            if (spanCount < (double) display.getWidth() / itemSize)
                spanCount++;
            itemSize = display.getWidth() / spanCount;
            // Cell size does not depend on content, so adapter changes need not resize the
            // RecyclerView itself.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutType == 1) {
                // Spacing is added only in grid mode, where cells sit side by side.
                RecyclerView.ItemDecoration itemDecoration = new SpacingItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }
            recyclerView.setAdapter(adapter);
        }

        final LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        // The ad is placed in the content layout, below the grid in the same screen.
        AdHelper.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled, so nothing happens; on a
                // grant the remembered position is set as wallpaper.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pendingPhotoIndex);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail per entry of photo_index_files, taken from the same asset folder
     * that getPhotoPath uses; the item count is that array's length.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        int photoNamesRes = R.array.Gallery120210_photo_index_files;
        String[] photoFileNames;
        Resources resources;
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int itemSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(final Context ctx, final int itemSize, final PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(ctx);
            this.imageLoader = ImageLoader.getInstance(ctx);
            this.resources = ctx.getResources();
            this.photoFileNames = resources.getStringArray(photoNamesRes);
            this.itemSize = itemSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        @Override
        public final void onBindViewHolder(PhotoViewHolder holder, final int position) {
            // The thumbnail can be null if the entry layout has no view with that id, and then the
            // row is left as inflated.
            if (holder != null && holder.thumbnail != null) {
                final String fileName = photoFileNames[position];
                String pageFileName = "Gallery120210/" + "gallery_724861_353652_120210/" + fileName;

                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, pageFileName);
                // The tag is set to the asset path before loading; a drawable returned at once is
                // shown and the tag cleared, otherwise the task is handed to the loader and the
                // tag stays.
                holder.thumbnail.setTag(pageFileName);
                final BitmapDrawable thumb = imageLoader.load(pageFileName, task);
                if (thumb != null) {
                    holder.thumbnail.setImageDrawable(thumb);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final PhotoViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, itemSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private PhotoClickListener listener;

            /**
             * Constructor for <code>RecyclerView.ViewHolder</code> subclass.
             *
             * @param itemView The view to be held by this <code>ViewHolder</code>.
             */
            public PhotoViewHolder(final View itemView,
                    final int itemSize, final PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);

                // Long-press menus are attached only when at least one action, wallpaper or share,
                // is enabled.
                if (wallpaperSupported || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is a square of the size computed in onCreate, so the grid
                    // columns fill the screen width.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

            @Override
            public final void onClick(final View v) {
                if (listener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION while the item is being
                    // removed or relaid out; the value is passed on as is.
                    final int position = this.getAdapterPosition();
                    listener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu,
                    final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id selects the action, which
                // is how onContextItemSelected decodes them.
                final int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperSupported) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Inner class so it can read and clear the activity's wallpaperSetPending. Changes made while
     * no direct set is pending, such as through the "set as" chooser or by other apps, show no
     * toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
