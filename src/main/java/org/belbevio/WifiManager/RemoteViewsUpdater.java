/*
 * Base updater whose two content-description methods are no-ops; ContentDescriptionUpdater
 * overrides both to apply them.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.widget.RemoteViews;

class RemoteViewsUpdater {
	public void setContentDescriptionRes(RemoteViews views, int id, Context context, int stringId) {
	}

	public void setContentDescription(RemoteViews views, int id, String text) {
	}

}
