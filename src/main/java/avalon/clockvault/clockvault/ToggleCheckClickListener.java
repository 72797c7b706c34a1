/*
 * Inverts the settings activity's sound switch on click, so tapping the attached view acts like
 * tapping the switch.
 */
package avalon.clockvault.clockvault;

import android.view.View;

class ToggleCheckClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    ToggleCheckClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        // The state always changes here, so the switch's own checked-change listener then fires,
        // e.g. when true becomes false.
        if (activity.soundSwitch.isChecked()) {
            activity.soundSwitch.setChecked(false);
        } else {
            activity.soundSwitch.setChecked(true);
        }

    }
}
