/*
 * RemoteViewsUpdater subclass that applies content descriptions to widget views, where the base
 * class does nothing; TargetApi marks it for Android API 15 and later.
 */
package org.belbevio.WifiManager;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
class ContentDescriptionUpdater extends RemoteViewsUpdater {
	@Override
	public void setContentDescriptionRes(RemoteViews views, int id, Context context, int stringId) {
		views.setContentDescription(id, context.getString(stringId));
	}

	@Override
	public void setContentDescription(RemoteViews views, int id, String text) {
		views.setContentDescription(id, text);
	}
}
