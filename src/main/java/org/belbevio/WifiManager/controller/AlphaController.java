/*
 * Links the activity's alpha seek bar to its label and converts the bar's progress into an alpha
 * value for the caller. attach looks up both views, registers the controller as the bar's listener
 * and fills the label once; after that, each progress change rewrites the label through
 * updateLabel.
 */
package org.belbevio.WifiManager.controller;

import android.app.Activity;
import android.widget.SeekBar;
import android.widget.TextView;

import nweo.enis.fxmd.R;

/**
 * Drives the alpha seek bar and its percentage label on a widget config screen. Each step of the
 * seek bar is 16 alpha units; the value is clamped to 0..255.
 */
public class AlphaController implements SeekBar.OnSeekBarChangeListener {
	private static final int ALPHA_SCALE = 16;
	
	private Activity mActivity;
	private TextView mAlphaLabel;
	private SeekBar mAlphaSeekBar;
	
	public static AlphaController attach(Activity activity) {
		AlphaController controller = new AlphaController();
		controller.mActivity = activity;
		controller.mAlphaLabel = (TextView) activity.findViewById(R.id.widget_alpha_label);
		controller.mAlphaSeekBar = (SeekBar) activity.findViewById(R.id.widget_alpha_seek);
		controller.mAlphaSeekBar.setOnSeekBarChangeListener(controller);
		// The listener only fires on later changes, so the starting progress is shown here.
		controller.updateLabel(controller.mAlphaSeekBar.getProgress());
		return controller;
	}
	
	public int getAlphaValue() {
		// Progress 8 gives 128; progress 16 gives 256, which the clamp below turns into 255.
		int alpha = mAlphaSeekBar.getProgress() * ALPHA_SCALE;
		if (alpha < 0) {
			alpha = 0;
		}
		else if (alpha > 255) {
			alpha = 255;
		}
		return alpha;
	}
	
	public void setEnabled(boolean enabled) {
		mAlphaSeekBar.setEnabled(enabled);
		mAlphaLabel.setEnabled(enabled);
	}
	
	private void updateLabel(int progress) {
		progress *= ALPHA_SCALE;
		// The label clamps at 256 rather than 255 so that the top reads 100 percent: progress 16
		// or more gives 256 * 100 / 256 = 100, and progress 8 gives 128 * 100 / 256 = 50.
		if (progress < 0) {
			progress = 0;
		}
		else if (progress > 256) {
			progress = 256;
		}
		
		// shown as a percentage
		progress = (progress * 100) / 256;
		
		mAlphaLabel.setText(mActivity.getString(R.string.widget_alpha_title, progress));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		updateLabel(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
