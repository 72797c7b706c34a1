/*
 * Saves the switch state under the preference key playsound each time it changes.
 */
package avalon.clockvault.clockvault;

import android.widget.CompoundButton;

class SoundCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final CSettingsActivity activity;

    SoundCheckedListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.editor.putBoolean("playsound", isChecked);
        // commit writes synchronously, so the value is stored before the callback returns.
        activity.editor.commit();
    }
}
