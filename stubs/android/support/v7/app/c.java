/*
 * Stand-in for the support library's alert dialog under the shrunk name that Gallery120210 calls
 * (c, its builder c.a). No package serves that name; this one hands on to android.app.AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class c {
    private final AlertDialog dialog;

    c(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    /** The builder: b(message), a(positive listener), b(negative listener), a() builds. */
    public static class a {
        private final AlertDialog.Builder builder;

        public a(final Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public a b(final CharSequence message) {
            builder.setMessage(message);
            return this;
        }

        public a a(final DialogInterface.OnClickListener listener) {
            builder.setPositiveButton(android.R.string.ok, listener);
            return this;
        }

        public a b(final DialogInterface.OnClickListener listener) {
            builder.setNegativeButton(android.R.string.cancel, listener);
            return this;
        }

        public c a() {
            return new c(builder.create());
        }
    }
}
