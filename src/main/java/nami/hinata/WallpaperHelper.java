package nami.hinata;

import android.app.Activity;
import android.content.Intent;

/**
 * How the app sets a wallpaper: through the set-as chooser of other apps where it can, else the
 * system's wallpaper picker.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** The copy offered to other apps is preferred over streaming into WallpaperManager. */
    public static boolean prefersSetAs() {
        return true;
    }

    /** Whether some activity on the device handles ACTION_SET_WALLPAPER. */
    public static boolean hasWallpaperPicker() {
        return AndromoApplication.getInstance().getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    public static void openWallpaperPicker(final Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
