/*
 * Shows two one-off prompts on Marshmallow and later: a location prompt when the system location
 * mode is off, and an own-networks prompt. The location prompt's shown flag lives only in memory,
 * and callers can read or reset it. The own-networks flag is stored in the default shared
 * preferences, so that prompt appears once until those preferences are cleared. Each dialog is
 * created lazily and reused. It is dismissed through DialogUtil, and the returned value replaces
 * the field.
 */
package org.belbevio.WifiManager.actionbar;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.belbevio.WifiManager.DlgMarshEnableLocation;
import org.belbevio.WifiManager.DlgMarshOwnNetworks;
import org.belbevio.WifiManager.util.DialogUtil;

@TargetApi(Build.VERSION_CODES.M)
class MarshmallowPromptDialogs extends PromptDialogs {
	private Context context;
	
	private boolean locationDialogShown;
	private Dialog locationDialog;
	
	private boolean ownNetworksShown;
	private Dialog ownNetworksDialog;
	
	MarshmallowPromptDialogs(Context context) {
		this.context = context;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		this.ownNetworksShown = preferences.getBoolean("OwnNetworksShown", false);
	}
	
	@Override
	public void updateLocationDialog(boolean inHiddenState, boolean dontShow) {
		if (inHiddenState) {
			// Hiding dismisses the dialog but leaves locationDialogShown set, so the prompt does
			// not come back unless a caller resets the flag.
			locationDialog = DialogUtil.dismiss(locationDialog);
			
		} else {
			if (!dontShow && !locationDialogShown &&
				isLocationOff()) {
				
				locationDialogShown = true;
				
				if (locationDialog == null) {
					locationDialog = new DlgMarshEnableLocation(context);
				}
				
				locationDialog.show();
			}
		}		
	}

	@Override
	public boolean showOwnNetworksDialog() {
		boolean showed = false;
		
		if (!ownNetworksShown) {
			// The flag is set and persisted before the dialog shows, so later calls return false
			// even if the user dismisses it right away.
			ownNetworksShown = true;
			
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
			SharedPreferences.Editor editor = preferences.edit();
			
			editor.putBoolean("OwnNetworksShown", true);
	        editor.apply();
			
			if (ownNetworksDialog == null) {
				ownNetworksDialog = new DlgMarshOwnNetworks(context);
			}
			
			ownNetworksDialog.show();
			
			showed = true;
		}
		
		return showed;
	}
	
	@Override
	public boolean isLocationDialogShown() {
		return locationDialogShown;
	}

	@Override
	public void setLocationDialogShown(boolean shown) {
		locationDialogShown = shown;
	}
	
	@Override
	public void dismissDialogs() {
		locationDialog = DialogUtil.dismiss(locationDialog);
		ownNetworksDialog = DialogUtil.dismiss(ownNetworksDialog);
	}

	private boolean isLocationOff() {
		// -1 is used when the setting is missing or reading it throws, so any failure counts as
		// location being on and no prompt is shown.
		int mode = -1;
		try {
			mode = Settings.Secure.getInt(
					context.getContentResolver(),
					Settings.Secure.LOCATION_MODE,
					-1);
		}
		catch (Exception ex) {
		}

		return mode == Settings.Secure.LOCATION_MODE_OFF;
	}
}
