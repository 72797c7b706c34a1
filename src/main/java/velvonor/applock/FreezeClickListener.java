/*
 * Click listener on the settings screen that calls CApplockSettingActivity.showDisableTimeDialog.
 */
package velvonor.applock;

import android.view.View;

class FreezeClickListener implements View.OnClickListener {

    private final CApplockSettingActivity activity;

    FreezeClickListener(CApplockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showDisableTimeDialog();
    }
}
