/*
 * Turns each start request into a WidgetWorkItem and queues it on WifiWidgetUpdateThread with its
 * startId; a request with a null intent or no item is stopped for that startId at once, and
 * binding returns null.
 */
package org.belbevio.WifiManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WidgetUpdateService extends Service {
	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public void onCreate() {
		DebugLog.log("WidgetUpdateService", "onCreate");
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		DebugLog.log("WidgetUpdateService", "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		DebugLog.log("WidgetUpdateService", "onStart: %s", intent);
		
		WidgetWorkItem item = null;
		
		if (intent != null) {
			item = WidgetWorkItem.fromIntent(intent, this, startId);
		}
		if (item != null) {
			WifiWidgetUpdateThread.enqueueWorkItem(this, item);
		} else {
			stopSelf(startId);
		}
	}
}
