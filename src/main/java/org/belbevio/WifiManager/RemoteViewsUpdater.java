package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * The base version leaves views untouched; the subclass sets content descriptions.
 */
class RemoteViewsUpdater {
	public void setDescriptionFromResource(RemoteViews views, int id, Context context, int stringId) {
	}

	public void setDescription(RemoteViews views, int id, String text) {
	}

}
