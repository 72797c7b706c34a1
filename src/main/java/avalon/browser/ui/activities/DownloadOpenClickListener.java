package avalon.browser.ui.activities;

import android.view.View;

/**
 * Opens the download at the row position captured when the row was bound.
 */
class DownloadOpenClickListener implements View.OnClickListener {

  final DownloadListAdapter adapter;
  private final int position;


  DownloadOpenClickListener(DownloadListAdapter adapterArg, final int positionArg) {
    this.adapter = adapterArg;
    position = positionArg;
  }


  @Override
  public void onClick(@SuppressWarnings("unused") final View v) {
	  ((CDownloadActivity) adapter.activity).openDownload(Integer.parseInt(adapter.items.get(position).getId()), position);
  }
}
