/*
 * Back button handler for the downloads screen; a click simply runs the activity's back handling.
 */
package avalon.browser.ui.activities;

import android.view.View;

class DownloadBackClickListener implements View.OnClickListener {

  final CDownloadActivity activity;

  DownloadBackClickListener(final CDownloadActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
    activity.onBackPressed();
  }
}
