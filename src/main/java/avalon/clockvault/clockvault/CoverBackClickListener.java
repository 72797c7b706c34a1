/*
 * Click handler that makes a tap on the cover screen act like the system back key, through
 * onBackPressed.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class CoverBackClickListener implements View.OnClickListener {
    final CCoverActivity activity;

    CoverBackClickListener(CCoverActivity cCoverActivity) {
        this.activity = cCoverActivity;
    }

    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
