/*
 * Adapts a list of AppImageEntry to a grid, binding each recycled cell with Glide. It loads the
 * thumbnail when one is set and the path otherwise, centre-cropped, and shows the download mark on
 * entries not yet downloaded. The list is the caller's own object, so changes to it appear after
 * notifyDataSetChanged.
 */
package velvonor.applock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import avalon.clockvault.clockvault.R;
import avalon.media.AppImageEntry;

/**
 * The lock background grid: each entry's thumbnail (a bundled asset, a file, or the remote preview of a
 * background not downloaded yet, which carries a download mark).
 */
class BackgroundAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<AppImageEntry> entries;

    /** assetFolder is the folder the bundled entries come from; their paths already name it. */
    BackgroundAdapter(Context context, ArrayList<AppImageEntry> entries, String assetFolder) {
        this.context = context;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.c_background_item, parent, false);
        }
        AppImageEntry entry = entries.get(position);
        // Starting a new Glide load into a recycled ImageView replaces its earlier request, so a
        // fast-scrolled cell ends up with its current entry's image.
        Glide.with(context)
                .load(entry.thumbnail != null ? entry.thumbnail : entry.path)
                .centerCrop()
                .into((ImageView) convertView.findViewById(R.id.bg_item_image));
        // Set on every bind, so a recycled cell never keeps the mark of its previous entry.
        convertView.findViewById(R.id.bg_item_download).setVisibility(entry.downloaded ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
