/*
 * Shows a list of FileItem entries in a grid, each cell with the item's name, a thumbnail chosen
 * by its type and a flag overlay for selection. Both setItems and replaceItems swap the list
 * reference and redraw. Selection is a set of positions changed by toggleSelection and
 * clearSelection. Cell views are looked up once at inflation and kept in the holder stored in the
 * view's tag.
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
import avalon.clockvault.clockvault.FileItem;

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MediaItemAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FileItem> items;
    /**
     * Keyed by position, not by item, and left untouched when the list is replaced, so the same
     * positions stay flagged in the new list.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    private static class MediaViewHolder {
        ImageView thumb;
        TextView title;
        RelativeLayout flag;
    }

    public MediaItemAdapter(Context context, ArrayList<FileItem> items) {
        this.context = context;
        this.items = items;
    }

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

    /**
     * ArrayList.get throws IndexOutOfBoundsException for a position outside the list; getItem also
     * goes through here.
     */
    public FileItem getMedia(int position) {
        return items.get(position);
    }

    /**
     * Stores the reference without copying and redraws; replaceItems below does the same.
     */
    public void setItems(ArrayList<FileItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }

    public void toggleSelection(int position) {
        // An absent key reads as false, so the first toggle selects and the second deletes:
        // toggling position 0 twice leaves getSelectedCount at 0.
        boolean selected = !selectedItems.get(position);

        setSelected(position, selected);

    }

    public void replaceItems(ArrayList<FileItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        // The old array is replaced, so an array returned earlier by getSelectedItems keeps its
        // positions.
        selectedItems = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMedia(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same item only while the list stays
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaViewHolder holder;
        LayoutInflater mInflater;

        if (convertView == null) {
            mInflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            holder = new MediaViewHolder();

            convertView = mInflater.inflate(
                    R.layout.c_gridview_item_file, null);

            holder.thumb = (ImageView) convertView.findViewById(R.id.img_gridview_item);
            holder.title = (TextView) convertView.findViewById(R.id.txt_gridview_item_title);
            // Set once at inflation and kept through recycling, since every cell of this adapter
            // uses the same layout.
            holder.thumb.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.flag = (RelativeLayout) convertView.findViewById(R.id.lout_item_flag);

            convertView.setTag(holder);


        } else {
            holder = (MediaViewHolder) convertView.getTag();
        }

        // item.type must not be null, since equalsIgnoreCase is called on it below.
        FileItem item = getMedia(position);

        holder.title.setText(item.name);

        // The type name is compared case-insensitively. Only "image" and "video" load
        // from the file; any unknown value gets the same generic icon as "file".
        if (item.type.equalsIgnoreCase("file")) {
            Glide.with(context).load(R.drawable.ic_filetype_other).centerCrop().crossFade().into(holder.thumb);
        } else if (item.type.equalsIgnoreCase("image")) {
            Glide.with(context).load(item.file.getPath()).centerCrop().crossFade().into(holder.thumb);
        } else if (item.type.equalsIgnoreCase("audio")) {
            Glide.with(context).load(R.drawable.ic_filetype_music).centerCrop().crossFade().into(holder.thumb);
        } else if (item.type.equalsIgnoreCase("video")) {
            // Decodes one frame of the video file into a 100 by 100 bitmap for the thumbnail,
            // using Glide's shared bitmap pool.
            Glide
                    .with(context)
                    .load(item.file.getPath())
                    .asBitmap()
                    .centerCrop()
                    .override(100, 100)
                    .videoDecoder(new FileDescriptorBitmapDecoder(
                            new VideoBitmapDecoder(2000000),
                            Glide.get(context).getBitmapPool(),
                            com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888
                    ))
                    .into(holder.thumb);
        } else {
            Glide
                    .with(context)
                    .load(R.drawable.ic_filetype_other)
                    .centerCrop()
                    .crossFade()
                    .into(holder.thumb);
        }

        // Recycled cells always reset the flag here, so it shows this position's selection and not
        // that of the cell's earlier row.
        holder.flag.setVisibility(selectedItems.get(position) ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
