/*
 * Click listener that calls CApplockSettingActivity.showRelockDialog; RelockChoiceListener then
 * stores the choice made there.
 */
package velvonor.applock;

import android.view.View;

class RelockClickListener implements View.OnClickListener {

    private final CApplockSettingActivity activity;

    RelockClickListener(CApplockSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showRelockDialog();
    }
}
