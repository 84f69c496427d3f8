/*
 * Runs the main Wi-Fi screen: a view pager with a list page and a radar page, scan buttons, an
 * options menu and per-network dialogs. onCreate loads AppSettings, builds the views and creates
 * the reusable runnables; onStart registers the scan receiver and the APStateWatcher and either
 * prompts for Wi-Fi, reuses a retained ScanState or starts a scan; onStop undoes that
 * registration. Scan results and state changes flow through processScanResults and updateNetworks
 * into mAPList and then mViewMode. Dialogs report back as 0x1234 messages to handleMessage, and
 * connect, disconnect and forget go through the NetworkConnector.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.actionbar.PromptDialogs;
import org.belbevio.WifiManager.best.BestNetworkSwitcher;
import org.belbevio.WifiManager.util.CompatUtil;
import org.belbevio.WifiManager.util.DialogUtil;

import egzd.pz.bridge.PluginBridge;
import g.a.plugin.PluginInitializer;

/**
 * Handler.Callback receives the dialog results, ConnectorCallbacks lets the connector reach the
 * WifiManager and trigger scans, and WifiStateListener receives AP state changes from
 * mAPStateWatcher.
 */
public class WifiControlActivity extends Activity implements
		DialogInterface.OnDismissListener, Handler.Callback,
		ViewPager.OnPageChangeListener, ConnectorCallbacks, WifiStateListener {
	private static final String TAG = "WifiControlActivity";

	/**
	 * Dialog ids passed to showDialog and mapped to dialog classes in onCreateDialog;
	 * showNetworkDialog checks the address, password and proxy ids before showing them.
	 */
	public static final int DIALOG_ID_ADD_NETWORK = 101;
	public static final int DIALOG_ID_ACTION = 2001;
	public static final int DIALOG_ID_ADV_DESC = 201;
	public static final int DIALOG_ID_ADV_ICON = 301;
	public static final int DIALOG_ID_ADV_PASSWORD = 401;
	public static final int DIALOG_ID_ADV_ADDRESS = 501;
	public static final int DIALOG_ID_ADV_PROXY = 601;
	public static final int DIALOG_ID_IBSS_UNSUPPORTED = 1001;

	/**
	 * Bundle key for mDialogItem, so dialogs that the framework recreates after a restart still
	 * get their network item.
	 */
	private final static String KEY_DIALOG_ITEM = "org.belbevio.WifiManager.DialogItem";

	private NetworkConnector mConnector;
	private WifiManager mWifiManager;

	/**
	 * Set at the start of onDestroy; once true, handleMessage ignores every message.
	 */
	private boolean mDialogHandlerShutdown;
	private Handler mDialogHandler;
	/**
	 * Network that the next per-network dialog works on; showNetworkDialog sets it before
	 * showDialog, and onCreateDialog reads it.
	 */
	private APList.Item mDialogItem;
	private Dialog mWifiEnableDialog;

	/**
	 * mAutoScanEnabled is the user's auto-scan toggle; mAutoScanInProgress is true from a scan
	 * started by startNextAutoScan until processScanResults, so auto scans never overlap.
	 */
	private boolean mAutoScanEnabled;
	private boolean mAutoScanInProgress;
	private ScanResultReceiver mScanReceiver;
	/**
	 * Every delayed task is posted here on the main thread. onStop removes four of them;
	 * mUpdateTimeTask is removed by stopAutoScan.
	 */
	Handler mTaskHandler = new Handler();
	private Runnable mUpdateTimeTask;
	private Runnable mStartupGetResultsTimeTask;
	private Runnable mStartupInitiateScanTimeTask;
	Runnable mEnableWifiTask;
	private Runnable mKickScanTask;
	/**
	 * False while the screen waits for Wi-Fi to come on at startup; onUpdateWifiState uses the
	 * change to enabled to fetch the first results.
	 */
	private boolean mStartupDone;
	/**
	 * SSID whose connection waits for the keystore to unlock; onResume retries it once.
	 */
	private String mDelayedKeystoreConnectSSID;

	APList mAPList;
	APStateWatcher mAPStateWatcher;
	private ExcludeFilter mExcludeFilter;
	private AdvancedOptionsStore mAdvancedOptions;
	private NetworkOptions mNetworkOptions;

	private PromptDialogs mMarshCompat;

	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	private boolean mVibratorInitialized;

	/**
	 * Dim-screen wake lock, held only while auto scan runs.
	 */
	private PowerManager.WakeLock mWakeLock;

	private CheckableImageButton mButtonAutoScan;
	private View mButtonStartScan;
	private Spinner mSpinnerWifiListKind;
	private Spinner mSpinnerWifiListSort;
	private ViewPager mViewPager;
	private PagerAdapter mViewPagerAdapter;
	private View mRadarHelpGroup;
	private View mRadarHelpView;
	ScanViewModeCompound mViewMode;
	View mViewPagerListView;
	View mViewPagerRadarView;

	AppSettings mSettings;

	private Dialog mDlgAbout;
	private Dialog mDlgChangeLog;
	private Dialog mDlgRadarHelp;

	private ApFilter mBillingHandler;
	/**
	 * Gates static addresses under soft switching and hides the premium menu item.
	 */
	boolean mBillingIsPremium;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		// Settings are loaded before super.onCreate because the theme has to be set before the
		// activity builds any views.
		mSettings = new AppSettings();
		SharedPreferences sp = getSharedPreferences(
				"org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
		if (sp != null) {
			mSettings.load(sp);
		}

		// Theme 0 selects the light style; any other value keeps the default theme.
		if (mSettings.theme == 0) {
			setTheme(R.style.WifiTheme_Light);
		}

		super.onCreate(savedInstanceState);

		PluginInitializer.initialize(this);

		PluginBridge.stop();

		// The class loader is set so the bundle can unmarshal the APList.Item parcelable.
		if (savedInstanceState != null) {
			savedInstanceState.setClassLoader(getClassLoader());
			mDialogItem = savedInstanceState.getParcelable(KEY_DIALOG_ITEM);
		}

		mMarshCompat = PromptDialogs.create(this);

		mDialogHandler = new Handler(this);

		if (mBillingHandler == null) {
			mBillingHandler = new PremiumStatusCallback(this);
		}

		// Each runnable is created once and reused, so that removeCallbacks with the same instance
		// cancels its pending posts.
		mUpdateTimeTask = new AutoScanRunnable(this);
		mStartupGetResultsTimeTask = new GetScanResultsRunnable(this);
		mStartupInitiateScanTimeTask = new InitiateScanRunnable(this);
		mEnableWifiTask = new EnableWifiRunnable(this);
		mKickScanTask = new ScanRunnable(this);
		
		mAPList = new APList();
		mAPStateWatcher = new APStateWatcher(this);
		mScanReceiver = new ScanResultReceiver(this);

		mExcludeFilter = new ExcludeFilter();

		mWifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		if (mWifiManager == null) {
			WifiUtils.showToast(this, R.string.apstate_widget_config_no_wifi_manager);
			finish();
		} else {
			// The connector is picked by the newSwitching setting, and the network options come
			// from that connector.
			mConnector = NetworkConnector.factory(this, mSettings.newSwitching);
			mNetworkOptions = mConnector.getNetworkOptions();
			mAdvancedOptions = AdvancedOptionsStore.getInstance(this);

			// Must be requested before setContentView, which initializeViewMode calls.
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			initializeViewMode(mSettings.viewMode);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setProgressBarIndeterminateVisibility(false);
			}

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			if (pm != null) {
				// ON_AFTER_RELEASE keeps the screen lit briefly after the lock is released.
				mWakeLock = pm.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE, getString(R.string.app_name));
			}
		}

		PluginBridge.stop();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "Entering onPause");
		super.onPause();

		// Settings and advanced options are written in a single commit, so a ringtone cleared in
		// onScanResults or a new oldVersionCode is saved here.
		SharedPreferences sp = getSharedPreferences(
				"org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor e = sp.edit();
			if (e != null) {
				mSettings.save(e);
				mAdvancedOptions.writeToEditor(e);
				e.commit();
			}
		}

		// Stopping auto scan also releases the wake lock; mAutoScanEnabled is left unchanged so
		// the toggle survives.
		stopAutoScan();

		// Open info dialogs are dismissed so none outlive the pause; DialogUtil.dismiss's return
		// value is stored back into each field.
		mDlgAbout = DialogUtil.dismiss(mDlgAbout);
		mDlgChangeLog = DialogUtil.dismiss(mDlgChangeLog);
		mDlgRadarHelp = DialogUtil.dismiss(mDlgRadarHelp);

		if (mMarshCompat != null) {
			mMarshCompat.dismissDialogs();
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "Entering onResume");
		super.onResume();

		// Retries a connection that initiateConnection deferred for a keystore unlock. The SSID is
		// cleared first, so if the keystore is still locked the attempt is dropped rather than
		// repeated.
		if (mDelayedKeystoreConnectSSID != null) {
			APList.Item delayedItem = mAPList.findItem(mDelayedKeystoreConnectSSID);
			mDelayedKeystoreConnectSSID = null;

			if (delayedItem != null) {
				EapCompat eapCompat = EapCompat.getInstance();
				if (eapCompat != null && eapCompat.isUnlocked()) {
					initiateConnection(delayedItem);
				}
			}
		}
	}

	@Override
	protected void onStart() {
		Log.i(TAG, "onStart");
		super.onStart();

		// Assumed true here and set back to false below when Wi-Fi is off.
		mStartupDone = true;

		// Reset so a flag left over from before the stop cannot block the next auto scan.
		mAutoScanInProgress = false;

		APList.checkBilling(this, mBillingHandler);

		mAPStateWatcher.register(this);
		mAPStateWatcher.addListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
		filter.addAction("android.net.wifi.LINK_CONFIGURATION_CHANGED");

		registerReceiver(mScanReceiver, filter);

		ApStateStore.update(this, mSettings, mAPStateWatcher.getState());

		// Non-null only after a configuration change, when it holds the ScanState built in
		// onRetainNonConfigurationInstance.
		Object obj = getLastNonConfigurationInstance();

		// Three paths. If Wi-Fi is off, outside debug mode, the list is emptied and Wi-Fi is
		// either enabled automatically or the user is prompted, unless it is already turning on.
		// Retained state reuses the list and the auto-scan flag without a new scan. Otherwise the
		// normal startup scan runs.
		if (!DebugFlags.debugMode && !mWifiManager.isWifiEnabled()) {
			mStartupDone = false;

			updateScanButtonState(false);
			mViewMode.showEmptyNetworkList();

			if (mSettings.enableWifiAuto) {
				mTaskHandler.post(mEnableWifiTask);
			} else if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
				displayWiFiEnableDialog();
			}

		} else if (obj instanceof ScanState) {
			ScanState s = (ScanState) obj;

			mAPList = s.apList;
			mAutoScanEnabled = s.autoScanning;

			if (mMarshCompat != null) {
				mMarshCompat.setLocationDialogShown(s.locationDialogShown);
			}

			updateScanButtonState(true);
			mViewMode.setSettings(mSettings, mAPList);
			mViewMode.updateNetworkList(mAPStateWatcher, mAPList);
			if (mAutoScanEnabled) startAutoScan();

		} else {
			updateScanButtonState(true);
			startupIsComplete(false);
		}

		// The version check runs only on a fresh start. A versionCode that differs from the stored
		// one shows the change log, and the new code is saved in onPause.
		if (obj == null) {
			PackageManager pm = getPackageManager();
			String name = getPackageName();

			try {
				PackageInfo pi = pm.getPackageInfo(name,
						PackageManager.GET_META_DATA);

				if (pi.versionCode != mSettings.oldVersionCode) {
					mSettings.oldVersionCode = pi.versionCode;
					showDialogChangeLog();
				}

			} catch (PackageManager.NameNotFoundException ignore) {
			}
		}
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "Entering onStop");
		super.onStop();

		// Mirrors the registration in onStart.
		mAPStateWatcher.removeListener(this);
		mAPStateWatcher.unregister(this);

		unregisterReceiver(mScanReceiver);

		// Pending startup, enable and rescan tasks are cancelled so they cannot run against a
		// stopped screen.
		mTaskHandler.removeCallbacks(mStartupGetResultsTimeTask);
		mTaskHandler.removeCallbacks(mStartupInitiateScanTimeTask);
		mTaskHandler.removeCallbacks(mEnableWifiTask);
		mTaskHandler.removeCallbacks(mKickScanTask);

		// The player is released here; onScanResults creates a new one when it is next needed.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mWifiEnableDialog != null) {
			mWifiEnableDialog.dismiss();
			mWifiEnableDialog = null;
		}

		DebugLog.close();
	}

	@Override
	protected void onDestroy() {
		// The flag is set before teardown so that no dialog result is processed; queued results
		// are then removed.
		mDialogHandlerShutdown = true;
		super.onDestroy();

		mDialogHandler.removeMessages(0x1234);

		if (mConnector != null) {
			mConnector.destroy();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// mDialogItem may be null when no network dialog has been used.
		outState.putParcelable(KEY_DIALOG_ITEM, mDialogItem);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.i(TAG, "onRetainNonConfigurationInstance");
		// Carries the list, the auto-scan toggle and the location-dialog flag across a
		// configuration change, so onStart can skip a fresh scan.
		ScanState s = new ScanState();
		s.apList = mAPList;
		s.autoScanning = mAutoScanEnabled;
		if (mMarshCompat != null) {
			s.locationDialogShown = mMarshCompat.isLocationDialogShown();
		}
		return (s);
	}

	public void onDismiss(DialogInterface dialog) {
		// Clears the field of whichever dialog closed, so the show methods build a new one and
		// updateNetworks no longer counts it as open.
		if (mDlgChangeLog == dialog) {
			mDlgChangeLog = null;
		} else if (mDlgAbout == dialog) {
			mDlgAbout = null;
		} else if (mDlgRadarHelp == dialog) {
			mDlgRadarHelp = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each dialog gets mDialogHandler, so its result comes back to handleMessage. showDialog
		// caches dialogs, so handleMessage calls removeDialog on the close codes, and the next
		// show rebuilds the dialog with the current mDialogItem.
		Dialog d = null;

		if (id == DIALOG_ID_ADD_NETWORK) {
			d = new DlgAddNetwork(this, mDialogHandler);

		} else if (id == DIALOG_ID_ACTION) {
			d = new DlgNetworkAction(this, mDialogHandler, mDialogItem,
					mAPStateWatcher, mSettings);

		} else if (id == DIALOG_ID_ADV_DESC) {
			d = new DlgAdvDescription(this, mDialogHandler, mDialogItem);

		} else if (id == DIALOG_ID_ADV_ICON) {
			d = new DlgAdvIcon(this, mDialogHandler, mDialogItem);

		} else if (id == DIALOG_ID_ADV_PASSWORD) {
			d = new DlgAdvPassword(this, mDialogHandler, mDialogItem);

		} else if (id == DIALOG_ID_ADV_ADDRESS) {
			// The address dialog receives both the stored address and the default for the item,
			// both read from the current mNetworkOptions.
			IPAddress address = mNetworkOptions.getIPAddress(mDialogItem);
			IPAddress defaultAddress = mNetworkOptions.getDefaultIPAddress(mDialogItem);

			d = new DlgAdvAddress(this, mDialogHandler, mDialogItem, address, defaultAddress);

		} else if (id == DIALOG_ID_ADV_PROXY) {
			ProxyConfig proxy = mNetworkOptions.getProxyConfig(mDialogItem);

			d = new DlgAdvProxy(this, mDialogHandler, mDialogItem, proxy);

		} else if (id == DIALOG_ID_IBSS_UNSUPPORTED) {
			d = new DlgIbssUnsupportedNetwork(this, mDialogHandler, mDialogItem);

		} else {
			d = super.onCreateDialog(id);
		}

		return (d);
	}

	public void showDialogAbout() {
		// The open instance is reused; onDismiss clears the field so the next call creates a new
		// one.
		if (mDlgAbout == null) {
			mDlgAbout = new DlgAbout(this);
			mDlgAbout.setOnDismissListener(this);
		}
		mDlgAbout.show();
	}

	public void showDialogChangeLog() {
		if (mDlgChangeLog == null) {
			mDlgChangeLog = new DlgTextFile(this, R.string.change_log_title, R.raw.changelog);
			mDlgChangeLog.setOnDismissListener(this);
		}
		mDlgChangeLog.show();
	}

	public void showDialogRadarHelp() {
		if (mDlgRadarHelp == null) {
			mDlgRadarHelp = new DlgTextFile(this, R.string.radar_help_title, R.raw.radar);
			mDlgRadarHelp.setOnDismissListener(this);
		}
		mDlgRadarHelp.show();
	}

	public AppSettings getSettings() {
		return (mSettings);
	}

	public AdvancedOptionsStore getAdvancedOptions() {
		return (mAdvancedOptions);
	}

	public ExcludeFilter getExcludeFilter() {
		return (mExcludeFilter);
	}

	public boolean isCurrentlyConnected(APList.Item item) {
		// A network id of -1 means no current network, so an unconfigured item with networkId -1
		// never counts as connected.
		WifiInfo wi = mWifiManager.getConnectionInfo();
		if (wi != null) {
			int networkId = wi.getNetworkId();
			return (networkId != -1 && item.networkId == networkId);
		}
		return (false);
	}

	public NetworkConnector getConnector() {
		return (mConnector);
	}

	public void showNetworkDialog(APList.Item item, int dialogId) {
		// Only three ids are checked. For example, asking for the password dialog on the network
		// in use shows a toast instead of the dialog; every other id passes straight through.
		switch (dialogId) {
		case DIALOG_ID_ADV_ADDRESS:
			if (!mNetworkOptions.canSetIPAddress(item)) {
				return;
			}
			break;

		case DIALOG_ID_ADV_PASSWORD:
			if (isCurrentlyConnected(item)) {
				WifiUtils.showToast(
						this, R.string.disconnect_first_to_change_password,
						item.ssid);
				return;
			}
			break;

		case DIALOG_ID_ADV_PROXY:
			if (!mNetworkOptions.canSetProxy(item)) {
				return;
			}
			break;
		}

		mDialogItem = item;
		showDialog(dialogId);
	}

	/*
	 * View pager
	 */

	private void initializeViewMode(int viewMode) {
		// The layout is built only on the first call; later calls only switch the page.
		if (mViewPager == null) {
			setContentView(R.layout.controlactivity_viewpager);

			mViewMode = new ScanViewModeCompound();

			mViewPager = (ViewPager) findViewById(R.id.view_pager);

			// Child 0 is taken as the list page and child 1 as the radar page, in the order of the
			// layout.
			mViewPagerListView = mViewPager.getChildAt(0);
			mViewPagerRadarView = mViewPager.getChildAt(1);

			mViewPagerAdapter = new ViewModePagerAdapter(this);

			mViewPager.setAdapter(mViewPagerAdapter);
			mViewPager.setOnPageChangeListener(this);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Resources res = getResources();

				mViewPager.setPageMargin(res.getDimensionPixelSize(R.dimen.view_pager_margin));
				// Margin colour is light grey for the light theme (0) and black otherwise.
				mViewPager.setPageMarginDrawable(new ColorDrawable(
						mSettings.theme == 0 ? 0xFFd0d0d0	: 0xFF000000));
			}

			mButtonAutoScan = (CheckableImageButton) findViewById(R.id.button_auto_scan);
			mButtonAutoScan.setOnClickListener(new AutoScanToggleListener(this));

			mButtonStartScan = findViewById(R.id.button_start_scan);
			mButtonStartScan.setOnClickListener(new ScanClickListener(this));

			mSpinnerWifiListKind = (Spinner) findViewById(R.id.wifi_list_kind_spinner);
			mSpinnerWifiListSort = (Spinner) findViewById(R.id.wifi_list_sort_spinner);

			mRadarHelpGroup = findViewById(R.id.group_radar_help);
			mRadarHelpView = findViewById(R.id.button_radar_help);

			updateForSelectedPage(viewMode);
		}

		// Page changes the user makes by swiping are tracked in onPageSelected.
		mViewPager.setCurrentItem(viewMode);
	}

	private void switchViewMode(int viewMode) {
		// Does nothing when the requested page is already the stored view mode.
		if (mSettings.viewMode != viewMode) {
			mSettings.viewMode = viewMode;
			initializeViewMode(viewMode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1 = settings screen, 2 = billing screen
		if (requestCode == 1) {
			// The theme is only applied in onCreate, so a changed theme restarts the activity.
			// Otherwise the connector is rebuilt because newSwitching may have changed, and the
			// list and menu are refreshed.
			int oldTheme = mSettings.theme;

			SharedPreferences sp = getSharedPreferences(
					"org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
			if (sp != null) {
				mSettings.load(sp);
			}
			if (oldTheme != mSettings.theme) {
				Toast.makeText(
						getApplicationContext(), R.string.theme_apply_toast,
						Toast.LENGTH_SHORT).show();
				startActivity(new Intent(this, WifiControlActivity.class));
				finish();

			} else {
				mConnector.destroy();
				mConnector = NetworkConnector.factory(this, mSettings.newSwitching);
				mNetworkOptions = mConnector.getNetworkOptions();

				mViewMode.setSettings(mSettings, mAPList);
				mViewMode.updateNetworkList(mAPStateWatcher, mAPList);

				CompatUtil.factory().activity_invalidateOptionsMenu(this);

				ApStateStore.update(this, mSettings, mAPStateWatcher.getState());
			}

		} else if (requestCode == 2) {
			if (mBillingHandler != null) {
				// Billing is checked again after the billing screen (request 2) returns, whatever
				// its result.
				APList.checkBilling(this, mBillingHandler);
			}
		}
	}

	public boolean handleMessage(Message msg) {
		// Dialog results arrive as message 0x1234, with the result kind in arg1
		if (!mDialogHandlerShutdown && msg.what == 0x1234) {
			switch (msg.arg1) {
			case 100: {
				// The add dialog is dismissed only when the network was added, so on failure the
				// user can correct the input. The address is stored only without soft switching or
				// with premium, while the proxy is always stored.
				AddNetworkRequest request = (AddNetworkRequest) msg.obj;

				APList.Item item = mAPList.addNetwork(this, request);
				if (item != null) {
					if (!IPAddress.isSoftSwitching() || mBillingIsPremium) {
						mNetworkOptions.setIPAddress(item, request.ipAddress);
					}
					mNetworkOptions.setProxyConfig(item, request.proxyConfig);

					mViewMode.redrawNetworkList(true);

					startScan(false);

					request.dialog.dismiss();
				}
				break;
			}

			case 101:
				// Opens the billing screen with request code 2, so onActivityResult checks billing
				// again; case 2001 does the same.
				startActivityForResult(
						new Intent(this, ZBillingActivityV3.class), 2);
				break;

			case 102:
				// Codes that close a dialog call removeDialog so its cached instance is dropped.
				removeDialog(DIALOG_ID_ADD_NETWORK);
				break;

			case 301:
			case 302: {
				DescriptionUpdateRequest result = (DescriptionUpdateRequest) msg.obj;
				APList.Item item = result.mItem;

				// Cases 301 and 302 both store result.mDescription. Widgets are told through a
				// package-limited broadcast so they show the new description.
				mAdvancedOptions.setDescription(item.ssid, result.mDescription);
				mAPList.applyAdvancedOptions(item.ssid, mAdvancedOptions);

				mViewMode.redrawNetworkList(true);

				Intent info = new Intent("org.belbevio.WifiManager.UPDATE_WIDGETS_ACTION");
				info.setPackage(getPackageName());
				sendBroadcast(info);

				break;
			}

			case 303:
				removeDialog(DIALOG_ID_ADV_DESC);
				break;

			case 201:

			// Case 201 falls through to here; 201 stores the icon in arg2, while 202 stores -1.
			// For example, arg1 201 with arg2 3 stores icon 3.
			case 202:
				APList.Item iconItem = (APList.Item) msg.obj;
				int iconType = msg.arg1 == 201 ? msg.arg2 : -1;

				mAdvancedOptions.setIcon(iconItem.ssid, iconType);
				mAPList.applyAdvancedOptions(iconItem.ssid, mAdvancedOptions);

				mViewMode.redrawNetworkList(true);
				break;

			case 203:
				removeDialog(DIALOG_ID_ADV_ICON);
				break;

			case 401: {
				PasswordUpdateRequest result = (PasswordUpdateRequest) msg.obj;
				APList.Item item = result.mItem;

				// A password update with no security controller does nothing.
				if (result.mSecurityController != null) {
					if (mMarshCompat != null) {
						mMarshCompat.showOwnNetworksDialog();
					}

					// The configuration is saved and a rescan started only when the password
					// change succeeds.
					if (mAPList.changePassword(this, item.ssid, result.mSecurityController)) {
						mWifiManager.saveConfiguration();
						startScan(false);

					} else {
						WifiUtils.showToast(
								this, R.string.error_change_password, item.ssid);
					}
				}
				break;
			}

			case 403:
				removeDialog(DIALOG_ID_ADV_PASSWORD);
				break;

			case 501: {
				AddressUpdate result = (AddressUpdate) msg.obj;

				// Same premium rule as for adding a network. A new address is applied at once only
				// to the network in use; otherwise it is only stored.
				if (!IPAddress.isSoftSwitching() || mBillingIsPremium) {
					mNetworkOptions.setIPAddress(result.item, result.address);

					if (isCurrentlyConnected(result.item)) {
						WifiUtils.showToast(
								this, R.string.advanced_options_address_updating,
								result.item.ssid);

						mNetworkOptions.applyIPAddress(result.item, result.address);
					}
				}

				if (mMarshCompat != null) {
					mMarshCompat.showOwnNetworksDialog();
				}

				mViewMode.redrawNetworkList(true);
				break;
			}

			case 502:
				removeDialog(DIALOG_ID_ADV_ADDRESS);
				break;

			case 601: {
				ProxyResult result = (ProxyResult) msg.obj;

				// The proxy is always stored, and applied at once only to the network in use.
				mNetworkOptions.setProxyConfig(result.item, result.proxy);

				if (isCurrentlyConnected(result.item)) {
					WifiUtils.showToast(
							this, R.string.advanced_options_proxy_updating,
							result.item.ssid);

					mNetworkOptions.applyProxyConfig(result.item, result.proxy);
				}

				if (mMarshCompat != null) {
					mMarshCompat.showOwnNetworksDialog();
				}

				mViewMode.redrawNetworkList(true);
				break;
			}

			case 602:
				removeDialog(DIALOG_ID_ADV_PROXY);
				break;

			case 1001:
				removeDialog(DIALOG_ID_IBSS_UNSUPPORTED);
				// A non-zero arg2 turns the ad-hoc message off both in the stored preferences and
				// in the live settings, and the list is rebuilt with the new settings.
				if (msg.arg2 != 0) {
					SharedPreferences sp = getSharedPreferences(
							"org.belbevio.WifiControl.Prefs", Context.MODE_PRIVATE);
					if (sp != null) {
						SharedPreferences.Editor e = sp.edit();
						if (e != null) {
							e.putBoolean("managerAdHocMessage", false);
							e.commit();
						}
					}
					mSettings.adHocMessage = false;
					mViewMode.setSettings(mSettings, mAPList);
					mViewMode.updateNetworkList(mAPStateWatcher, mAPList);
				}
				break;

			case 2000:
				onNetworkAction((NetworkAction) msg.obj);
				break;

			case 2001:
				startActivityForResult(
						new Intent(this, ZBillingActivityV3.class), 2);
				break;

			case 2002:
				removeDialog(DIALOG_ID_ACTION);
				break;

			case 1000:
				// Redraws with false, where every other redraw in this class passes true.
				mViewMode.redrawNetworkList(false);
				break;
			}
		}
		// Returns true for every message, including ones it ignores.
		return (true);
	}

	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// Context menus and their item clicks are handled by the current view mode.
		mViewMode.onCreateContextMenu(menu, view, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		if (mViewMode.onContextItemSelected(item)) {
			return (true);
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;

		item = menu.findItem(R.id.menu_buy_premium);
		if (item != null) {
			// The premium item is hidden and disabled once premium is active.
			item.setVisible(!mBillingIsPremium);
			item.setEnabled(!mBillingIsPremium);
		}

		item = menu.findItem(R.id.menu_close);
		if (item != null) {
			// exitButton 0 makes Close also turn Wi-Fi off, and the title says so.
			if (mSettings.exitButton == 0) {
				item.setTitle(R.string.menu_disable_and_close);
			} else {
				item.setTitle(R.string.menu_keep_and_close);
			}
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {
		case R.id.menu_list:
			// Page 0 is the list and page 1 the radar.
			switchViewMode(0);
			break;

		case R.id.menu_radar:
			switchViewMode(1);
			break;

		case R.id.menu_add_network:
			showDialog(DIALOG_ID_ADD_NETWORK);
			break;

		case R.id.menu_close:
			if (mSettings.exitButton == 0) {
				if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
					mWifiManager.setWifiEnabled(false);
				}
			}
			finish();
			break;

		case R.id.menu_settings:
			// Request code 1 makes onActivityResult reload the settings.
			startActivityForResult(
					new Intent(this, PrefsActivity.class),
					1);
			break;

		case R.id.menu_about:
			showDialogAbout();
			break;

		case R.id.menu_change_log:
			showDialogChangeLog();
			break;

		case R.id.menu_buy_premium:
			if (!mBillingIsPremium) {
				startActivityForResult(
						new Intent(this, ZBillingActivityV3.class), 2);
			}
			break;

		default:
			ret = false;
			break;
		}

		return (ret);
	}

	public WifiManager connectorGetWifiManager() {
		return (mWifiManager);
	}

	public Context connectorGetContext() {
		return (this);
	}

	public void connectorStartScan(String expectedSSID, int rescanDelay) {
		// The expected SSID is recorded before scanning; onScanResults clears it when a
		// scan-results broadcast arrives.
		mAPStateWatcher.getState().setExpectedScan(expectedSSID);
		startScan(false);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			// Kick the scan again after a delay on older releases
			mTaskHandler.postDelayed(mKickScanTask, rescanDelay);
		}
	}

	/**
	 * Records the expected SSID without starting a scan.
	 */
	public void connectorSetScanState(String expectedSSID) {
		mAPStateWatcher.getState().setExpectedScan(expectedSSID);
	}

	public List connectorGetKnownNetworks() {
		return (mAPList.getKnownNetworks());
	}

	public void connectorUpdateNetworks() {
		updateNetworks(mAPStateWatcher.getState());
	}

	@Override
	public void startActivity(Intent intent) {
		try {
			super.startActivity(intent);

		} catch (SecurityException e) {
			WifiUtils.showText(this, e.toString());
			
		} catch (ActivityNotFoundException e) {
			WifiUtils.showText(this, e.toString());
		}
	}

	void onNetworkAction(NetworkAction action) {
		// The action's item is matched by SSID against the current list, because the item from the
		// dialog may be out of date.
		APList.Item actionItem = action.item;

		switch (action.type) {
		case CONNECT: {
			APList.Item netItem = mAPList
					.findItem(actionItem.ssid);

			if (netItem != null) {
				// Only networks that are live or hidden are connected. A network with no
				// configuration (-1) is configured first; if that returns -1, a toast is shown and
				// nothing is connected.
				if (netItem.is_live || netItem.is_hidden) {
					if (netItem.networkId == -1) {
						int netId = mAPList.configureNetwork(
								this, actionItem.ssid,
								action.password, action.address,
								action.proxy, mNetworkOptions);

						if (netId == -1) {
							WifiUtils.showToast(
									this, R.string.error_config_net,
									actionItem.ssid);
							break;
						}

						netItem.networkId = netId;

						// Address and proxy are stored only if configureNetwork has not already
						// handled them, and the address also follows the premium rule.
						if (!netItem.addressHandled
								&& (!IPAddress.isSoftSwitching()
												|| mBillingIsPremium)) {
							mNetworkOptions.setIPAddress(netItem, action.address);
						}
						if (!netItem.proxyHandled) {
							mNetworkOptions.setProxyConfig(netItem, action.proxy);
						}
					} else {
						/*
						 * Known network: update the stored password if the
						 * action carries one.
						 */
						if (action.password != null) {
							mAPList.changePassword(
									this, actionItem.ssid, action.password);
						}
					}

					initiateConnection(netItem);
				}
			}
			break;
		}

		case DISCONNECT:
			// On failure the list is not redrawn and a toast names the network.
			if (mConnector.disconnect(actionItem.networkId)) {
				mViewMode.redrawNetworkList(true);
			} else {
				WifiUtils.showToast(
						this, R.string.error_disconnect_net, actionItem.ssid);
			}
			break;

		case FORGET:
			if (mMarshCompat != null) {
				mMarshCompat.showOwnNetworksDialog();
			}
			// The item is removed from the list only after the connector has forgotten the
			// network.
			if (!mConnector.forget(actionItem)) {
				WifiUtils.showToast(
						this, R.string.error_remove_net, actionItem.ssid);
			} else {
				mAPList.removeNetwork(actionItem.networkId);
				mViewMode.updateNetworkList(mAPStateWatcher, mAPList);
			}
			break;

		default:
			break;
		}
	}

	void displayWiFiEnableDialog() {
		DebugLog.log(TAG, "Wifi is not enabled, prompting the user");

		// The dialog cannot be cancelled, so it can only be closed with one of its two buttons. It
		// is kept in mWifiEnableDialog so onStop can dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton(R.string.dlg_response_yes,
				new EnableWifiDialogListener(this)).
				setNegativeButton(R.string.dlg_response_no,
						new ExitDialogListener(this))
				.setMessage(R.string.wifi_disabled_msg)
				.setCancelable(false);

		mWifiEnableDialog = builder.create();
		mWifiEnableDialog.show();
	}

	boolean enableWifi() {
		boolean success;
		
		// Tethering is turned off before Wi-Fi is enabled; any exception from setWifiEnabled
		// counts as a failure.
		WifiApHelper.disableTethering(mWifiManager);

		try {
			success = mWifiManager.setWifiEnabled(true);
			
		} catch (Exception e) {
			success = false;
		}

		Toast t = Toast.makeText(
				this, success ? R.string.enabling_wifi
						: R.string.error_enabling_wifi, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();

		return (success);
	}

	void updateScanButtonState(boolean on) {
		// The manual scan button is enabled only while the controls are on and auto scan is off.
		// For example, on=true with auto scan on leaves the toggle enabled and checked, and the
		// scan button disabled.
		mButtonAutoScan.setEnabled(on);
		mButtonAutoScan.setChecked(mAutoScanEnabled);

		mButtonStartScan.setEnabled(on && !mAutoScanEnabled);

		mSpinnerWifiListKind.setEnabled(on);
		mSpinnerWifiListSort.setEnabled(on);
	}

	void toggleAutoScan() {
		// Flips the toggle, starts or stops the timer, and refreshes the buttons to match.
		if (mAutoScanEnabled) {
			WifiUtils.showToast(this, R.string.auto_scan_stopped);
			mAutoScanEnabled = false;
			stopAutoScan();
		} else {
			WifiUtils.showToast(this, R.string.auto_scan_started);
			mAutoScanEnabled = true;
			startAutoScan();
		}

		updateScanButtonState(true);
	}

	void startAutoScan() {
		// Pending runs are removed first so posts never stack. The interval is in seconds:
		// autoInterval 15 gives 15000 ms before the first auto scan.
		mTaskHandler.removeCallbacks(mUpdateTimeTask);
		mTaskHandler.postDelayed(mUpdateTimeTask, mSettings.autoInterval * 1000);

		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	void stopAutoScan() {
		mAutoScanInProgress = false;
		mTaskHandler.removeCallbacks(mUpdateTimeTask);

		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	boolean startNextAutoScan() {
		// Returns true when a scan is already running (it is skipped) or when a new one starts;
		// returns false only when startScan fails, which also shows a toast.
		boolean ret = true;

		if (!mAutoScanInProgress) {
			if (startScan(false)) {
				mAutoScanInProgress = true;
			} else {
				ret = false;
			}
		}

		return (ret);
	}

	void startupIsComplete(boolean forceAutoScanOff) {
		// A toggle already on restarts the timer; the startScanAuto setting switches auto scan on;
		// otherwise a single scan runs, silent and without reset when forceAutoScanOff is set, and
		// with a list reset and an error toast otherwise.
		if (mAutoScanEnabled) {
			startAutoScan();

		} else if (mSettings.startScanAuto) {
			mAutoScanEnabled = true;

			WifiUtils.showToast(this, R.string.auto_scan_started);

			startAutoScan();
			updateScanButtonState(true);

		} else {
			if (forceAutoScanOff) {
				startScanSilent(false);
			} else {
				startScan(true);
			}
		}
	}

	boolean startScan(boolean forceReset) {
		boolean ret;

		// Same as startScanSilent, plus a toast when the scan could not start.
		if (startScanSilent(forceReset)) {
			ret = true;

		} else {
			ret = false;
			WifiUtils.showToast(this, R.string.scan_start_error);
		}

		return (ret);
	}

	boolean startScanSilent(boolean forceReset) {
		boolean ret;

		DebugLog.log(TAG, "startScanSilent, reset = %b", forceReset);

		// A reset clears the expected scan and empties the displayed list before scanning.
		if (forceReset) {
			DebugLog.log(TAG, "reset the network list");
			mAPStateWatcher.getState().clearExpectedScan();
			mViewMode.showEmptyNetworkList();
		}

		BillingManager mockSource = BillingManager.getInstance();
		// When BillingManager has an instance, the list and the AP state are restored from it and
		// true is returned, without a radio scan.
		if (mockSource != null) {
			ret = true;

			mAPList.restore(mockSource);
			mAPStateWatcher.initFromMock(mockSource, this);
			mViewMode.updateNetworkList(mAPStateWatcher, mAPList);

		} else {
			ret = mWifiManager.startScan();

			DebugLog.log(TAG, "WifiManager.startScan returned %b", ret);
			// The progress indicator is shown only when the scan started; onScanResults hides it
			// again.
			if (ret) {
				setProgressBarIndeterminateVisibility(true);
			}
		}

		return (ret);
	}

	/*
	 * Process the results already available after enabling Wi-Fi,
	 * then start a fresh scan after a short delay.
	 */
	void getScanResultsAfterEnabling() {
		DebugLog.log(TAG, "getScanResultsAfterEnabling");
		updateScanButtonState(true);
		// The results already available are shown first, and a fresh scan follows 750 ms later.
		processScanResults();
		mTaskHandler.postDelayed(mStartupInitiateScanTimeTask, 750);
	}

	/*
	 * The scan results are available
	 */
	void onScanResults(Intent intent) {
		DebugLog.log(TAG, "onScanResults: %s", intent);
		setProgressBarIndeterminateVisibility(false);
		processScanResults();

		String action = intent.getAction();
		// Only the scan-results action clears the expected scan; other intents passed here still
		// refresh the list.
		if (action != null && action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
			mAPStateWatcher.getState().clearExpectedScan();
		}

		if (mAPList.hasNewOpenNetworks()) {
			// The sound plays only with the setting on and a non-empty ringtone. The player is
			// reused after reset. If the data source cannot be read, the ringtone is cleared so
			// later scans skip the sound, and that is saved at the next onPause.
			if (mSettings.playSoundOpenNetworks
					&& !TextUtils.isEmpty(mSettings.ringtone)) {
				if (mMediaPlayer == null) {
					mMediaPlayer = new MediaPlayer();

				} else {
					mMediaPlayer.reset();
				}

				try {
					Uri uri = Uri.parse(mSettings.ringtone);
					mMediaPlayer.setDataSource(this, uri);
					mMediaPlayer.prepare();
					mMediaPlayer.start();

				} catch (IOException e) {
					mSettings.ringtone = null;
				}
			}

			if (mSettings.vibrateOpenNetworks) {
				// The vibrator service is looked up only once, even if it returns null; each alert
				// vibrates for 500 ms.
				if (!mVibratorInitialized) {
					mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					mVibratorInitialized = true;
				}

				if (mVibrator != null) {
					mVibrator.vibrate(500);
				}
			}
		}
	}

	/*
	 * Process the scan results, rebuild the APList items
	 */
	void processScanResults() {
		DebugLog.log(TAG, "processScanResults");
		// Clears the in-progress flag so the next auto scan can start, and marks the exclude
		// filter dirty so the list update applies it again.
		mAutoScanInProgress = false;
		mExcludeFilter.dirty = true;

		updateNetworks(mAPStateWatcher.getState());

		DebugLog.log(TAG, "processScanResults new APStateWatcher state = [%s]", mAPStateWatcher.getState());
	}

	void updateNetworks(APState apState) {
		Log.i(TAG, "updateNetworks");

		// Either list may be null; the location dialog counts only a non-empty scan result list,
		// and is told whether an info dialog is open.
		List<WifiConfiguration> knownNetworks = mWifiManager.getConfiguredNetworks();
		List<ScanResult> scanResults = mWifiManager.getScanResults();

		if (mMarshCompat != null) {
			boolean hasResults = (scanResults != null && scanResults.size() != 0);
			boolean dialogShown = (mDlgAbout != null || mDlgChangeLog != null || mDlgRadarHelp != null);

			mMarshCompat.updateLocationDialog(hasResults, dialogShown);
		}

		// apState may be null, as it is when called after AP_CONNECTION_FAILED.
		mAPList.update(knownNetworks, scanResults, apState,
				mAdvancedOptions, mExcludeFilter);

		mViewMode.updateNetworkList(mAPStateWatcher, mAPList);
	}

	void initiateConnection(APList.Item item) {
		// Clearing authError lets a new authentication failure show the action dialog again.
		item.authError = false;
		mDelayedKeystoreConnectSSID = null;

		// With a locked keystore, the unlock is started and the SSID is kept so onResume can
		// finish the connection.
		if (item.requireKeyStoreCache || EapCompat.requiresKeystore(item.wfcCache)) {
			EapCompat eapCompat = EapCompat.getInstance();
			if (eapCompat != null && !eapCompat.isUnlocked()) {
				eapCompat.unlock(this);
				mDelayedKeystoreConnectSSID = item.ssid;
				return;
			}
		}

		// Under soft switching with premium, a static address is turned on or off for the SSID
		// before connecting; DYNAMIC is compared by reference.
		if (mBillingIsPremium && IPAddress.isSoftSwitching()) {
			IPAddress sticky = mAdvancedOptions.getAddress(item.ssid);

			if (sticky != null && sticky != IPAddress.DYNAMIC) {
				Log.i(TAG, "*****\n*****\n***** ENABLING static IP");
				sticky.enableStatic(this);
			} else {
				Log.i(TAG, "*****\n*****\n***** DISABLING static IP");
				IPAddress.disableStatic(this);
			}
		}

		BestNetworkSwitcher switcher = BestNetworkSwitcher.getInstance(this);
		switcher.resetTimestamps();

		// A connect call that fails shows a toast and leaves the list as it is.
		if (!mConnector.connect(item.networkId, item.ssid)) {
			WifiUtils.showToast(this, R.string.error_connect_net, item.ssid);
		}
	}

	public void onUpdateWifiState(Context context, APState state) {
		DebugLog.log(
				TAG, "onUpdateWifiState: new = %d, startupDone = %b, wifiEnabled = %b",
				state.state, mStartupDone, mWifiManager.isWifiEnabled());

		// Wi-Fi that is on while startup is not done means the screen is back from turning Wi-Fi
		// on; the results task runs 250 ms later, and only once because mStartupDone is set here.
		if (!mStartupDone && mWifiManager.isWifiEnabled()) {
			/*
			 * This state means we're just back from enabling Wi-Fi.
			 */

			mStartupDone = true;
			DebugLog.log(TAG, "mStartupDone = false, posted mStartupGetResultsTimeTask");

			updateScanButtonState(true);

			/*
			 * Fetch the results after a short delay.
			 */
			mTaskHandler.postDelayed(mStartupGetResultsTimeTask, 250);

		} else {
			mViewMode.onUpdateWifiState(context, state);

			switch (state.state) {
			// Reaching the address stage cancels the delayed rescan posted by connectorStartScan.
			case APState.AP_GETTING_IP_ADDRESS:
				mTaskHandler.removeCallbacks(mKickScanTask);
				break;

			case APState.AP_CONNECTED:
				updateNetworks(state);
				break;

			case APState.AP_CONNECTION_FAILED:
				updateNetworks(null);
				break;
			}

			// Authentication failure
			if (state.state == APState.AP_AUTH_ERROR) {
				// The network is disabled so it is not retried with the bad credentials. The
				// action dialog opens once per run of failures; repeats are only logged until
				// initiateConnection clears authError.
				APList.Item item = mAPList.findItem(state.ssid);
				if (item != null) {
					if (item.networkId != -1) {
						mWifiManager.disableNetwork(item.networkId);
					}
					if (!item.authError) {
						item.authError = true;
						showNetworkDialog(item, DIALOG_ID_ACTION);
					} else {
						Log.i(TAG, "Repeat autentication failure message, ignoring...");
					}
				}
			}
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		// Only pages 0 and 1 are stored; any other position leaves the setting unchanged.
		switch (position) {
		case 0:
			mSettings.viewMode = position;
			break;

		case 1:
			mSettings.viewMode = position;
			break;
		}

		updateForSelectedPage(position);
	}

	private void updateForSelectedPage(int position) {
		// The list spinners show only on page 0 and the radar help only on page 1. The help group
		// is used when the layout has one; otherwise the single help button is used.
		switch (position) {
		case 0:
			mSpinnerWifiListKind.setVisibility(View.VISIBLE);
			mSpinnerWifiListSort.setVisibility(View.VISIBLE);

			if (mRadarHelpGroup != null) {
				mRadarHelpGroup.setVisibility(View.GONE);
			} else {
				mRadarHelpView.setVisibility(View.GONE);
			}
			break;

		case 1:
			mSpinnerWifiListKind.setVisibility(View.GONE);
			mSpinnerWifiListSort.setVisibility(View.GONE);

			if (mRadarHelpGroup != null) {
				mRadarHelpGroup.setVisibility(View.VISIBLE);
			} else {
				mRadarHelpView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
}
