/*
 * Clear button handler for one download row: it parses the id string of the item at its fixed
 * position and passes it, with that position, to the activity's removeRecord.
 */
package avalon.browser.ui.activities;

import android.view.View;

class DownloadClearClickListener implements View.OnClickListener {

  final DownloadListAdapter adapter;
  private final int position;


  DownloadClearClickListener(DownloadListAdapter adapterArg, final int positionArg) {
    this.adapter = adapterArg;
    position = positionArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
	  ((CDownloadActivity) adapter.activity).removeRecord(Integer.parseInt(adapter.items.get(position).getId()), position);
  }
}
