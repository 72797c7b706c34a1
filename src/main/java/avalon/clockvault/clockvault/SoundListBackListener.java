package avalon.clockvault.clockvault;

import android.view.View;

/**
 * Back button on the sound list. It acts the same as the system back key.
 */
class SoundListBackListener implements View.OnClickListener {
    final CSoundListActivity activity;

    SoundListBackListener(CSoundListActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
