package org.belbevio.WifiManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import nweo.enis.fxmd.R;

public class ListItemFrameLayout extends FrameLayout {
	public View mSignalToggleView;
	
	public ListItemFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		mSignalToggleView = findViewById(R.id.wifi_item_signal_toggle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Places the toggle at the right edge spanning the full height, in this view's own
		// coordinates. This assumes the view was found in onFinishInflate.
		int iw = mSignalToggleView.getMeasuredWidth();
		mSignalToggleView.layout(right - left - iw, 0, right - left, bottom - top);
	}

}
