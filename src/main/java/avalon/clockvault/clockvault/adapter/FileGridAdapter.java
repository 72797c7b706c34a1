/*
 * Fills a grid with one cell per file in a fixed array and draws each cell according to a type
 * string given once at construction. Glide loads real thumbnails for images and one still frame
 * for videos, while audio and other files get a file-name caption and a stock icon. A set of
 * selected positions drives a flag overlay in each cell. toggleSelection and clearSelection change
 * that set and trigger a redraw, and getSelectedItems and getSelectedCount expose it to the
 * caller.
 */
package avalon.clockvault.clockvault.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.AppUtils;

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;

import java.io.File;

public class FileGridAdapter extends BaseAdapter {

    private Context context;
    private File[] files;
    /**
     * Compared case-insensitively against "image", "video" and "audio", and anything else is drawn
     * as a generic file; it never changes, so a recycled cell always has the layout its type
     * needs.
     */
    private String type;
    /**
     * Holds only selected positions, each mapped to true; deselected positions are deleted rather
     * than set to false, so size() equals the selected count.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private static class FileViewHolder {
        ImageView videoPlay;
        ImageView thumb;
        RelativeLayout flag;
        TextView title;
    }

    /**
     * The array is kept by reference, and its length fixes getCount.
     */
    public FileGridAdapter(Context context, File[] files, String type) {
        this.context = context;
        this.files = files;
        this.type = type;
    }

    /**
     * Returns the lower-cased text after the last dot, cutting off a query part first and then
     * anything from a percent sign or slash: "/m/Song.MP3?x=1" gives "mp3", "a.b%20c" gives "b",
     * "dir.v2/name" gives "v2", and a path with no dot gives null.
     */
    private String getFileExtension(String fileUrl) {
        String reducedStr = null;

        if (fileUrl.indexOf("?") > -1) {
            fileUrl = fileUrl.substring(0, fileUrl.indexOf("?"));
        }
        if (fileUrl.lastIndexOf(".") == -1) {
            reducedStr = null;
        } else {
            reducedStr = fileUrl.substring(fileUrl.lastIndexOf(".") + 1);
            if (reducedStr.indexOf("%") > -1) {
                reducedStr = reducedStr.substring(0, reducedStr.indexOf("%"));
            }
            if (reducedStr.indexOf("/") > -1) {
                reducedStr = reducedStr.substring(0, reducedStr.indexOf("/"));
            }
            reducedStr = reducedStr.toLowerCase();
        }
        return reducedStr;
    }

    /**
     * Adds or removes the position, then redraws so the flag overlay updates at once.
     */
    private void setSelected(int position, boolean selected) {
        if (selected) {
            selectedItems.put(position, true);
        } else {
            selectedItems.delete(position);
        }

        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get yields false for an absent key, so an unselected position becomes
        // selected: toggling position 3 twice first stores it (count 1) and then deletes it (count
        // 0).
        boolean selected = !selectedItems.get(position);

        setSelected(position, selected);

    }

    /**
     * Returns the live array, not a copy; after clearSelection, a reference taken earlier no
     * longer tracks the adapter, because a new array replaces it.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void clearSelection() {
        // Assigning a new empty array drops every position, and the redraw then hides every flag.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return files.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileViewHolder holder;
        LayoutInflater mInflater;

        // Only a new cell is inflated and given an empty holder in its tag; recycled cells reuse
        // the holder they already carry.
        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            holder = new FileViewHolder();

            // Image and video cells share the thumbnail layout, while audio and other files use
            // the layout that has a title.
            if (type.equalsIgnoreCase("image")) {
                convertView = mInflater.inflate(
                        R.layout.c_gridview_item, null);
            } else if (type.equalsIgnoreCase("video")) {
                convertView = mInflater.inflate(
                        R.layout.c_gridview_item, null);
            } else if (type.equalsIgnoreCase("audio")) {
                convertView = mInflater.inflate(
                        R.layout.c_gridview_item_file, null);
            } else {
                convertView = mInflater.inflate(
                        R.layout.c_gridview_item_file, null);
            }

            convertView.setTag(holder);


        } else {
            holder = (FileViewHolder) convertView.getTag();
        }

        if (type.equalsIgnoreCase("image")) {
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.videoPlay = (ImageView) convertView.findViewById(R.id.img_gridview_item_video_play);

            // Images load straight from the file path, cropped to fill the thumbnail.
            Glide
                    .with(context)
                    .load(files[position].getPath())
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumb);

        } else if (type.equalsIgnoreCase("video")) {
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.videoPlay = (ImageView) convertView.findViewById(R.id.img_gridview_item_video_play);

            // Only the video branch makes the play icon visible; image cells leave it as the
            // layout declares it.
            holder.videoPlay.setVisibility(View.VISIBLE);

            // asBitmap with a FileDescriptorBitmapDecoder wrapping a VideoBitmapDecoder makes
            // Glide decode one frame of the video as a bitmap, sized to 100 by 100 pixels and
            // stored as ARGB_8888 where possible, reusing bitmaps from Glide's pool.
            Glide
                    .with(context)
                    .load(files[position].getPath())
                    .asBitmap()
                    .centerCrop()
                    .override(100, 100)
                    .videoDecoder(new FileDescriptorBitmapDecoder(
                            new VideoBitmapDecoder(2000000),
                            Glide.get(context).getBitmapPool(),
                            com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    ))
                    .into(holder.thumb);
        } else if (type.equalsIgnoreCase("audio")) {
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.title = (TextView) convertView.findViewById(R.id.txt_gridview_item_title);
            // The caption is the file name after the last slash, e.g. "/x/track.mp3" gives
            // "track.mp3".
            holder.title.setText(files[position].getPath().substring(files[position].getPath().lastIndexOf("/") + 1));

            Glide
                    .with(context)
                    .load(R.drawable.ic_filetype_music)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumb);
        } else {
            holder.thumb = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.title = (TextView) convertView.findViewById(R.id.txt_gridview_item_title);
            holder.title.setText(files[position].getPath().substring(files[position].getPath().lastIndexOf("/") + 1));
            holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            boolean isDocument = false;
            for (String docExt : AppUtils.documentExtensions) {
                if (docExt.equals(getFileExtension(files[position].getPath()))) {
                    isDocument = true;
                    break;
                }
            }

            Glide
                    .with(context)
                    .load(R.drawable.ic_filetype_other)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumb);
        }

        // Recycled cells reset the flag here, so it shows this position's selection and never
        // carries over from another position; INVISIBLE keeps the flag's space in the layout.
        holder.flag = (RelativeLayout) convertView.findViewById(R.id.lout_item_flag);
        holder.flag.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
