/*
 * Feeds a list widget with one row per captured file, showing a thumbnail that Glide loads from
 * the file path and a caption cut from the file name. The file list is held by reference and
 * swapped whole through setFiles, which triggers a redraw. Rows are recycled through a holder
 * stored in each view's tag.
 */
package avalon.clockvault.clockvault.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class BreakInAlertAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> files;

    public BreakInAlertAdapter(Context context, ArrayList<File> files) {
        this.context = context;
        this.files = files;
    }

    /**
     * Stores the new list reference without copying it, then redraws so getCount and getView read
     * the new list.
     */
    public void setFiles(ArrayList<File> newFiles) {
        this.files = newFiles;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    static class BreakInAlertHolder {
        ImageView thumb;
        TextView dateTime;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BreakInAlertHolder holder;
        LayoutInflater mInflater;

        // A recycled row already carries its holder in the tag, so only a freshly inflated row
        // creates one.
        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            holder = new BreakInAlertHolder();

            convertView = mInflater.inflate(
                    R.layout.c_item_break_in_alert_list, null);
            convertView.setTag(holder);
        } else {
            holder = (BreakInAlertHolder) convertView.getTag();
        }

        holder.thumb = (ImageView) convertView.findViewById(R.id.img_breakinalert_thumb);
        holder.dateTime = (TextView) convertView.findViewById(R.id.txt_breakinalert_datetime);
        // Keeps everything after the last slash, e.g. "/dir/abcdefghijklmnopqrst.jpg" gives
        // "abcdefghijklmnopqrst.jpg".
        String dateTimeStr = files.get(position).getPath().substring(files.get(position).getPath().lastIndexOf("/") + 1);
        // Keeps the first 19 characters, giving "abcdefghijklmnopqrs" in the example above; a file
        // name shorter than 19 characters makes substring throw StringIndexOutOfBoundsException.
        dateTimeStr = dateTimeStr.substring(0, 19);
        holder.dateTime.setText(dateTimeStr);

        // Glide loads the image asynchronously and crops it to fill the view; loading into a
        // recycled view replaces the request left by its earlier row.
        Glide.with(context).load(files.get(position).getPath()).centerCrop().crossFade().into(holder.thumb);

        return convertView;
    }
}
