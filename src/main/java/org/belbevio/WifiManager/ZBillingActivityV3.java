/*
 * Activity that offers a single premium item for purchase through a BillingHelper. onCreate builds
 * the styled description and buttons, shows the connecting state and starts helper setup with a
 * listener bound to this activity. updateUIState maps each state code to button enablement and
 * visibility, and saves the outcome for the done, restored and refunded states. Purchase results
 * arrive in onActivityResult and must go to the helper first.
 */
package org.belbevio.WifiManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nweo.enis.fxmd.R;

public class ZBillingActivityV3 extends Activity implements View.OnClickListener
{
	private static final String TAG = "ZBillingActivityNew";
	/**
	 * Gates the Log.d calls in this class; while false they are skipped.
	 */
	static boolean LOG = false;

	/**
	 * SKU requested in the purchase flow and used as the key when saving purchase state.
	 */
	private static final String PREMIUM_SKU = "prem";

	/**
	 * Request code passed to launchPurchaseFlow, so the helper can recognise the matching
	 * onActivityResult.
	 */
	private static final int REQUEST_PURCHASE = 1;

	/**
	 * Matches one non-nested element such as <b>text</b>. The backreference \1 requires the
	 * closing tag to repeat the opening name, and [^<]* stops the content at the next tag.
	 */
	private static final Pattern PATTERN_HTML_TAGS = Pattern.compile("<([a-z]+)>([^<]*)</\\1>",
			Pattern.CASE_INSENSITIVE);

	/*
	 * State
	 */

	private static final int STATE_CONNECTING = 0;
	/**
	 * Codes 0 to 2 cover connecting and the first query, 10 to 13 the purchase flow, and 20 to 21
	 * the restored or refunded outcomes; updateUIState switches on them.
	 */
	private static final int STATE_CONNECT_ERROR = 1;
	private static final int STATE_INITIAL_QUERY = 2;

	private static final int STATE_NOT_PURCHASED = 10;
	private static final int STATE_PURCHASE_PENDING = 11;
	private static final int STATE_PURCHASE_ERROR = 12;
	private static final int STATE_PURCHASE_DONE = 13;

	private static final int STATE_RESTORED = 20;
	private static final int STATE_REFUNDED = 21;

	/*
	 * Views
	 */

	private Button mLearnMoreButton;
	private Button mBuyButton;

	private TextView mStateText;
	private ProgressBar mStateProgress;
	private TextView mBuySafety;

	/*
	 * Dialogs
	 */
	private static final int DIALOG_CONNECT_ERROR_ID = 1;
	/**
	 * Both dialog IDs are built in onCreateDialog; any other ID yields null.
	 */
	private static final int DIALOG_CONNECT_BILLING_NOT_SUPPORTED_ID = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/*
		 * Main layout
		 */

		setContentView(R.layout.billing_main_new);

		/*
		 * Text
		 */
		TextView textPrem = (TextView) findViewById(R.id.billing_text_premium);
		// The base text is always shown, and below API level 11 the IP settings section is
		// appended to it.
		String text = WifiUtils.readRawResource(this, R.raw.premium_base);
		if (Build.VERSION.SDK_INT < 11) {
			text = text.concat(WifiUtils.readRawResource(this, R.raw.premium_ip_settings));
		}
		textPrem.setText(fastHtmlToStyleable(text));

		/*
		 * The rest
		 */

		mLearnMoreButton = (Button) findViewById(R.id.billing_learn_more_prem_button);
		mStateText = (TextView) findViewById(R.id.billing_state_text);
		mStateProgress = (ProgressBar) findViewById(R.id.billing_state_wheel);
		mBuySafety = (TextView) findViewById(R.id.billing_buy_safety);
		mBuyButton = (Button) findViewById(R.id.billing_buy_button);

		mLearnMoreButton.setOnClickListener(this);
		mBuyButton.setOnClickListener(this);

		// The connecting state hides the buy button before setup starts, so nothing can be bought
		// until the helper is ready.
		updateUIState(STATE_CONNECTING);

		/*
		 * Create the billing helper
		 */

		if (LOG)
			Log.d(TAG, "Creating IAB helper.");
		mHelper = new BillingHelper(this, APList.assembleBytes());

		// enable debug logging
		mHelper.enableDebugLogging(true);

		// Start setup.
		if (LOG)
			Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new BillingSetupListener(this));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (LOG)
			Log.d(TAG, "Destroying helper.");
		// mHelper is cleared after dispose, so a later onActivityResult skips the helper and falls
		// through to the superclass.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog rv = null;

		switch (id) {
		case DIALOG_CONNECT_ERROR_ID:
			rv = createDialog(R.string.billing_cannot_connect_title, R.string.billing_cannot_connect_message);
			break;
		case DIALOG_CONNECT_BILLING_NOT_SUPPORTED_ID:
			rv = createDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
			break;
		}

		return rv;
	}

	public void onClick(View view)
	{
		switch (view.getId()) {
		case R.id.billing_buy_button:
			// Taps while a purchase is pending are ignored, which prevents a second flow from
			// being launched on top of the first.
			if (mUIState != STATE_PURCHASE_PENDING) {
				updateUIState(STATE_PURCHASE_PENDING);
				// A new random payload is generated for every purchase attempt.
				mHelper.launchPurchaseFlow(this, PREMIUM_SKU, REQUEST_PURCHASE, mPurchaseFinishedListener,
						generateDeveloperPayload());
			}
			break;
		case R.id.billing_learn_more_prem_button:
			startWebActivity(R.string.billing_learn_more_prem_url);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (LOG) {
			Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		}

		// Pass on the activity result to the helper for handling
		if (mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data)) {
			if (LOG)
				Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	final void startWebActivity(int res)
	{
		Uri uri = Uri.parse(getString(res));
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, uri);
		browseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Any failure to start the activity, such as no app able to open the URL, is shown as a
		// toast instead of propagating.
		try {
			startActivity(browseIntent);
		} catch (Exception ex) {
			Toast.makeText(this, ex.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	final void complain(String message)
	{
		Log.e(TAG, "**** Error: " + message);
	}

	/**
	 * Turns text with simple <tag>text</tag> pairs into styled text. All "<br>" markers are
	 * removed, each match is replaced by its inner text, and only b tags get a bold span. Input
	 * without matches comes back as the plain string, and null input returns null. For example, "A
	 * <b>B</b> C" becomes "A B C" with B in bold.
	 */
	private CharSequence fastHtmlToStyleable(CharSequence src)
	{
		CharSequence rv = null;

		if (src != null) {
			CharSequence plain = src.toString().replace("<br>", "");

			Matcher matcher = PATTERN_HTML_TAGS.matcher(plain);
			if (matcher.find()) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				rv = ssb;

				int src_start = 0;

				do {
					final String tag = matcher.group(1);
					final String text = matcher.group(2);

					// This copies the unmatched text between the previous match end and the start
					// of this match.
					ssb.append(plain, src_start, matcher.start());
					int span_start = ssb.length();

					ssb.append(text);

					src_start = matcher.end();

					if (tag.equalsIgnoreCase("b")) {
						ssb.setSpan(new StyleSpan(Typeface.BOLD), span_start, ssb.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

				} while (matcher.find());

				// This appends the tail after the last match.
				ssb.append(plain, src_start, plain.length());
			} else {
				rv = plain;
			}
		}

		return rv;
	}

	/*
	 * State handling
	 */

	private int mUIState;

	/**
	 * The state is recorded first, then controls are set for it; an unknown value changes only
	 * mUIState.
	 */
	final void updateUIState(int state)
	{
		mUIState = state;

		switch (state) {
		case STATE_CONNECTING:
		case STATE_INITIAL_QUERY:
			mLearnMoreButton.setEnabled(false);
			mStateText.setText(R.string.billing_restoring_transactions);
			mStateText.setVisibility(View.VISIBLE);
			mStateProgress.setVisibility(View.VISIBLE);
			mBuySafety.setVisibility(View.GONE);
			mBuyButton.setVisibility(View.GONE);
			break;
		case STATE_NOT_PURCHASED:
			mLearnMoreButton.setEnabled(true);
			mStateText.setVisibility(View.GONE);
			mStateProgress.setVisibility(View.GONE);
			mBuySafety.setVisibility(View.VISIBLE);
			mBuyButton.setVisibility(View.VISIBLE);
			break;
		case STATE_PURCHASE_PENDING:
			mLearnMoreButton.setEnabled(false);
			mStateText.setVisibility(View.GONE);
			mStateProgress.setVisibility(View.VISIBLE);
			mBuySafety.setVisibility(View.GONE);
			mBuyButton.setVisibility(View.GONE);
			break;
		case STATE_PURCHASE_ERROR:
			mLearnMoreButton.setEnabled(true);
			mStateText.setText(R.string.billing_state_sent_error);
			mStateText.setVisibility(View.VISIBLE);
			mStateProgress.setVisibility(View.GONE);
			mBuySafety.setVisibility(View.VISIBLE);
			mBuyButton.setVisibility(View.VISIBLE);
			break;
		case STATE_PURCHASE_DONE:
			mLearnMoreButton.setEnabled(true);
			mStateText.setText(R.string.billing_state_purchased);
			mStateText.setVisibility(View.VISIBLE);
			mStateProgress.setVisibility(View.GONE);
			mBuySafety.setVisibility(View.GONE);
			mBuyButton.setVisibility(View.GONE);
			break;
		case STATE_RESTORED:
		case STATE_REFUNDED:
			mLearnMoreButton.setEnabled(true);
			mStateText.setText((state == STATE_RESTORED ? R.string.billing_state_restored
					: R.string.billing_state_refunded));
			mStateText.setVisibility(View.VISIBLE);
			mStateProgress.setVisibility(View.GONE);
			mBuySafety.setVisibility(View.GONE);
			mBuyButton.setVisibility(View.GONE);
			break;
		}

		/*
		 * Update the saved status
		 */
		if (state == STATE_REFUNDED || state == STATE_RESTORED || state == STATE_PURCHASE_DONE) {
			// A refund saves 2, and a completed or restored purchase saves 0, under the premium
			// SKU.
			APList.savePurchaseState(this, PREMIUM_SKU, state == STATE_REFUNDED ? 2 : 0);
		}
	}

	/*
	 * BillingHelper
	 */

	BillingHelper mHelper;

	/*
	 * Inventory query
	 */

	InventoryListener mGotInventoryListener = new BillingInventoryListener(this);

	/*
	 * Purchase listener
	 */

	OnIabPurchaseFinishedListener mPurchaseFinishedListener = new BillingPurchaseListener(this);

	final boolean verifyDeveloperPayload(Purchase p)
	{
		return true;
	}

	/*
	 * Dialogs
	 */

	private Dialog createDialog(int titleId, int messageId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so it closes only through OK, which has no listener, or
		// through the help button handled by BillingHelpClickListener.
		builder.setTitle(titleId).setIcon(android.R.drawable.stat_sys_warning).setMessage(messageId).setCancelable(
				false).setPositiveButton(android.R.string.ok, null).setNegativeButton(R.string.billing_learn_more_help,
				new BillingHelpClickListener(this));
		return builder.create();
	}

	/*
	 * Utilities
	 */
	private String generateDeveloperPayload()
	{
		// 64 bytes from SecureRandom, Base64-encoded, form the developer payload sent with the
		// purchase.
		byte key[] = new byte[64];
		SecureRandom rnd = new SecureRandom();
		rnd.nextBytes(key);
		return Base64Encoder.encode(key);
	}
}
