/*
 * Backs a list view of lockable items. The constructor builds four fixed rows from the current
 * lock table, then starts a LoadAppsTask that scans launcher activities on a background thread.
 * When the task ends, its rows are appended on the main thread after the fixed ones, the list is
 * refreshed, and the listener, if set by then, hears onLoadingFinished. Row views are recycled and
 * rebound from AppListItem fields.
 */
package velvonor.applist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import avalon.clockvault.clockvault.R;
import velvonor.applock.AppLockManager;

/**
 * The app-lock list: a title row, Wi-Fi (row 1) and Bluetooth (row 2), a second title row, then the
 * launchable apps. The apps are loaded in the background; the listener hears when that is done.
 */
public class AppListAdapter extends BaseAdapter {

    public interface Listener {
        void onLoadingFinished();

        void onStateChanged(boolean lockable);
    }

    private final Context context;
    private final List<AppListItem> items = new ArrayList<AppListItem>();
    private Listener listener;

    public AppListAdapter(Context context) {
        this.context = context;
        // The lock table is read here and again inside the task. The fixed rows and the app rows
        // each reflect the table as it was at their own read.
        Collection<String> locked = new AppLockManager(context).getLockedApps();
        items.add(new AppListItem(null, "Advanced", null, false));
        items.add(new AppListItem("com.wifi", "Wi-Fi", context.getResources().getDrawable(R.drawable.wifi),
                locked.contains("com.wifi")));
        items.add(new AppListItem("com.bt", "Bluetooth", context.getResources().getDrawable(R.drawable.bluetooth),
                locked.contains("com.bt")));
        items.add(new AppListItem(null, "Applications", null, false));
        // Starts from the constructor. A listener set after the task has finished never hears
        // onLoadingFinished.
        new LoadAppsTask().execute();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions. Rows are only appended, so existing positions never move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.c_applist_item, parent, false);
        }
        AppListItem item = items.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.applist_item_icon);
        ImageView lock = (ImageView) convertView.findViewById(R.id.applist_item_image);
        ((TextView) convertView.findViewById(R.id.applist_item_name)).setText(item.label);
        icon.setImageDrawable(item.icon);
        // Title rows have no package, so their icon and lock image are hidden. Visibility is set
        // on every bind, so a recycled view is always reset.
        icon.setVisibility(item.isLockable() ? View.VISIBLE : View.GONE);
        lock.setVisibility(item.isLockable() ? View.VISIBLE : View.GONE);
        // Shows the locked flag captured when the row was built; it does not re-read the table.
        lock.setImageResource(item.locked ? R.drawable.app_lock : R.drawable.app_unlock);
        return convertView;
    }

    class LoadAppsTask extends AsyncTask<Void, Void, List<AppListItem>> {

        @Override
        protected List<AppListItem> doInBackground(Void... params) {
            PackageManager pm = context.getPackageManager();
            Collection<String> locked = new AppLockManager(context).getLockedApps();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            List<AppListItem> apps = new ArrayList<AppListItem>();
            List<String> seen = new ArrayList<String>();
            for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
                String packageName = info.activityInfo.packageName;
                // Leaves out this app. A package with several launcher activities is listed once,
                // with the label and icon of the first match returned.
                if (!packageName.equals(context.getPackageName()) && !seen.contains(packageName)) {
                    seen.add(packageName);
                    apps.add(new AppListItem(packageName, String.valueOf(info.loadLabel(pm)), info.loadIcon(pm),
                            locked.contains(packageName)));
                }
            }
            return apps;
        }

        @Override
        protected void onPostExecute(List<AppListItem> apps) {
            // Runs on the main thread, so items is changed only on the thread the list reads it
            // from.
            items.addAll(apps);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLoadingFinished();
            }
        }
    }
}
