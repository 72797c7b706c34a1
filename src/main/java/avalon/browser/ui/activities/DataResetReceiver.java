/*
 * On any broadcast, whatever the intent holds, it empties both the download records and the
 * history in the download database held by the BrowserDataManager singleton.
 */
package avalon.browser.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import avalon.browser.data.BrowserDataManager;

class DataResetReceiver extends BroadcastReceiver {

  final CBrowserActivity activity;

  DataResetReceiver(final CBrowserActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onReceive(@SuppressWarnings("unused") final Context context, @SuppressWarnings("unused") final Intent intent) {
	  BrowserDataManager.getInstance().getDownloadDatabase().clearDownloads();
	  BrowserDataManager.getInstance().getDownloadDatabase().clearHistory();
  }
}
