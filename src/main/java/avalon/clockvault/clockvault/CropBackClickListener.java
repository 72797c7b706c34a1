/*
 * Click handler that sends a tap on the crop screen to its onBackPressed, so it acts like the
 * system back key.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class CropBackClickListener implements View.OnClickListener {
    final CCropBgActivity activity;

    CropBackClickListener(CCropBgActivity cCropBgActivity) {
        this.activity = cCropBgActivity;
    }

    public void onClick(View v) {
        this.activity.onBackPressed();
    }
}
