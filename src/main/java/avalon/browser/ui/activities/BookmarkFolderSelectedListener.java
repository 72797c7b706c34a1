/*
 * Reacts to choices in the bookmark editor's folder spinner by showing the activity's new-folder
 * text field only while the first entry is selected.
 */
package avalon.browser.ui.activities;

import android.view.View;
import android.widget.AdapterView;

class BookmarkFolderSelectedListener implements AdapterView.OnItemSelectedListener {

  final CEditBookmarkActivity activity;

  BookmarkFolderSelectedListener(final CEditBookmarkActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onItemSelected(@SuppressWarnings("unused") AdapterView< ? > parent, @SuppressWarnings("unused") View view, int position, @SuppressWarnings("unused") long id) {
	
    // Position 0 is treated as the new-folder choice, and focus moves to the field so the name can
    // be typed at once; any other position hides it with GONE, so it takes no space.
    if (position == 0) {
      activity.newFolderField.setVisibility(View.VISIBLE);
      activity.newFolderField.requestFocus();
    }
    else {
      activity.newFolderField.setVisibility(View.GONE);
    }
  }


  @Override
  public void onNothingSelected(@SuppressWarnings("unused") AdapterView< ? > parent) {
  }
}
