package org.belbevio.WifiManager;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import nweo.enis.fxmd.R;

/**
 * Background handler thread that performs wifi / tether toggles and updates
 * the wifi, AP state and tether widgets. All work items are serialized on
 * this single thread; toasts are posted back to the main thread.
 */
public class WifiWidgetUpdateThread extends HandlerThread {
    private static final String TAG = "WidgetUpdateThread";

    static final int MSG_TOGGLE_WIFI = 0;
    static final int MSG_TOGGLE_TETHER = 1;
    static final int MSG_DISABLE_WIFI = 6;
    static final int MSG_ENABLE_WIFI = 5;
    static final int MSG_UPDATE_RSSI = 10;
    static final int MSG_UPDATE_WIFI = 21;
    static final int MSG_UPDATE_AP_STATE = 22;
    static final int MSG_UPDATE_TETHER = 23;
    static final int MSG_UPDATE_TETHER_STATE = 24;
    static final int MSG_UPDATE_AP_STATE_BROADCAST = 40;
    static final int MSG_TOAST = 22136;
    static final int MSG_IP_ADDRESS = 22137;

    /**
     * Created once under the class lock in enqueueMessage and never cleared.
     */
    static WifiWidgetUpdateThread instance;
    private static Handler workerHandler;
    private static Handler mainHandler;

    /**
     * When set, the next RSSI update re-enables the configured networks that are not enabled
     */
    private static boolean reenableNetworks = false;
    /**
     * Holds the application context, so the thread does not keep a caller's activity or service
     * alive.
     */
    private Context context;

    /**
     * Posts a thread command for toggling the wifi
     */
    public static void toggleWifi(Context context) {
        enqueueMessage(context, MSG_TOGGLE_WIFI, null);
    }

    /**
     * Posts a thread command for toggling the tether mode
     */
    public static void toggleTether(Context context) {
        enqueueMessage(context, MSG_TOGGLE_TETHER, null);
    }

    public static void enableWifi(Context context) {
        enqueueMessage(context, MSG_ENABLE_WIFI, null);
    }

    public static void disableWifi(Context context) {
        enqueueMessage(context, MSG_DISABLE_WIFI, null);
    }

    /**
     * Posts a request to refresh and save the current AP state
     */
    public static void updateAllWidgets(Context context) {
        enqueueMessage(context, MSG_UPDATE_AP_STATE_BROADCAST, null);
    }

    /**
     * Posts a work item to the update thread, using the work item's message id
     */
    public static void enqueueWorkItem(Context context, WidgetWorkItem workItem) {
        enqueueMessage(context, workItem.what, workItem);
    }

    /**
     * On the next widget update, re-enable the configured networks that are not enabled.
     */
    public static void requestReenableNetworks() {
        synchronized (WifiWidgetUpdateThread.class) {
            reenableNetworks = true;
        }
    }

    /**
     * Lazily starts the singleton update thread and its handlers, then posts
     * the message to the worker handler.
     */
    private static void enqueueMessage(Context context, int what, WidgetWorkItem workItem) {
        // The thread and both handlers are created under the class lock so concurrent callers get
        // a single thread.
        synchronized (WifiWidgetUpdateThread.class) {

            if (instance == null) {
                instance = new WifiWidgetUpdateThread(context);
                instance.start();

                // getLooper blocks until the started thread has prepared its looper, so the worker
                // handler cannot be built on a null looper.
                Looper looper = instance.getLooper();
                workerHandler = new Handler(looper, new WorkItemCallback());

                mainHandler = new Handler(Looper.getMainLooper(), new ToastMessageCallback());
            }
        }

        DebugLog.log(TAG, "enqueueWorkItem: %s", workItem);

        // Only the most recent RSSI / tether state update needs to be processed
        if (what == MSG_UPDATE_RSSI
                || what == MSG_UPDATE_TETHER_STATE) {
            // Dropping the queued messages of the same kind means a burst of broadcasts results in
            // one update using the newest value.
            workerHandler.removeMessages(what);
        }

        Message msg = workerHandler.obtainMessage(what, workItem);
        workerHandler.sendMessage(msg);
    }

    /**
     * Runs on the update thread only; the message id picks the action, and workItem may be null
     * for the toggle, enable, disable and broadcast messages.
     */
    void handleWorkItem(int what, WidgetWorkItem workItem) {
        DebugLog.log(TAG, "handleMessage: what = %d, workItem = %s", what, workItem);

        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (what == MSG_TOGGLE_WIFI) {
            String error = null;
            switch (manager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                    try {
                        // Tethering is turned off before wifi is enabled.
                        WifiApHelper.disableTethering(manager);

                        if (!manager.setWifiEnabled(true)) {
                            error = context.getString(R.string.error_enabling_wifi);
                        }
                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                    break;
                // Transitional states such as enabling or disabling are ignored, so a toggle in
                // mid-transition does nothing.
                case WifiManager.WIFI_STATE_ENABLED:
                    try {
                        if (!manager.setWifiEnabled(false)) {
                            error = context.getString(R.string.error_disabling_wifi);
                        }
                    } catch (Exception ex) {
                        error = ex.getMessage();
                    }
                    break;
                default:
                    break;
            }
            if (error != null) {
                postToast(error);
            }
        } else if (what == MSG_ENABLE_WIFI) {
            // Enable and disable are idempotent: nothing happens if wifi is already in, or moving
            // to, the requested state.
            switch (manager.getWifiState()) {
                case WifiManager.WIFI_STATE_ENABLED:
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                default:
                    manager.setWifiEnabled(true);
            }
        } else if (what == MSG_DISABLE_WIFI) {
            switch (manager.getWifiState()) {
                case WifiManager.WIFI_STATE_DISABLED:
                case WifiManager.WIFI_STATE_DISABLING:
                    break;
                default:
                    manager.setWifiEnabled(false);
            }
        } else if (what == MSG_TOGGLE_TETHER) {
            int state = WifiApHelper.toggleTethering(context);

            // Only the results 4 and 2 are acted on; other results are left for later broadcasts
            // to report.
            switch (state) {
                case 4:
                    postToast(context.getString(R.string.tether_toggle_error));
                    break;
                case 2:
                    WidgetUpdateSender.sendTetherStateUpdate(context, state);
                    break;
            }

        } else if (what == MSG_UPDATE_RSSI) {
            int rssi = workItem.rssi;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // The state is queried once and passed down, so every widget kind shows the same
            // snapshot.
            APState state = APState.getCurrent(context, manager, rssi);

            ApStateStore.save(context, state);

            // Each call returns the state it used, so a state fetched lazily by one group is
            // reused by the next.
            state = updateWifiWidgets(manager, new WidgetPrefs1x1(),
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidget_1x1.class)),
                    appWidgetManager,
                    state, rssi);

            state = updateWifiWidgets(manager, new WidgetPrefs2x1(),
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidget_2x1.class)),
                    appWidgetManager,
                    state, rssi);

            state = updateWifiWidgets(manager, new WidgetPrefs3x1(),
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidget_3x1.class)),
                    appWidgetManager,
                    state, rssi);

            state = updateWifiWidgets(manager, new WidgetPrefs4x1(),
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, WifiWidget_4x1.class)),
                    appWidgetManager,
                    state, rssi);

            state = updateApStateWidgets(manager, new WidgetConfigStore(),
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, ApStateWidget.class)),
                    appWidgetManager, state, rssi);

            if (IPAddress.isSoftSwitching()) {
                final int prevAPState = state.state;

                // Switch to the address configured for this SSID, if automatic switching is on
                if (state.ssid != null) {
                    SharedPreferences prefs = context.getSharedPreferences("org.belbevio.WifiControl.Prefs",
                            Context.MODE_PRIVATE);
                    if (prefs != null) {
                        boolean autoSwitching = prefs.getBoolean("managerAutoIpSwitching", false);
                        boolean autoSwitchingEarly = prefs.getBoolean("managerAutoIpSwitchingEarly", false);
                        // Premium is checked last, only after the preference and state conditions
                        // already pass.
                        if (autoSwitching && (prevAPState == 15 || autoSwitchingEarly && prevAPState == 14)
                                && APList.checkBilling(context, (ApFilter) null)) {
                            IPAddress address = AdvancedOptionsStore.getInstance(context).getAddress(state.ssid);
                            IPAddress currentAddress = IPAddress.getCurrentFromSettings(context, true);
                            // Only acts when a different address is stored for this SSID; the
                            // reconnect applies the new setting.
                            if (address != null && !address.equals(currentAddress)) {
                                if (address != null && address != IPAddress.DYNAMIC) {
                                    address.enableStatic(context);
                                } else {
                                    IPAddress.disableStatic(context);
                                }
                                manager.reconnect();
                                postIpAddressMessage(address);
                            }
                        }
                    }
                }

                if (state.state == APState.AP_CONNECTED || state.state == APState.AP_CONNECTION_FAILED) {
                    boolean reenable;
                    // The flag is read and cleared together under the lock, so a request is
                    // handled exactly once.
                    synchronized (WifiWidgetUpdateThread.class) {
                        reenable = reenableNetworks;
                        reenableNetworks = false;
                    }
                    if (reenable) {
                        List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();
                        if (configuredNetworks != null) {
                            for (WifiConfiguration configuration : configuredNetworks) {
                                // Only networks with a real id that are not already enabled are
                                // touched; passing false leaves the others enabled.
                                if (configuration.networkId != -1
                                        && configuration.status != WifiConfiguration.Status.ENABLED) {
                                    manager.enableNetwork(configuration.networkId, false);
                                }
                            }
                        }
                    }
                }
            }

        } else if (what == MSG_UPDATE_WIFI) {
            int rssi = workItem.rssi;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            // State is null here, so it is queried only if at least one widget loads its prefs.
            updateWifiWidgets(manager, WidgetPrefs.forType(workItem.kind),
                    workItem.widgetIds,
                    appWidgetManager,
                    null, rssi);

        } else if (what == MSG_UPDATE_AP_STATE) {
            int rssi = workItem.rssi;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

            updateApStateWidgets(manager, new WidgetConfigStore(), workItem.widgetIds,
                    appWidgetManager, null, rssi);

        } else if (what == MSG_UPDATE_TETHER
                || what == MSG_UPDATE_TETHER_STATE) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds;

            // MSG_UPDATE_TETHER updates the given widgets; a state change updates every tether
            // widget.
            if (what == MSG_UPDATE_TETHER) {
                appWidgetIds = workItem.widgetIds;
            } else {
                appWidgetIds = appWidgetManager.getAppWidgetIds(
                        new ComponentName(context, WifiTetherWidget.class)
                );
            }

            updateTetherWidgets(manager, new TetherWidgetPrefs(), appWidgetIds,
                    appWidgetManager, workItem.tetherState);

        } else if (what == MSG_UPDATE_AP_STATE_BROADCAST) {
            APState state = APState.getCurrent(context, manager, 0);

            ApStateStore.save(context, state);
        }

        // Stop the service that delivered this work item
        if (workItem != null && workItem.service != null && workItem.startId > 0) {
            DebugLog.log(TAG, "Calling stopSelf for %s", workItem.startId);
            workItem.service.stopSelf(workItem.startId);
        }

        DebugLog.log(TAG, "handleMessage done");
    }

    /**
     * Run all the registered updates for a particular type of widget
     *
     * @param manager                   The WiFi manager for the WiFi settings
     * @param prefs                     The configuration loader
     * @param widgetIds                 The IDs of the widgets in this category
     * @param appWidgetManager          The app widget manager for the updates
     * @param apState                   The current AP state, or null to query it when needed
     * @param rssi                      Incoming RSSI information
     * @return the AP state used for the updates, or the passed one if none were done
     */
    private APState updateWifiWidgets(WifiManager manager, WidgetPrefs prefs,
                                      int[] widgetIds, AppWidgetManager appWidgetManager,
                                      APState apState, int rssi) {

        // Null or empty ids do nothing and return the passed state unchanged.
        if (prefs != null && widgetIds != null && widgetIds.length != 0) {
            DebugLog.log(TAG, "runWifiWidgetUpdates for %s, state = %s, ids = %s",
                    prefs, apState, Arrays.toString(widgetIds)
            );

            for (int widgetId : widgetIds) {
                if (prefs.loadPrefs(context, widgetId)) {
                    // The state is queried at most once, and only when a widget actually needs it.
                    if (apState == null) {
                        apState = APState.getCurrent(context, manager, rssi);
                    }

                    RemoteViews rv = TetherWidgetProvider.buildRemoteViews(context, prefs, apState);
                    appWidgetManager.updateAppWidget(widgetId, rv);

                    DebugLog.log(TAG, "runWifiWidgetUpdates, updated widget %d", widgetId);
                } else {
                    DebugLog.log(TAG, "runWifiWidgetUpdates, failed to load prefs for %d", widgetId);
                }
            }
        }

        return apState;
    }

    /**
     * Run all the registered updates for an APState widget
     *
     * @param manager                   The WiFi manager for the WiFi settings
     * @param configStore               The configuration loader
     * @param widgetIds                 The IDs of the widgets in this category
     * @param appWidgetManager          The app widget manager for the updates
     * @param apState                   The current AP state, or null to query it when needed
     * @param rssi                      Incoming RSSI information
     * @return the AP state used for the updates, or the passed one if none were done
     */
    private APState updateApStateWidgets(WifiManager manager,
                                         WidgetConfigStore configStore,
                                         int[] widgetIds,
                                         AppWidgetManager appWidgetManager,
                                         APState apState, int rssi) {

        // Unlike updateWifiWidgets, an empty id array is fine here; the loop simply does not run.
        if (configStore != null && widgetIds != null) {
            for (int widgetId : widgetIds) {
                if (configStore.load(context, widgetId)) {
                    if (apState == null) {
                        apState = APState.getCurrent(context, manager, rssi);
                    }

                    RemoteViews rv = ApStateWidget.createWidgetViews(context, configStore, apState);
                    appWidgetManager.updateAppWidget(widgetId, rv);
                }
            }
        }

        return apState;
    }

    /**
     * Run all the registered updates for the tether widgets
     *
     * @param manager                   The WiFi manager for the WiFi settings
     * @param widgetPrefs               The configuration loader
     * @param widgetIds                 The IDs of the widgets in this category
     * @param appWidgetManager          The app widget manager for the updates
     * @param tetherState               The tether state received from a tether state change broadcast, or -1 if we should query it
     */
    private void updateTetherWidgets(WifiManager manager,
                                     TetherWidgetPrefs widgetPrefs,
                                     int[] widgetIds,
                                     AppWidgetManager appWidgetManager,
                                     int tetherState) {

        if (widgetPrefs != null && widgetIds != null) {
            for (int widgetId : widgetIds) {
                if (widgetPrefs.loadWidget(context, widgetId)) {
                    // The state is queried at most once, on the first widget whose prefs load;
                    // later widgets reuse it.
                    if (tetherState == -1) {
                        tetherState = WifiApHelper.getApState(manager);
                    }

                    RemoteViews rv = WifiTetherWidget.buildViews(context, widgetPrefs, tetherState);
                    appWidgetManager.updateAppWidget(widgetId, rv);
                }
            }
        }
    }

    /**
     * Post a request to display a Toast message
     */
    private void postToast(String msg) {
        // Toasts must be shown on the main thread, so the message goes to the main-looper handler.
        Message m = mainHandler.obtainMessage(MSG_TOAST, msg);
        mainHandler.sendMessage(m);
    }

    /**
     * This is the reply code that receives the posted message and
     * executes the toast.
     */
    void showToast(String msg) {
        // Called on the main thread through ToastMessageCallback.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Post a request to display a "switched address" Toast message
     */
    private void postIpAddressMessage(IPAddress addr) {
        Message m = mainHandler.obtainMessage(MSG_IP_ADDRESS, addr);
        mainHandler.sendMessage(m);
    }

    /**
     * This is the reply code that receives the posted message and
     * executes the toast for a switched address
     */
    void showSwitchToast(IPAddress addr) {
        String msg = context.getString(R.string.apstate_widget_swtich_toast_msg).concat("\n\n");

        // DYNAMIC is compared by reference.
        if (addr == IPAddress.DYNAMIC) {
            msg = msg.concat(context.getString(R.string.apstate_widget_swtich_toast_dhcp));
        } else {
            msg = msg.concat(addr.toDisplayString());
        }

        WifiUtils.showFormattedToast(context, msg);
    }

    /**
     * Private: only enqueueMessage creates the singleton.
     */
    private WifiWidgetUpdateThread(Context _context) {
        super("Wifi Widget Updater");
        context = _context.getApplicationContext();
    }
}
