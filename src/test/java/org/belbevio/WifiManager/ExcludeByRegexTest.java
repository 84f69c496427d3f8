/*
 * Checks that networks whose names match the exclude-by-regex setting leave the main list behind a
 * footer row, and that tapping the footer brings them back. Premium is bought through the billing
 * screen first. The sample access points are then loaded and settings are opened with the
 * SettingsTest helpers. Patterns are typed into the setting's dialog, and the list is read through
 * rows(). The @After hook clears the purchase flag so the next test starts unpaid.
 */
package org.belbevio.WifiManager;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExcludeByRegexTest {
	@After
	public void unpaid() {
		// Runs after every test, so a test that set the flag does not leave the following one
		// paid.
		BillingHelper.setPurchasedForTest(false);
	}

	/**
	 * Gives one line per adapter position, the footer included, keeping only the text before the
	 * first " | ". For example, "HomeNet | [WPA2-PSK-CCMP][ESS] - Connected | 6" becomes
	 * "HomeNet", while a footer with no separator stays whole.
	 */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, so the
			// result does not depend on which rows are on screen.
			String row = Launcher.rowText(list.getAdapter().getView(i, null, list));
			sb.append(row.contains(" | ") ? row.substring(0, row.indexOf(" | ")) : row).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void matchingNetworksLeaveTheListUntilTheFooterIsTapped() throws Exception {
		// The purchase goes through the premium screen; the stand-in is unpaid again after it
		BillingHelper.setPurchasedForTest(true);
		Robolectric.buildActivity(ZBillingActivityV3.class).setup();
		BillingHelper.setPurchasedForTest(false);

		AccessPoints.load("src/test/resources/aps.txt");
		WifiControlActivity main = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		main.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		SettingsTest.idle();
		// The title is still premium after the flag is cleared, so the purchase outlives the flag.
		assertEquals(main.getString(nweo.enis.fxmd.R.string.app_name_premium), main.getTitle().toString());
		ActivityController<PrefsActivity> settings = SettingsTest.openSettings(main);
		SettingsTest.tap(settings.get(), "managerExcludeByRegex");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = (EditText) dialog.findViewById(android.R.id.edit);
		Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// "Shop[" has an unclosed bracket, so that line is not a valid pattern and OK stays
		// disabled.
		edit.setText("^coffee\nShop[");
		assertFalse(ok.isEnabled());
		// The expected list below shows that "^coffee" also excludes CoffeeShop and "bour$"
		// excludes Neighbour, so matching ignores case and need not cover the whole name.
		edit.setText("^coffee\nbour$");
		assertTrue(ok.isEnabled());
		ok.performClick();
		SettingsTest.idle();
		SettingsTest.closeSettings(main, settings);

		ListView list = (ListView) main.findViewById(android.R.id.list);
		// With two networks hidden, the footer counts them and sits at position 2, after HomeNet
		// and Office5G.
		assertEquals("HomeNet\nOffice5G\n2 networks excluded, tap to show\n", rows(list));
		list.getAdapter().getView(2, null, list).performClick();
		SettingsTest.idle();
		assertEquals("HomeNet\nCoffeeShop\nOffice5G\nNeighbour\n", rows(list));
	}
}
