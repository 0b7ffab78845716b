package app.gnss;

import android.app.Activity;
import android.view.View;

import norvolin.handygps.FileBrowserActivity;
import norvolin.handygps.HandyGPSFreeActivity;

// Long-click handler for file list items or the simple map
public final class ItemLongClickListener implements View.OnLongClickListener {
	
	public final int action;
	public final Activity activity;
	
	public ItemLongClickListener(Activity activity, int action) {
		
		this.action = action;
		this.activity = activity;
	}
	
	@Override
	public final boolean onLongClick(View v) {
		// Action 0 requires a FileBrowserActivity and any other value a HandyGPSFreeActivity, because
		// of the casts.
		switch(action) {
			case 0: {
				((FileBrowserActivity) activity).ShowChoiceDialog(v);
				break;
			}
			default: {
				((HandyGPSFreeActivity) activity).ShowSimpleMap(v);
				break;
			}
		}
		// Returning true consumes the long click, so no ordinary click follows.
		return true;
	}
}
