/*
 * Exercises the dialogs a user reaches from the main screen: a tap on a row, the long-press
 * context menu and the add-network menu item. A shadow WifiManager merges partial updateNetwork
 * calls. Before each test the sample access points are loaded, the activity is started and
 * scanned, and the first-start dialog is dismissed. After each test the advanced-options store
 * singleton and the purchase flag are cleared. Helpers find rows by SSID prefix, tap or long-press
 * them, type into dialog fields and read configurations back by quoted SSID, stepping the clock a
 * second per action.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.IpConfiguration;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import nweo.enis.fxmd.R;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The network dialogs as a user reaches them from the main screen, on the shadow Wi-Fi device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkDialogsTest.DeviceWifiManager.class)
public class NetworkDialogsTest {
	/**
	 * updateNetwork as a device does it: a configuration without SSID changes only the fields it
	 * sets (priority, address, proxy) of the saved one. Robolectric's shadow replaces the network.
	 */
	@Implements(WifiManager.class)
	public static class DeviceWifiManager extends ShadowWifiManager {
		@Implementation
		protected int updateNetwork(WifiConfiguration config) {
			// This is null when no network is saved under that id; the config then goes through
			// unchanged, as does any config that carries an SSID.
			WifiConfiguration saved = getWifiConfiguration(config.networkId);
			if (saved != null && config.SSID == null) {
				// A priority of 0 counts as not set. For example, priority 0 against a saved
				// priority of 3 keeps 3, and priority 5 replaces it.
				saved.priority = config.priority != 0 ? config.priority : saved.priority;
				// UNASSIGNED marks fields the caller left alone. The static configuration is
				// copied along with the assignment, so the two always change together.
				if (config.getIpAssignment() != IpConfiguration.IpAssignment.UNASSIGNED) {
					saved.setIpAssignment(config.getIpAssignment());
					saved.setStaticIpConfiguration(config.getStaticIpConfiguration());
				}
				if (config.getProxySettings() != IpConfiguration.ProxySettings.UNASSIGNED) {
					saved.setProxySettings(config.getProxySettings());
					saved.setHttpProxy(config.getHttpProxy());
				}
				// The saved object itself is changed and handed on, so the normal shadow stores
				// the merged configuration.
				config = saved;
			}
			return super.updateNetwork(config);
		}
	}

	private final WifiManager wm = AccessPoints.wifiManager();
	/**
	 * Both are set in start() and reassigned when a test calls start() again.
	 */
	private WifiControlActivity activity;
	private ListView list;

	@Before
	public void start() throws Exception {
		AccessPoints.load("src/test/resources/aps.txt");
		activity = Robolectric.buildActivity(WifiControlActivity.class).setup().get();
		scan();
		// The change log is dismissed so that the latest dialog in each test is one the test
		// opened.
		ShadowDialog.getLatestDialog().dismiss(); // the change log of a first start
		list = (ListView) activity.findViewById(android.R.id.list);
	}

	@After
	public void end() {
		ReflectionHelpers.setStaticField(AdvancedOptionsStore.class, "instance", null); // as a new process
		BillingHelper.setPurchasedForTest(false);
	}

	private void scan() {
		activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		idle();
	}

	/** A user's pace: a second for each step. */
	private static void idle() {
		// idleFor also runs tasks delayed up to one second, which idle() would leave pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private View row(String ssid) {
		// Only on-screen child views are searched, so the view returned is the one a user would
		// touch. The result is null when no row shows the SSID, which tests use to check that a
		// row is gone.
		for (int i = 0; i < list.getChildCount(); i++) {
			// The " |" after the SSID stops a name from matching a longer one that starts the same
			// way.
			if (Launcher.rowText(list.getChildAt(i)).startsWith(ssid + " |")) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private AlertDialog tap(String ssid) {
		View v = row(ssid);
		// Runs the list's item-click listener with the row's own position, as a tap does, and
		// returns whatever dialog that opened.
		list.performItemClick(v, list.getPositionForView(v), 0);
		idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		idle();
	}

	private static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	private static String text(Dialog d) {
		// The whole dialog window is read as one string, its visible texts joined by " | ".
		return Launcher.rowText(d.getWindow().getDecorView());
	}

	/** Long press on a row, then the context menu item. */
	private void menu(String ssid, int itemId) {
		// The long click opens the context menu as an AlertDialog whose list entries are
		// MenuItems, so the entry is matched on its id.
		row(ssid).performLongClick();
		idle();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
				items.performItemClick(null, i, 0);
				idle();
				return;
			}
		}
		// Fails with the id when the row's menu has no such item.
		throw new AssertionError("no menu item " + itemId);
	}

	private void listKind(int kind) {
		((Spinner) activity.findViewById(R.id.wifi_list_kind_spinner)).setSelection(kind);
		idle();
	}

	private WifiConfiguration saved(String ssid) {
		for (WifiConfiguration c : wm.getConfiguredNetworks()) {
			// Saved configurations keep the SSID in double quotes, so the lookup compares against
			// the quoted form. It returns null when nothing is saved under that name.
			if (("\"" + ssid + "\"").equals(c.SSID)) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void tapUnsavedNetworkConnectsWithPasswordAndAddress() {
		AlertDialog d = tap("Neighbour");
		assertTrue(text(d), text(d).startsWith("Network: Neighbour | Signal"));
		assertTrue(text(d), text(d).contains("00:11:22:33:44:04"));
		assertFalse(d.getButton(BUTTON_POSITIVE).isEnabled());
		type(d, R.id.apaction_password, "secret");
		((CheckBox) d.findViewById(R.id.apaction_advanced_show)).setChecked(true);
		((CheckBox) d.findViewById(R.id.apaction_ip_static)).setChecked(true);
		type(d, R.id.advanced_network_address, "192.168.5.20");
		type(d, R.id.advanced_network_netmask, "255.255.255.0");
		type(d, R.id.advanced_network_gateway, "192.168.5.1");
		type(d, R.id.advanced_network_dns_1, "192.168.5.1");
		press(d, BUTTON_POSITIVE);

		WifiConfiguration c = saved("Neighbour");
		assertEquals("\"secret\"", c.wepKeys[0]);
		assertEquals("192.168.5.20/24", c.getStaticIpConfiguration().getIpAddress().toString());
		// Connected through ConnectorPriority (managerNewSwitching on): enabled alone, top priority.
		assertEquals(Integer.valueOf(c.networkId), shadowOf(wm).getLastEnabledNetwork().first);
		assertTrue(shadowOf(wm).getLastEnabledNetwork().second);
		assertEquals(1, c.priority);
		assertTrue(Launcher.rowText(row("Neighbour")).startsWith("Neighbour | 192.168.5.20 : 192.168.5.1 |"));
	}

	@Test
	public void savedNetworksDisconnectAndForgetAndAFailureShowsItsToast() {
		// The next add fails in the shadow, so saving the open CoffeeShop shows the failure toast.
		shadowOf(wm).setAddNetworkFailure();
		press(tap("CoffeeShop"), BUTTON_POSITIVE);
		assertEquals("Could not save network CoffeeShop", ShadowToast.getTextOfLatestToast());

		int home = saved("HomeNet").networkId;
		wm.enableNetwork(home, false); // the connected network is enabled, as on a device
		AlertDialog d = tap("HomeNet");
		assertTrue(text(d), text(d).contains("10.0.0.23"));
		// For the connected network the positive button reads Disconnect, and pressing it disables
		// the network.
		assertEquals("Disconnect", d.getButton(BUTTON_POSITIVE).getText().toString());
		press(d, BUTTON_POSITIVE);
		assertFalse(shadowOf(wm).isNetworkEnabled(home));

		// In the saved kind, OldCabin is not in the scan, so no connect button shows. Neutral
		// forgets it, removing both its configuration and its row.
		listKind(1);
		d = tap("OldCabin");
		assertTrue(text(d), text(d).startsWith("Network: OldCabin"));
		assertFalse(d.getButton(BUTTON_POSITIVE).isShown());
		press(d, BUTTON_NEUTRAL);
		assertEquals(null, saved("OldCabin"));
		assertEquals(null, row("OldCabin"));
	}

	@Test
	public void authenticationFailureDisablesNetworkAndOpensDialogOnce() {
		int home = saved("HomeNet").networkId;
		wm.enableNetwork(home, false);
		Intent failure = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
		activity.sendBroadcast(failure);
		idle();
		assertFalse(shadowOf(wm).isNetworkEnabled(home));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(text(d), text(d).startsWith("Network: HomeNet") && text(d).contains("Password"));
		press(d, BUTTON_NEGATIVE);
		activity.sendBroadcast(failure);
		idle();
		assertTrue(d == ShadowDialog.getLatestDialog() && !d.isShowing());
	}

	@Test
	public void addNetworkSavesItAndRefusesADuplicate() {
		shadowOf(activity).clickMenuItem(R.id.menu_add_network);
		idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		Spinner security = (Spinner) d.findViewById(R.id.spinner_security);
		View add = d.getButton(BUTTON_POSITIVE);
		assertFalse(add.isEnabled());
		type(d, R.id.edit_ssid, "Campus");
		assertTrue(add.isEnabled());
		security.setSelection(1);
		idle();
		assertFalse(add.isEnabled());
		security.setSelection(2);
		idle();
		assertFalse(add.isEnabled());
		security.setSelection(3);
		idle();
		type(d, R.id.edit_eap_identity, "ann");
		type(d, R.id.apaction_password, "pw");
		((CheckBox) d.findViewById(R.id.button_hidden_network)).setChecked(true);
		idle();
		// Ticking hidden network opens a warning on top, so the latest dialog is that warning, not
		// d.
		ShadowDialog.getLatestDialog().dismiss(); // the hidden-network warning
		((CheckBox) d.findViewById(R.id.apaction_advanced_show)).setChecked(true);
		((CheckBox) d.findViewById(R.id.apaction_proxy)).setChecked(true);
		type(d, R.id.advanced_proxy_server, "proxy.example");
		type(d, R.id.advanced_proxy_port, "3128");
		press(d, BUTTON_POSITIVE);

		assertEquals("Network Campus added", ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		WifiConfiguration c = saved("Campus");
		assertTrue(c.hiddenSSID && c.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP));
		assertEquals("ann", c.enterpriseConfig.getIdentity());
		assertEquals("proxy.example", c.getHttpProxy().getHost());
		listKind(1);
		// Campus is saved but not scanned, so its row only shows in the saved kind, with its proxy
		// and security.
		assertTrue(Launcher.rowText(row("Campus")).startsWith("Campus | proxy.example : 3128 | 802.1x EAP"));

		shadowOf(activity).clickMenuItem(R.id.menu_add_network);
		idle();
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		type(d, R.id.edit_ssid, "HomeNet");
		press(d, BUTTON_POSITIVE);
		assertEquals("Network HomeNet is already saved", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	private int ssidStyle(String ssid) {
		Typeface face = ((TextView) row(ssid).findViewById(R.id.wifi_ap_ssid)).getTypeface();
		// A row without a typeface reads as NORMAL.
		return face == null ? Typeface.NORMAL : face.getStyle();
	}

	private String started() {
		// Each call takes the next started activity off the shadow's queue, so every check
		// consumes the start it looks at.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void longPressMenuSetsAddressProxyPasswordAndSendsUnpaidToPremium() {
		menu("CoffeeShop", R.id.menu_advanced_description);
		assertEquals(ZBillingActivityV3.class.getName(), started());
		menu("CoffeeShop", R.id.menu_advanced_icon);
		assertEquals(ZBillingActivityV3.class.getName(), started());
		menu("CoffeeShop", R.id.menu_advanced_exclude_on);
		assertEquals(ZBillingActivityV3.class.getName(), started());
		menu("CoffeeShop", R.id.menu_advanced_change_address);
		assertEquals("Save this network first", ShadowToast.getTextOfLatestToast());
		menu("HomeNet", R.id.menu_advanced_change_password);
		assertEquals("Disconnect from HomeNet before changing its password", ShadowToast.getTextOfLatestToast());

		menu("Office5G", R.id.menu_advanced_change_address);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		type(d, R.id.advanced_network_address, "192.168.5.30");
		type(d, R.id.advanced_network_netmask, "255.255.255.0");
		type(d, R.id.advanced_network_gateway, "192.168.5.1");
		type(d, R.id.advanced_network_dns_1, "192.168.5.1");
		press(d, BUTTON_POSITIVE);
		menu("Office5G", R.id.menu_advanced_change_proxy);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		type(d, R.id.advanced_proxy_server, "proxy.example");
		type(d, R.id.advanced_proxy_port, "8080");
		press(d, BUTTON_POSITIVE);
		// Scanning rebuilds the rows, so Office5G's row shows the new address and proxy.
		scan();
		WifiConfiguration c = saved("Office5G");
		assertEquals("192.168.5.30/24", c.getStaticIpConfiguration().getIpAddress().toString());
		assertEquals(8080, c.getHttpProxy().getPort());
		assertTrue(Launcher.rowText(row("Office5G")),
				Launcher.rowText(row("Office5G")).startsWith("Office5G | 192.168.5.30 : 192.168.5.1 | proxy.example : 8080"));

		listKind(1);
		menu("OldCabin", R.id.menu_advanced_change_password);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		type(d, R.id.apaction_password, "newpass1");
		press(d, BUTTON_POSITIVE);
		assertEquals("\"newpass1\"", saved("OldCabin").preSharedKey);
	}

	@Test
	public void paidUserDescribesIconsExcludesAndIncludesNetworks() {
		BillingHelper.setPurchasedForTest(true);
		shadowOf(activity).clickMenuItem(R.id.menu_buy_premium);
		// The billing screen set up from the started intent with the flag on records the purchase.
		Robolectric.buildActivity(ZBillingActivityV3.class, shadowOf(activity).getNextStartedActivity()).setup();

		menu("CoffeeShop", R.id.menu_advanced_description);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		type(d, R.id.advanced_network_description, "Corner cafe");
		press(d, BUTTON_POSITIVE);
		assertTrue(Launcher.rowText(row("CoffeeShop")).startsWith("CoffeeShop | Corner cafe | Open"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("org.belbevio.WifiManager.UPDATE_WIDGETS_ACTION", sent.get(sent.size() - 1).getAction());

		menu("CoffeeShop", R.id.menu_advanced_icon);
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) d.findViewById(R.id.net_icon_group)).getChildAt(0)).getChildAt(2).performClick();
		press(d, BUTTON_POSITIVE);
		ImageView icon = (ImageView) row("CoffeeShop").findViewById(R.id.wifi_ap_icon);
		assertEquals(R.drawable.aptype_friends_onebit_17, shadowOf(icon.getDrawable()).getCreatedFromResId());

		menu("CoffeeShop", R.id.menu_advanced_exclude_on);
		assertEquals(null, row("CoffeeShop"));
		// The footer is the list's last child and counts the hidden networks.
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertEquals("1 network excluded, tap to show", Launcher.rowText(footer));
		footer.performClick(); // shows the excluded networks
		idle();
		assertEquals(Typeface.ITALIC, ssidStyle("CoffeeShop"));
		menu("CoffeeShop", R.id.menu_advanced_exclude_off);
		assertEquals(Typeface.NORMAL, ssidStyle("CoffeeShop"));

		// Excluded by the settings' regex as well: Include opens that setting.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		// The regex is committed while settings is open, so the RESULT_OK below makes the activity
		// reload it.
		activity.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).edit()
				.putString("managerExcludeByRegex", "^Coffee").commit();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		idle();
		menu("CoffeeShop", R.id.menu_advanced_exclude_off);
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("ShowExcludeByRegEx", false));
	}

	@Test
	public void adHocNetworkWarnsUntilDontWarnAgain() throws Exception {
		ScanResult adHoc = new ScanResult();
		adHoc.SSID = "Printer";
		adHoc.BSSID = "02:11:22:33:44:06";
		adHoc.capabilities = "[IBSS]";
		adHoc.level = -55;
		adHoc.frequency = 2437;
		List<ScanResult> results = new ArrayList<ScanResult>(wm.getScanResults());
		results.add(adHoc);
		shadowOf(wm).setScanResults(results);
		scan();
		AlertDialog d = tap("Printer");
		assertTrue(text(d), text(d).contains("ad-hoc (IBSS) network"));
		((CheckBox) d.findViewById(R.id.adhoc_disable_message_button)).setChecked(true);
		press(d, BUTTON_POSITIVE); // Close
		assertFalse(activity.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).getBoolean("managerAdHocMessage", true));
		assertTrue(tap("Printer") instanceof DlgNetworkAction);

		// Ticked, then closed with back instead of the button
		activity.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).edit().putBoolean("managerAdHocMessage", true).commit();
		// The setup is run again for a fresh activity that reads the restored preference, and
		// Printer is then put back into the reloaded scan results.
		start();
		shadowOf(wm).setScanResults(results);
		scan();
		d = tap("Printer");
		((CheckBox) d.findViewById(R.id.adhoc_disable_message_button)).setChecked(true);
		d.onBackPressed();
		idle();
		assertFalse(activity.getSharedPreferences("org.belbevio.WifiControl.Prefs", 0).getBoolean("managerAdHocMessage", true));
	}

	@Test
	public void storedAddressWithAPartThatIsNoNumberReadsAsUnset() {
		// The four ';'-separated parts are address, mask, gateway and DNS. The address part is not
		// a number, so getAddress gives null, while the mask still reads as 24 bits.
		IPAddress stored = IPAddress.fromStorageString("192.168.5.x;255.255.x.0;192.168.5.1;192.168.5.1");
		assertNull(IPAddress.getAddress(stored.address));
		assertEquals(24, stored.getMaskBits());
	}

	@Test
	public void promptsForLocationAndShowsOwnNetworksNoticeOnce() {
		Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
		shadowOf(wm).setScanResults(new ArrayList<ScanResult>());
		scan();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DlgMarshEnableLocation && d.isShowing());
		d.findViewById(R.id.alert_marsh_system_settings).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		d.dismiss();

		listKind(1);
		press(tap("OldCabin"), BUTTON_NEUTRAL);
		d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof DlgMarshOwnNetworks && d.isShowing());
		d.dismiss();
		press(tap("Office5G"), BUTTON_NEUTRAL);
		assertFalse(ShadowDialog.getLatestDialog() instanceof DlgMarshOwnNetworks);
	}
}
