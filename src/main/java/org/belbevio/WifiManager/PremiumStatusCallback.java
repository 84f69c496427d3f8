/*
 * ApFilter callback that keeps the activity's title and mBillingIsPremium flag in step: bad sets
 * the plain title and false, and good sets the premium title and true unless a billing manager
 * exists and reports premium, in which case it calls bad.
 */
package org.belbevio.WifiManager;

import nweo.enis.fxmd.R;

class PremiumStatusCallback implements ApFilter {
    final WifiControlActivity activity;

    PremiumStatusCallback(WifiControlActivity _activity) {
        activity = _activity;
    }

    @Override
    public void good() {
        BillingManager billing = BillingManager.getInstance();

        if (billing != null && billing.isPremium()) {
            bad();
        } else {
            activity.setTitle(R.string.app_name_premium);
            activity.mBillingIsPremium = true;
        }
    }

    @Override
    public void bad() {
        activity.setTitle(R.string.app_name);
        activity.mBillingIsPremium = false;
    }
}
