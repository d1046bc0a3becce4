/*
 * Stand-in for the ad service, which is not rebuilt: the ad slot stays empty.
 */
package nami.hinata;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdHelper {
    private AdHelper() {
    }

    public static void loadAd(final Activity activity, final LinearLayout adLayout) {
        // no ad is loaded
    }
}
