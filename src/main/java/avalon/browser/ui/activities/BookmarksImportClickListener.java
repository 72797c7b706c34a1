/*
 * Starts a history and bookmark import from the source the user picked: a HistoryImportTask is
 * created with the activity in both constructor roles, and a non-cancelable, indeterminate
 * progress dialog is stored on the activity and shown.
 */
package avalon.browser.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import avalon.browser.tasks.HistoryImportTask;
import avalon.clockvault.clockvault.R;

class BookmarksImportClickListener  implements DialogInterface.OnClickListener {

  final CBookmarksActivity activity;
  private final String[] urls;
  
  BookmarksImportClickListener(final CBookmarksActivity activityArg, final String[] urlsArg) {
    activity = activityArg;
    this.urls = urlsArg;
  }


  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    dialog.dismiss();
    
    activity.importTask = new HistoryImportTask(activity, activity);
    activity.progressDialog = ProgressDialog.show(activity, activity.getString(R.string.HistoryBookmarksImportTitle), activity.getString(R.string.HistoryBookmarksImportInitialMessage), true, false);
    activity.progressDialog.show();
    
    // only one import may run at a time
    if (CBookmarksActivity.runningImport.compareAndSet(null, activity.importTask)) {
    	// which indexes urls directly, so the dialog's items must be in the same order as the
    	// array; execute runs only when compareAndSet found the static runningImport slot null and
    	// stored this task in it.
    	activity.importTask.execute(urls[which]);
    }
  }
}
