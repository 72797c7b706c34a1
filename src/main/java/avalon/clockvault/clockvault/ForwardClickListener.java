/*
 * Click handler that only calls forgetPasscode on the clock activity.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final CClockActivity6 activity;

    ForwardClickListener(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        this.activity.forgetPasscode();
    }
}
