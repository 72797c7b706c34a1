/*
 * Handles a choice in the clear-bookmarks dialog by dismissing it and calling
 * BookmarksProvider.clear with two flags chosen by the tapped index.
 */
package avalon.browser.ui.activities;

import android.content.DialogInterface;

import avalon.browser.providers.BookmarksProvider;

class BookmarksClearClickListener implements DialogInterface.OnClickListener {

  final CBookmarksActivity activity;

  BookmarksClearClickListener(final CBookmarksActivity activityArg) {
    activity = activityArg;
  }


  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    // Index 0 passes (true, false), 1 passes (false, true) and 2 passes both true; any other index
    // only dismisses the dialog.
    switch (which) {
      case 0:
        BookmarksProvider.clear(activity.getContentResolver(), true, false);
        break;

      case 1:
        BookmarksProvider.clear(activity.getContentResolver(), false, true);
        break;

      case 2:
        BookmarksProvider.clear(activity.getContentResolver(), true, true);
        break;
    }
  }
}
