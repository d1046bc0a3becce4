/*
 * Starts the given intent from the given activity, adding no flags or checks.
 */
package nami.hinata;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {
    private Navigator() {
    }

    public static void start(final Activity activity, final Intent intent) {
        activity.startActivity(intent);
    }
}
