package dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.gnss.CoordinateDialogListener;

/**
 * OK of the datum chooser: closes it and the coordinate-system form, whose fields the chosen
 * preset has made stale, and shows the position in the new datum.
 */
public final class DatumOkListener implements DialogInterface.OnClickListener {
    public final int index;
    public final CoordinateDialogListener chooser;

    public DatumOkListener(int index, CoordinateDialogListener chooser) {
        this.index = index;
        this.chooser = chooser;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ((AlertDialog) chooser.secondaryField).dismiss();
        chooser.activity.showPosition();
    }
}
