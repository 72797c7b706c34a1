/*
 * Click handler that forwards a tap to the set-email screen's onBackPressed, so the button behaves
 * exactly like the system back key.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final CLockerSetEmailActivity activity;

    BackClickListener(CLockerSetEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }
}
