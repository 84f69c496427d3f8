/*
 * Shows an about dialog titled with the app name followed by the installed version name, or the
 * app name alone if the package lookup fails.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import nweo.enis.fxmd.R;

public class DlgAbout extends AlertDialog {

	public DlgAbout(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = getContext();
		String title = context.getString(R.string.app_name);
		
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        
        try {
        	PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
        	title = title.concat(" ").concat(pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        setTitle(title);
        setCancelable(true);
        
        // The view is set before super.onCreate, where AlertDialog builds its layout from it.
        setView(getLayoutInflater().inflate(R.layout.about_content, null));
		
		super.onCreate(savedInstanceState);
	}

}
