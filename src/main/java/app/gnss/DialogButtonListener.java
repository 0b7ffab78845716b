/*
 * Dismisses whichever dialog its button belongs to, whatever button index it is given.
 */
package app.gnss;

import android.content.DialogInterface;

/**
 * A dialog's OK: closes the dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int id;

    public DialogButtonListener(int id) {
        this.id = id;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
