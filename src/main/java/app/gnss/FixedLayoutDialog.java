/*
 * A dialog without a title bar whose content is the fixed_dialog layout; onCreate requests
 * FEATURE_NO_TITLE before setContentView because Android rejects that request once content has
 * been set.
 */
package app.gnss;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import norvolin.handygps.R;

public final class FixedLayoutDialog extends Dialog {
    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fixed_dialog);
    }

    public FixedLayoutDialog(Context context) {
        super(context);
    }
}
