/*
 * Opens the background picker from the lock screen and flags the launch with the fromLock extra.
 */
package avalon.applock.lockpattern;

import android.content.Intent;
import android.view.View;

import velvonor.applock.CBackGroundsActivity;

class OpenBackgroundsClickListener implements View.OnClickListener {

    final CLockPatternActivity activity;

    OpenBackgroundsClickListener(CLockPatternActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplicationContext(), CBackGroundsActivity.class);
        intent.putExtra("fromLock", true);
        // The result comes back to the activity's onActivityResult with request code 999, so that
        // handler must check the same code.
        activity.startActivityForResult(intent, 999);
    }


}
