/*
 * Save button handler for the bookmark editor: only when the activity's validate() passes does it
 * set RESULT_OK and leave through back handling; otherwise the screen stays open.
 */
package avalon.browser.ui.activities;

import android.app.Activity;
import android.view.View;

class BookmarkSaveClickListener implements View.OnClickListener {

  final CEditBookmarkActivity activity;

  BookmarkSaveClickListener(final CEditBookmarkActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
    if (activity.validate()) {
      activity.setResult(Activity.RESULT_OK);
      activity.onBackPressed();
    }
  }
}
