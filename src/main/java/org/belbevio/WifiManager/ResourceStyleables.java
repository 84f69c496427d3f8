package org.belbevio.WifiManager;

/**
 * Indexes into the styleable arrays below, each giving an attribute's position in its array.
 */
public final class ResourceStyleables {
	// aapt resource value: 0x7f010000
	public static final int ListPreference_entryList = 0;
	// aapt resource value: 0x7f010001
	public static final int ListPreference_valueList = 1;
	// aapt resource value: 0x7f010002
	public static final int NetIconButton_is_checked = 0;
	// aapt resource value: 0x7f010003
	public static final int NetIconButton_personality = 1;
	// aapt resource value: 0x7f010004
	public static final int SimpleViewPagerIndicator_pagerIndicatorTextStyle = 1;
	// aapt resource value: 0x7f010005
	public static final int SimpleViewPagerIndicator_pagerIndicatorColor = 2;
	// aapt resource value: 0x7f010006
	public static final int SimpleViewPagerIndicator_pagerIndicatorBackground = 3;
	// aapt resource value: 0x7f010007
	public static final int WifiTheme_radar_text = 0;
	// aapt resource value: 0x7f010008
	public static final int WifiTheme_radar_alpha = 1;
	// aapt resource value: 0x7f010009
	public static final int WifiTheme_radar_blobs = 2;
	// aapt resource value: 0x7f01000a
	public static final int WifiTheme_ic_menu_sort_by_size = 3;
	// aapt resource value: 0x7f01000b
	public static final int WifiTheme_ic_menu_compass = 4;
	// aapt resource value: 0x7f01000c
	public static final int WifiTheme_ic_menu_add = 5;
	// aapt resource value: 0x7f01000d
	public static final int WifiTheme_ic_menu_close_clear_cancel = 6;
	// aapt resource value: 0x7f01000e
	public static final int WifiTheme_ic_menu_preferences = 7;
	// aapt resource value: 0x1010140
	public static final int SimpleViewPagerIndicator_android_minHeight = 0;
	// aapt resource: {0x7f010000, 0x7f010001}
	public static final int[] ListPreference = {
		0x7f010000, 0x7f010001
	};
	// aapt resource: {0x7f010002, 0x7f010003}
	public static final int[] NetIconButton = {
		0x7f010002, 0x7f010003
	};
	// aapt resource: {0x1010140, 0x7f010004, 0x7f010005, 0x7f010006}
	public static final int[] SimpleViewPagerIndicator = {
		android.R.attr.minHeight, 0x7f010004, 0x7f010005, 0x7f010006
	};
	// aapt resource: {0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e}
	public static final int[] WifiTheme = {
		0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
	};
}
