package nami.hinata;

/**
 * The app's debug switch. Wallpaper actions are off while it is on.
 */
public final class DebugUtil {
    private static final boolean ENABLED = false;

    private DebugUtil() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }
}
