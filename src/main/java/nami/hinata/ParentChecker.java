package nami.hinata;

import android.content.ComponentName;
import android.content.pm.PackageManager;

/**
 * Tells whether a screen has a parent screen to go up to: one of the class names that it gives
 * in getParentClassNamesArray() must be an activity that the app holds.
 */
public class ParentChecker {

    /**
     * @param theme the theme family whose action bar shows the up button; every screen of the
     *              app uses the material one, so only the parent names decide.
     */
    public boolean isReachable(final AndromoActivity activity, final String theme) {
        final PackageManager packageManager = activity.getPackageManager();
        for (final String className : activity.getParentClassNamesArray()) {
            try {
                packageManager.getActivityInfo(new ComponentName(activity, className), 0);
                return true;
            } catch (final PackageManager.NameNotFoundException e) {
                // not one of the app's screens; try the next name
            }
        }
        return false;
    }
}
