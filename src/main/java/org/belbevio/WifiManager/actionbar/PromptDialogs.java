/*
 * Factory and contract for the prompt dialogs. create returns the Marshmallow implementation on
 * API 23 and later and null below that, so callers must check for null before use.
 */
package org.belbevio.WifiManager.actionbar;

import android.content.Context;
import android.os.Build;

public abstract class PromptDialogs {
	public static PromptDialogs create(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return new MarshmallowPromptDialogs(context);
		}
		return null;
	}
	
	public abstract boolean isLocationDialogShown();
	public abstract void setLocationDialogShown(boolean shown);
	
	public abstract void updateLocationDialog(boolean inHiddenState, boolean dontShow);
	public abstract boolean showOwnNetworksDialog();
	
	public abstract void dismissDialogs();
}
