/*
 * Click handler that opens the privacy policy screen from the clock activity.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class PrivacyPolicyClickListener implements View.OnClickListener {
    final CClockActivity6 activity;

    PrivacyPolicyClickListener(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        // Sets the shared static skipHome flag before the new activity starts. The listener for
        // the desk clock screen sets the same flag.
        CClockActivity6.skipHome = true;
        this.activity.startActivity(new Intent(this.activity, CPrivacyPolicyActivity.class));
    }
}
