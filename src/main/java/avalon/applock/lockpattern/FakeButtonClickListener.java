/*
 * Handles taps on the fake button. The first tap ever shows a hint and stores isFirstFake as
 * false; every later tap behaves like Back.
 */
package avalon.applock.lockpattern;

import android.view.View;
import android.widget.Toast;

class FakeButtonClickListener implements View.OnClickListener {

    final CLockPatternActivity activity;

    FakeButtonClickListener(CLockPatternActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.prefs.getBoolean("isFirstFake", true)) {
            Toast.makeText(activity.getApplicationContext(), "Swipe from left to right on button.", Toast.LENGTH_SHORT).show();
            // commit writes synchronously, so the hint will not show again even if the activity is
            // closed right away.
            activity.prefsEditor.putBoolean("isFirstFake", false);
            activity.prefsEditor.commit();
        } else {
            activity.onBackPressed();
        }

    }
}
