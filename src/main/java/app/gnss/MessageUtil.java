package app.gnss;

import android.app.AlertDialog;
import android.content.Context;

public final class MessageUtil {
    /** Shows an alert with the given title and text. */
    public static void showMessage(Context context, String title, String text) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("OK", null).show();
    }
}
