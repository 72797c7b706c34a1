/*
 * Backs the download list view with DownloadFile records and builds each row from a recycled or
 * newly inflated layout, choosing button visibility and progress text from the item's status
 * string. Each bind attaches open, clear and cancel listeners that keep this adapter and the row
 * position and later read items and activity from it.
 */
package avalon.browser.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import avalon.browser.model.DownloadFile;
import avalon.clockvault.clockvault.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class DownloadListAdapter extends BaseAdapter {

	/**
	 * setItems clears this list and adds the caller's entries, so the adapter never holds the
	 * caller's list itself, and later changes to that list show only after the next setItems call.
	 */
	ArrayList<DownloadFile> items = new ArrayList<DownloadFile>();

	/**
	 * Package-visible so the row click listeners can cast it to CDownloadActivity.
	 */
	Activity activity;

	public DownloadListAdapter(Activity activityArg) {
		activity = activityArg;
	}

	public void setItems(ArrayList<DownloadFile> list) {
		items.clear();
		items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so a reused view still has its old texts and visibilities; each
		// branch below therefore sets all three buttons.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.c_rowlayout_downloadlist, null);
		}

		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		tv_name.setText("" + items.get(position).getFileName());

		TextView tv_progress = (TextView) convertView
				.findViewById(R.id.tv_progress);
		// "In Progress" shows only cancel, with text such as "In Progress 42 %"; "Completed" shows
		// open and clear; any other status shows only clear, with the bare status text.
		if(items.get(position).getStatus().equals("In Progress")){
		convertView	.findViewById(R.id.btnOpen).setVisibility(View.GONE);
		convertView	.findViewById(R.id.btnclear).setVisibility(View.GONE);
		convertView	.findViewById(R.id.btncancel).setVisibility(View.VISIBLE);
		tv_progress.setText(items.get(position).getStatus()+" "+items.get(position).getProgress()
						+ " %");
		}else if(items.get(position).getStatus().equals("Completed")){
			convertView	.findViewById(R.id.btnOpen).setVisibility(View.VISIBLE);
			convertView	.findViewById(R.id.btnclear).setVisibility(View.VISIBLE);
			convertView	.findViewById(R.id.btncancel).setVisibility(View.GONE);
			tv_progress.setText(""
					+ items.get(position).getStatus());
		}else{
			convertView	.findViewById(R.id.btnOpen).setVisibility(View.GONE);
			convertView	.findViewById(R.id.btnclear).setVisibility(View.VISIBLE);
			convertView	.findViewById(R.id.btncancel).setVisibility(View.GONE);
			tv_progress.setText(""
					+ items.get(position).getStatus());
		}
		// Listeners are replaced on every bind, so a recycled row acts on its current position
		// rather than the one it showed before.
		convertView.findViewById(R.id.btnOpen).setOnClickListener(
				new DownloadOpenClickListener(this, position));
		convertView.findViewById(R.id.btnclear).setOnClickListener(
				new DownloadClearClickListener(this, position));
		convertView.findViewById(R.id.btncancel).setOnClickListener(
				new DownloadCancelClickListener(this, position));
		return convertView;
	}
}
