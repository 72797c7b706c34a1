/*
 * Long-tap handler for the bookmarks list that starts CEditBookmarkActivity with the row's id,
 * title, url and folder.
 */
package avalon.browser.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

/**
 * Opens the long-tapped bookmark in the editor.
 */
class BookmarkEditLongClickListener implements AdapterView.OnItemLongClickListener {

  final CBookmarksActivity activity;

  BookmarkEditLongClickListener(final CBookmarksActivity activityArg) {
    activity = activityArg;
  }

  @Override
  public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    Cursor c = (Cursor) parent.getItemAtPosition(position);
    // id is the row's _id, as cursor adapters report it; saveBookmark updates rather than inserts
    // for an id of 0 or more.
    activity.startActivity(new Intent(activity, CEditBookmarkActivity.class).putExtra("id", id)
        .putExtra("title", c.getString(c.getColumnIndex("title")))
        .putExtra("url", c.getString(c.getColumnIndex("url")))
        .putExtra("folder", c.getString(c.getColumnIndex("folder"))));
    // true consumes the long tap, so no item click follows.
    return true;
  }
}
