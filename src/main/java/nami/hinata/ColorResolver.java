/*
 * Returns the current theme's resolved colorPrimary value; the private constructor keeps the class
 * from being instantiated.
 */
package nami.hinata;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads the theme's primary colour.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int resolve(final Context context) {
        final TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        // With resolveRefs true, a reference is followed to its final value, so data holds the
        // colour itself.
        return value.data;
    }
}
