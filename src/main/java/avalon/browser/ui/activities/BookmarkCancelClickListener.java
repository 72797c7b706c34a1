/*
 * Cancel button handler for the bookmark editor: it reports RESULT_CANCELED to the caller, then
 * leaves the screen through the activity's back handling.
 */
package avalon.browser.ui.activities;

import android.app.Activity;
import android.view.View;

class BookmarkCancelClickListener implements View.OnClickListener {

  final CEditBookmarkActivity activity;

  BookmarkCancelClickListener(final CEditBookmarkActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.onBackPressed();
  }
}
