package org.belbevio.WifiManager;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * One icon of the icon picker. A tap checks it (radio style, it never unchecks itself); the
 * listener hears of every real change, so the owner can uncheck the previous icon.
 */
public class NetIconButton extends CheckableImageButton {
	private OnIconCheckedChangeListener mListener;

	public NetIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceStyleables.NetIconButton);
		// This runs before any listener is set, so the initial state is never reported.
		setChecked(typedArray.getBoolean(ResourceStyleables.NetIconButton_is_checked, false));
		typedArray.recycle();
	}
	
	public void setOnCheckedChangeListener(OnIconCheckedChangeListener listener) {
		mListener = listener;
	}
	
	@Override
	public boolean performClick() {
		// The button is checked before super.performClick, so click listeners already see it
		// checked. Tapping a checked icon changes nothing.
		setChecked(true);
		return super.performClick();
	}

	@Override
	public void setChecked(boolean checked) {
		// Only real changes reach the listener. An owner unchecking the previous icon from inside
		// the callback therefore cannot loop.
		if (isChecked() != checked) {
			super.setChecked(checked);
			if (mListener != null) {
				mListener.onCheckedChanged(this, checked);
			}
		}
	}
}
