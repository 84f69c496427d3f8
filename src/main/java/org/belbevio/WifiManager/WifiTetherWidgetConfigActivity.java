/*
 * Configuration screen shown when a tether widget is placed. onCreate reads the widget id, leaves
 * with a toast if the device cannot act as a hotspot, then sets up the create button, billing
 * check, style spinner, 2-in-1 and label checkboxes, and the alpha control. createWidget collects
 * these into a TetherWidgetPrefs, saves it under the id, requests a redraw and returns RESULT_OK
 * with the id.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import nweo.enis.fxmd.R;

import org.belbevio.WifiManager.controller.AlphaController;

public class WifiTetherWidgetConfigActivity extends Activity {
	/**
	 * Stays INVALID_APPWIDGET_ID when the launch intent has no extras.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	ValueSpinner mSpinnerStyle;
	CheckBox mCheckLabel;
	private CheckBox mCheckTwoInOne;
	private AlphaController mAlphaController;
	
	/**
	 * Read by setStyleMode just after checkBilling starts, so the spinner gets whatever value this
	 * holds at that moment.
	 */
	boolean mIsPremium;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tetherwidget_config_activity);
		
		TextView title = (TextView) findViewById(R.id.widget_config_title);
		title.setText(getTitle());

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (!WifiApHelper.isApSupported(this)) {
			WifiUtils.showToast(this, R.string.tether_not_supported);
			// Finishing before any result is set leaves the activity's default RESULT_CANCELED.
			finish();
			return;
		}
		
		Button createButton = (Button) findViewById(R.id.button_create);
		createButton.setOnClickListener(new WidgetConfigClickListener(this));
		
		APList.checkBilling(this, new PremiumStatusCallback2(this));
		
		mSpinnerStyle = (ValueSpinner) findViewById(R.id.widget_style_spinner);
		mSpinnerStyle.setStyleMode(mIsPremium, true);
		mSpinnerStyle.setOnItemSelectedListener(new SpinnerSelectionListener(this));
		
		mCheckTwoInOne = (CheckBox) findViewById(R.id.check_2in1);
		mCheckTwoInOne.setVisibility(View.VISIBLE);
		
		mCheckLabel = (CheckBox) findViewById(R.id.check_show_label);
		
		mAlphaController = AlphaController.attach(this);
	}
	
	final void createWidget() {
		TetherWidgetPrefs prefs = new TetherWidgetPrefs();
		
		prefs.showLabel = mCheckLabel.isChecked();
		// The checkbox is always looked up in onCreate, but the null check keeps this from failing
		// if createWidget runs before that happens.
		prefs.twoInOne = mCheckTwoInOne != null && mCheckTwoInOne.isChecked();
		prefs.style = mSpinnerStyle.getSelectedValue();
		prefs.alpha = mAlphaController.getAlphaValue();
		
		// Saved first because WifiTetherWidget.updateWidget passes only the id on to
		// WidgetUpdateSender, not these prefs.
		prefs.saveWidget(this, mAppWidgetId);
		
		WifiTetherWidget.updateWidget(this, prefs, mAppWidgetId);
		
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(Activity.RESULT_OK, result);

		finish();
	}
}
