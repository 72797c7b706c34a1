/*
 * Cancel button handler for one download row: it parses the id string of the item at its fixed
 * position and passes it, with that position, to the activity's deleteDownload.
 */
package avalon.browser.ui.activities;

import android.view.View;

class DownloadCancelClickListener implements View.OnClickListener {

  final DownloadListAdapter adapter;
  private final int position;


  DownloadCancelClickListener(DownloadListAdapter adapterArg, final int positionArg) {
    this.adapter = adapterArg;
    position = positionArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
	  ((CDownloadActivity) adapter.activity).deleteDownload(Integer.parseInt(adapter.items.get(position).getId()), position);
  }
}
