/*
 * Stores the chosen bookmark sort mode: the tapped dialog index is written as an int under
 * PREFERENCE_BOOKMARKS_SORT_MODE in the default shared preferences, then the dialog closes.
 */
package avalon.browser.ui.activities;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class BookmarksSortClickListener implements DialogInterface.OnClickListener {

  final CBookmarksActivity activity;

  BookmarksSortClickListener(final CBookmarksActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
    editor.putInt("PREFERENCE_BOOKMARKS_SORT_MODE", which);
    // commit() writes synchronously, so the value is stored before the dialog is dismissed.
    editor.commit();
    dialog.dismiss();
  }
}
