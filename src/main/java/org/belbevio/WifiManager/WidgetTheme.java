/*
 * Enumerates widget drawable themes, each bundling resource IDs for the off and on button states
 * and a set of signal strength images, exposed as plain fields with no accessors.
 */
package org.belbevio.WifiManager;

import nweo.enis.fxmd.R;

public enum WidgetTheme {
	/**
	 * Arguments follow the constructor order: off normal, off pressed, off, on normal, on pressed,
	 * on, then the signal images.
	 */
	Legacy(
			R.drawable.bt_widget_off_normal,
			R.drawable.bt_widget_off_pressed,
			R.drawable.bt_widget_off,
			R.drawable.bt_widget_on_normal,
			R.drawable.bt_widget_on_pressed,
			R.drawable.bt_widget_on,
			new int[] {
				R.drawable.widget_signal_none,
				R.drawable.widget_signal_1,
				R.drawable.widget_signal_2,
				R.drawable.widget_signal_3,
				R.drawable.widget_signal_4,
			}
	),
	Holo(
			R.drawable.holo_off_normal,
			R.drawable.holo_off_pressed,
			R.drawable.holo_off_selector,
			R.drawable.holo_on_normal,
			R.drawable.holo_off_pressed,
			R.drawable.holo_on_selector,
			new int[] {
				R.drawable.holo_widget_signal_none,
				R.drawable.holo_widget_signal_1,
				R.drawable.holo_widget_signal_2,
				R.drawable.holo_widget_signal_3,
				R.drawable.holo_widget_signal_4,
			}
	),
	Material_Light(
			R.drawable.btn_mat_light_off_normal,
			R.drawable.btn_mat_light_off_pressed,
			R.drawable.btn_mat_light_off,
			R.drawable.btn_mat_light_on_normal,
			R.drawable.btn_mat_light_on_pressed,
			R.drawable.btn_mat_light_on,
			new int[] {
					R.drawable.signal_mat_light_0,
					R.drawable.signal_mat_light_1,
					R.drawable.signal_mat_light_2,
					R.drawable.signal_mat_light_3,
					R.drawable.signal_mat_light_4,
			}
	),
	Material_Dark(
			R.drawable.btn_mat_dark_off_normal,
			R.drawable.btn_mat_dark_off_pressed,
			R.drawable.btn_mat_dark_off,
			R.drawable.btn_mat_dark_on_normal,
			R.drawable.btn_mat_dark_on_pressed,
			R.drawable.btn_mat_dark_on,
			new int[] {
					R.drawable.signal_mat_dark_0,
					R.drawable.signal_mat_dark_1,
					R.drawable.signal_mat_dark_2,
					R.drawable.signal_mat_dark_3,
					R.drawable.signal_mat_dark_4,
			}
	);


	int offNormalRes;
	int offPressedRes;
	int offRes;
	int onNormalRes;
	int onPressedRes;
	int onRes;
	/**
	 * Five entries per theme, indexed 0 to 4 from the first image, named for no signal, up to the
	 * fullest; the array reference is stored as given, so a change to it is seen by every reader
	 * of that constant.
	 */
	int[] signalRes;

	/**
	 * Runs once per constant when the enum class initializes.
	 */
	WidgetTheme(
			int offNormalRes,
			int offPressedRes,
			int offRes,
			int onNormalRes,
			int onPressedRes,
			int onRes,
			int[] signalRes) {
		this.offNormalRes = offNormalRes;
		this.offPressedRes = offPressedRes;
		this.offRes = offRes;
		this.onNormalRes = onNormalRes;
		this.onPressedRes = onPressedRes;
		this.onRes = onRes;
		this.signalRes = signalRes;
	}

}
