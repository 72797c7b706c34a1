/*
 * Tap handler for the bookmarks list that sends the row's url to CBrowserActivity.
 */
package avalon.browser.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the tapped bookmark in the browser below this screen.
 */
class BookmarkOpenClickListener implements AdapterView.OnItemClickListener {

  final CBookmarksActivity activity;

  BookmarkOpenClickListener(final CBookmarksActivity activityArg) {
    activity = activityArg;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor c = (Cursor) parent.getItemAtPosition(position);
    // With a browser instance below, CLEAR_TOP and SINGLE_TOP finish this list and deliver the
    // intent to that instance's onNewIntent instead of starting another.
    activity.startActivity(new Intent(activity, CBrowserActivity.class)
        .putExtra("url", c.getString(c.getColumnIndex("url")))
        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
  }
}
