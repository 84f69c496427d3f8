/*
 * Asks the user to confirm a toggle. It shows a title plus the passed message, and tapping OK
 * broadcasts the Intent passed in EXTRA_CONFIRMED_INTENT. If neither happens within FINISH_DELAY
 * (3000 ms), a Handler message closes the screen. Leaving the screen (onPause) also closes it, so
 * the broadcast can only come from a tap while the prompt is in front. A missing intent or an
 * empty message closes it at once.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import nweo.enis.fxmd.R;

public class ToggleConfirmActivity extends Activity implements
		Handler.Callback,
		View.OnClickListener {
	
	private static final int FINISH_MSG_WHAT = 0;
	private static final int FINISH_DELAY = 3000;
	
	public static String EXTRA_CONFIRMED_INTENT = "ConfirmedIntent";
	public static String EXTRA_MESSAGE = "Message";
	
	// State
	private Intent mOriginalIntent;
	
	// Our views
	private Button mButtonOk;
	
	// Helpers
	private Handler mHandler;
	
	// ================================================================================
	// Overrides
	// ================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent intent = getIntent();
		
		mOriginalIntent = intent.getParcelableExtra(EXTRA_CONFIRMED_INTENT);
		String extraMessage =  intent.getStringExtra(EXTRA_MESSAGE);
		
		// The activity finishes without a layout here, so mHandler stays null, which onPause
		// checks.
		if (mOriginalIntent == null || TextUtils.isEmpty(extraMessage)) {
			finish();
		}
		else {
			setContentView(R.layout.toggle_confirm_activity);
			
			String message = getString(R.string.widget_toggle_confirm_title).concat(":\n").concat(extraMessage);
			
			TextView messageView = (TextView) findViewById(R.id.toggle_message);
			messageView.setText(message);
			
			mButtonOk = (Button) findViewById(R.id.button_ok);
			mButtonOk.setOnClickListener(this);
			
			mHandler = new Handler(this);
			// Starts the timeout that closes the prompt if OK is not tapped.
			mHandler.sendEmptyMessageDelayed(FINISH_MSG_WHAT, FINISH_DELAY);
		}
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if (mHandler != null) {
			// Drops the pending timeout so finish is not requested again after pausing.
			mHandler.removeMessages(FINISH_MSG_WHAT);
		}
		
		if (!isFinishing()) {
			finish();
		}
	}

	// ================================================================================
	// Message handling
	// ================================================================================

    @Override
    public boolean handleMessage(Message msg) {
    	boolean processed;
    	
    	switch (msg.what) {
    	case FINISH_MSG_WHAT:
    		finish();
    		processed = true;
    		break;
    		
    	default:
    		processed = false;
    		break;
    	}
    	
    	return processed;
    }

	// ================================================================================
	// Event handlers
	// ================================================================================

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_ok:
			// mOriginalIntent is non-null here, since the button is wired only when the intent was
			// present.
			sendBroadcast(mOriginalIntent);
			finish();
			break;
		}
	}
	
}
