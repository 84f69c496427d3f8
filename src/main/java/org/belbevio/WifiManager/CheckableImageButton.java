/*
 * Adds a checked state to an image button, so drawable selectors keyed on state_checked can style
 * it; setChecked and toggle change the flag and refresh the drawable state, which
 * onCreateDrawableState extends.
 */
package org.belbevio.WifiManager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

public class CheckableImageButton extends ImageButton implements Checkable {
		private static final int[] STATE_CHECKED = { android.R.attr.state_checked };

		private boolean mIsChecked;

		public CheckableImageButton(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		@Override
		public boolean isChecked() {
			return mIsChecked;
		}
		
		@Override
		public void toggle() {
			setChecked(!isChecked());
		}
		
	    @Override 
		public int[] onCreateDrawableState(int extraSpace) {
	        // One extra slot is reserved so mergeDrawableStates has room to append state_checked.
	        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	        if (mIsChecked) {
	            mergeDrawableStates(drawableState, STATE_CHECKED);
	        }
	        return drawableState;
	    }

		@Override
		public void setChecked(boolean checked) {
			if (mIsChecked != checked) {
				mIsChecked = checked;
				refreshDrawableState();
			}
		}
	}
