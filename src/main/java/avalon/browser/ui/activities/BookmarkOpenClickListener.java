package avalon.browser.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped bookmark's url to the browser.
 */
class BookmarkOpenClickListener implements AdapterView.OnItemClickListener {

  final CBookmarksActivity activity;

  BookmarkOpenClickListener(final CBookmarksActivity activityArg) {
    activity = activityArg;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor c = (Cursor) parent.getItemAtPosition(position);
    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("url", c.getString(c.getColumnIndex("url"))));
    activity.finish();
  }
}
