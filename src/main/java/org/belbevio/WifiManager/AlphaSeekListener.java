package org.belbevio.WifiManager;

import android.widget.SeekBar;

/**
 * Keeps the alpha label of the widget config screen in step with the seek bar.
 */
class AlphaSeekListener implements SeekBar.OnSeekBarChangeListener {
	final WifiWidgetConfigActivity activity;
	
	AlphaSeekListener(WifiWidgetConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// This also fires for changes made in code (fromUser false), so the label follows every
		// change of progress.
		activity.updateAlphaValue(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
