/*
 * Forwards every broadcast it receives, with its context and intent unchanged, to the download
 * activity's handleDownloadIntent.
 */
package avalon.browser.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadReceiver extends BroadcastReceiver {

  final CDownloadActivity activity;

  DownloadReceiver(final CDownloadActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onReceive(final Context context, final Intent intent) {
    activity.handleDownloadIntent(context, intent);
  }
}
