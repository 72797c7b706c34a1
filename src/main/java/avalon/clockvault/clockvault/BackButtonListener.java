/*
 * Forwards a click to the owning activity's onBackPressed, so the view behaves like the system
 * back key.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class BackButtonListener implements View.OnClickListener {
    final CPrivacyPolicyActivity activity;

    BackButtonListener(CPrivacyPolicyActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
