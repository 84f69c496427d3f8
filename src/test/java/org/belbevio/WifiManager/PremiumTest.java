/*
 * Checks the premium screen in both purchase states, and that APList.checkBilling agrees with what
 * the screen shows. The purchase flag set through BillingHelper.setPurchasedForTest outlives a
 * test, so the @After hook puts it back to unpaid. Within the test the flag is set before the
 * second screen is built, because that screen reads the state during setup.
 */
package org.belbevio.WifiManager;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nweo.enis.fxmd.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
	/**
	 * Runs after each test even when an assertion fails, so other tests start unpaid.
	 */
	@After
	public void unpaid() {
		BillingHelper.setPurchasedForTest(false);
	}

	static String text(ZBillingActivityV3 screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void buyFailsUnpaidAndAReportedPurchaseIsStored() throws Exception {
		ZBillingActivityV3 screen = Robolectric.buildActivity(ZBillingActivityV3.class).setup().get();
		assertTrue(text(screen, R.id.billing_text_premium).contains("Exclude networks"));
		Button buy = (Button) screen.findViewById(R.id.billing_buy_button);
		assertEquals(View.VISIBLE, buy.getVisibility());
		buy.performClick();
		// While unpaid, a tap on buy is expected to end in the sent-error state rather than a
		// purchase.
		assertEquals(screen.getString(R.string.billing_state_sent_error), text(screen, R.id.billing_state_text));
		screen.findViewById(R.id.billing_learn_more_prem_button).performClick();
		Intent link = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(screen.getString(R.string.billing_learn_more_prem_url), link.getDataString());
		assertFalse(APList.checkBilling(screen, null));

		BillingHelper.setPurchasedForTest(true);
		screen = Robolectric.buildActivity(ZBillingActivityV3.class).setup().get();
		assertEquals(screen.getString(R.string.billing_state_restored), text(screen, R.id.billing_state_text));
		assertEquals(View.GONE, screen.findViewById(R.id.billing_buy_button).getVisibility());
		assertTrue(APList.checkBilling(screen, null));
	}
}
