package app.gnss;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public final class FixedLayoutDialog extends Dialog {
    @Override // android.app.Dialog
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // 1 = Window.FEATURE_NO_TITLE
        requestWindowFeature(1);
        // The title feature has to be requested before the content view is set; the window rejects
        // it afterwards.
        setContentView(2131492897);
    }

    public FixedLayoutDialog(Context context) {
        super(context);
    }
}
