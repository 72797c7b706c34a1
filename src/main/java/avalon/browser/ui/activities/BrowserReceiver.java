/*
 * Forwards every broadcast it receives, with its context and intent unchanged, to the browser
 * activity's handleIntent.
 */
package avalon.browser.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BrowserReceiver extends BroadcastReceiver {

  final CBrowserActivity activity;

  BrowserReceiver(final CBrowserActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onReceive(final Context context, final Intent intent) {
    activity.handleIntent(context, intent);
  }
}
