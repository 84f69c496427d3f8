/*
 * Holds the app's user settings as package-visible fields with defaults and maps them to and from
 * preference keys. load reads every persisted field, including an exclusion pattern compiled from
 * its stored text. save writes back only the list, signal, interval, view, sound, version, theme
 * and channel-range fields. cycleSignalType steps the signal display mode.
 */
package org.belbevio.WifiManager;

import android.content.SharedPreferences;

import java.util.regex.Pattern;

public class AppSettings {
	/**
	 * null stands for no ringtone chosen; it is both the field default and the fallback in load.
	 */
	public static final String noRingtone = null;
	
    /**
     * The defaults here match the fallbacks in load, except newSwitching, which is false here but
     * true on load. listFilter and channelLimit are never loaded or saved.
     */
    int listKind = 0;
    int listSort = 0;
    int signalType = 0;
    int autoInterval = 5;
    int listFilter = 1;
    int channelLimit = 13;
    
    int viewMode = 0;
    boolean playSoundOpenNetworks = false;
    String ringtone = noRingtone;
    boolean vibrateOpenNetworks = false;
    int oldVersionCode =-1;
    int theme = 0;
    int channelRangeTwoFour = 12;
    int channelRangeFive = 0;
    boolean assumeHiddenLive = true;
    boolean adHocMessage = true;
    boolean notificationIcon = false;
    boolean notificationState = true;
    boolean notificationMinPriority = false;
    boolean enableWifiAuto = false;
    boolean autoIpSwitching = false;
    boolean radarDbm = false;
    
    Pattern excludeRegex = null;
    
    boolean startScanAuto;
    boolean newSwitching;
    int exitButton;

    public void load(SharedPreferences prefs) {
    	listKind = prefs.getInt("ListKind", 0);
    	listSort = prefs.getInt("ListSort", 0);
    	signalType = prefs.getInt("managerSignalTypeNew", 0);
    	autoInterval = prefs.getInt("managerAutoIntervalNew", 5);
    	viewMode = prefs.getInt("ViewMode", 0);
    	playSoundOpenNetworks = prefs.getBoolean("managerPlaySoundOpenNetworksOnOff", false);
    	ringtone = prefs.getString("managerPlaySoundOpenNetworksRingtone", noRingtone);
    	vibrateOpenNetworks = prefs.getBoolean("managerVibrateOpenNetworksOnOff", false);
    	oldVersionCode = prefs.getInt("OldVersionCode", -1);
    	theme = prefs.getInt("managerThemeNew", 0);
    	channelRangeTwoFour = prefs.getInt("managerChannelRangeTwoFour", 12);
        channelRangeFive = prefs.getInt("managerChannelRangeFive", 0);
    	assumeHiddenLive = prefs.getBoolean("managerAssumeHiddenLive", true);
    	adHocMessage = prefs.getBoolean("managerAdHocMessage", true);
    	notificationIcon = prefs.getBoolean("managerNotificationIcon", false);
    	notificationState = prefs.getBoolean("managerNotificationState", true);
    	notificationMinPriority = prefs.getBoolean("managerNotificationMinPriority", false);
    	enableWifiAuto = prefs.getBoolean("managerEnableWiFiAuto", false);
    	startScanAuto = prefs.getBoolean("managerStartScanAuto", false);
        autoIpSwitching = prefs.getBoolean("managerAutoIpSwitching", false);
        radarDbm = prefs.getBoolean("managerRadarDbm", false);

        newSwitching = prefs.getBoolean("managerNewSwitching", true);
        exitButton = prefs.getInt("managerExitButton", 0);
        
        // A missing key passes null to ExcludeByRegexPreference.compilePattern.
        String excludeText = prefs.getString("managerExcludeByRegex", null);
        excludeRegex = ExcludeByRegexPreference.compilePattern(excludeText);
    }
    
    public void save(SharedPreferences.Editor editor) {
    	editor.putInt("ListKind", listKind);
    	editor.putInt("ListSort", listSort);
    	editor.putInt("managerSignalTypeNew", signalType);
    	editor.putInt("managerAutoIntervalNew", autoInterval);
    	editor.putInt("ViewMode", viewMode);
    	editor.putBoolean("managerPlaySoundOpenNetworksOnOff", playSoundOpenNetworks);
    	editor.putString("managerPlaySoundOpenNetworksRingtone", ringtone);
    	editor.putBoolean("managerVibrateOpenNetworksOnOff", vibrateOpenNetworks);
    	// -1 marks the version code as unset, so the key is written only once a version code is
    	// known; otherwise any stored value is left alone.
    	if (oldVersionCode != -1) {
    		editor.putInt("OldVersionCode", oldVersionCode);
    	}
    	editor.putInt("managerThemeNew", theme);
    	editor.putInt("managerChannelRangeTwoFour", channelRangeTwoFour);
    	editor.putInt("managerChannelRangeFive", channelRangeFive);
    }
    
    /**
     * Cycles through the three modes in the order 0, 2, 1, 0; for example, 0 becomes 2 and 2
     * becomes 1. Any other value is left unchanged.
     */
    public void cycleSignalType() {
        switch (signalType) {
        case 0:
            signalType = 2;
            break;
        case 1:
            signalType = 0;
            break;
        case 2:
            signalType = 1;
            break;
        }
    }
    	
}
