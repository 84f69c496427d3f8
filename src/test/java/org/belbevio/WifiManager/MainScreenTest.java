package org.belbevio.WifiManager;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Test
	public void startShowsScannedNetworksConnectedFirst() throws Exception {
		AccessPoints.load("src/test/resources/aps.txt");
		WifiControlActivity activity = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) activity.findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		assertEquals(4, adapter.getCount());
		String first = Launcher.rowText(adapter.getView(0, null, list));
		assertTrue(first, first.startsWith("HomeNet | [WPA2-PSK-CCMP][ESS] | 6"));
	}
}
