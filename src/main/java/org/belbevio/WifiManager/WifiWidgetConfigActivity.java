/*
 * Shared configuration screen for the Wi-Fi widgets of each size. Subclasses set three option
 * flags before super.onCreate and supply the WidgetPrefs subtype through makeWidgetPrefs. onCreate
 * shows only the controls the flags allow. createWidget reads every control, uses defaults for
 * controls that were never looked up, scales the seek bar into an alpha from 0 to 255, saves,
 * redraws through TetherWidgetProvider and returns RESULT_OK.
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import nweo.enis.fxmd.R;

public abstract class WifiWidgetConfigActivity extends Activity {
	/**
	 * Multiplies seek bar progress into alpha; progress 10 becomes 160.
	 */
	private static final int ALPHA_SCALE = 16;
	
	/**
	 * The three flags are read only inside onCreate, so setters must run before super.onCreate to
	 * have any effect.
	 */
	private boolean mEnable2in1Options = false;
	private boolean mEnableLargeOptions = true;
	private boolean mEnableBlueIconOptions = false;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	ValueSpinner mSpinnerStyle;
	private Spinner mSpinnerSignal;
	CheckBox mCheckLabel;
	private CheckBox mCheckShowDescription;
	private CheckBox mCheckTwoInOne;
	/**
	 * Passed to setStyleMode right after the billing check starts.
	 */
	boolean mIsPremium;
	private TextView mSignalLabel;
	private TextView mAlphaLabel;
	private SeekBar mAlphaSeekBar;
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appwidget_config_activity);
		
		TextView title = (TextView) findViewById(R.id.widget_config_title);
		title.setText(getTitle());

		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		Button createButton = (Button) findViewById(R.id.button_create);
		createButton.setOnClickListener(new CreateButtonListener1x1(this));
		
		APList.checkBilling(this, new ApListCallback(this));
		
		mSpinnerStyle = (ValueSpinner) findViewById(R.id.widget_style_spinner);
		mSpinnerStyle.setStyleMode(mIsPremium, mEnableBlueIconOptions);
		mSpinnerStyle.setOnItemSelectedListener(new StyleSpinnerListener(this));
		
		// When these flags are false the fields stay null, and createWidget falls back to
		// defaults.
		if (mEnable2in1Options) {
			mCheckTwoInOne = (CheckBox) findViewById(R.id.check_2in1);
			mCheckTwoInOne.setVisibility(View.VISIBLE);
		}
		
		if (mEnableLargeOptions) {
			mSignalLabel = (TextView) findViewById(R.id.widget_level_title);
			mSignalLabel.setVisibility(View.VISIBLE);
			
			mSpinnerSignal = (Spinner) findViewById(R.id.widget_level_spinner);
			mSpinnerSignal.setVisibility(View.VISIBLE);
			
			mCheckShowDescription = (CheckBox) findViewById(R.id.check_show_description);
			mCheckShowDescription.setVisibility(View.VISIBLE);
		}
		
		mCheckLabel = (CheckBox) findViewById(R.id.check_show_label);
		
		mAlphaLabel = (TextView) findViewById(R.id.widget_alpha_label);
		mAlphaSeekBar = (SeekBar) findViewById(R.id.widget_alpha_seek);
		mAlphaSeekBar.setOnSeekBarChangeListener(new AlphaSeekListener(this));
		
		// Fills the label from the seek bar's starting position so it matches before the user
		// drags.
		updateAlphaValue(mAlphaSeekBar.getProgress());
	}
	
	protected void setEnable2in1Options(boolean enable) {
		mEnable2in1Options = enable;
	}
	
	protected void setEnableLargeOptions(boolean enable) {
		mEnableLargeOptions = enable;
	}
	
	protected void setEnableBlueIconOptions(boolean enable) {
		mEnableBlueIconOptions = enable;
	}
	
	final void createWidget() {
		WidgetPrefs prefs = makeWidgetPrefs();
		
		prefs.showLabel = mCheckLabel.isChecked();
		// Without the signal spinner the stored level is position 0.
		prefs.signal = (mSpinnerSignal != null) ? mSpinnerSignal.getSelectedItemPosition() : 0;
		prefs.showDescription = mCheckShowDescription != null && mCheckShowDescription.isChecked();
		prefs.twoInOne = mCheckTwoInOne != null && mCheckTwoInOne.isChecked();
		prefs.style = mSpinnerStyle.getSelectedValue();
		
		if (mAlphaSeekBar != null) {
			// Progress 15 gives 240; progress 16 gives 256, which the upper bound lowers to 255.
			prefs.alpha = mAlphaSeekBar.getProgress() * ALPHA_SCALE;
			if (prefs.alpha < 0) {
				prefs.alpha = 0;
			}
			else if (prefs.alpha > 255) {
				prefs.alpha = 255;
			}
		}
		
		prefs.savePrefs(this, mAppWidgetId);
		
		TetherWidgetProvider.updateWidget(this, prefs, mAppWidgetId);
		
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		setResult(Activity.RESULT_OK, result);

		finish();
	}
	
	/**
	 * Caps at 256 rather than 255 before converting to a percentage. Progress 8 gives 128, shown
	 * as 50; progress 16 or more gives 256, shown as 100.
	 */
	final void updateAlphaValue(int progress) {
		progress *= ALPHA_SCALE;
		if (progress < 0) {
			progress = 0;
		}
		else if (progress > 256) {
			progress = 256;
		}
		
		// shown as a percentage
		progress = (progress * 100) / 256;
		
		mAlphaLabel.setText(getString(R.string.widget_alpha_title, progress));
	}
	
	/**
	 * Each subclass returns its own prefs subtype, created once per createWidget call.
	 */
	public abstract WidgetPrefs makeWidgetPrefs();
}
