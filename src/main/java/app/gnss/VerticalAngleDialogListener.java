/*
 * Opens a second dialog asking for a vertical angle when the first dialog's button is clicked. The
 * listener stores the label, start and end values, flag and key. It then passes itself, with the
 * inflated view and code 13, to the OK button's ViewDialogListener, so that listener can read the
 * entered angle together with these stored values.
 */
package app.gnss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import norvolin.handygps.HandyGPSFreeActivity;
import norvolin.handygps.R;

public final class VerticalAngleDialogListener implements DialogInterface.OnClickListener {
	
	public final HandyGPSFreeActivity activity;
	public final Context context;
	public final String label;
	public final double startValue, endValue;
	public final boolean flag;
	public final String key;
	
	// Constructor
	public VerticalAngleDialogListener(HandyGPSFreeActivity activity, Context context,
								String label, double startValue, double endValue, boolean flag, String key) {
		
		this.activity = activity;
		this.context = context;
		this.label = label;
		this.startValue = startValue;
		this.endValue = endValue;
		this.flag = flag;
		this.key = key;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
    	// Inflate the angle entry view
        LayoutInflater factory = LayoutInflater.from(context);
        // The null parent is used because the view is attached to the dialog later by setView.
        final View v1 = factory.inflate(R.layout.angledialog, null);
        
        // Ask for the vertical angle
    	new AlertDialog.Builder(context).setTitle("Enter vertical angle to \"" + label + "\"")
    		.setView(v1)
    		.setPositiveButton("OK", new dialogs.ViewDialogListener(this, v1, 13, false))
    		.show();
	}
}
