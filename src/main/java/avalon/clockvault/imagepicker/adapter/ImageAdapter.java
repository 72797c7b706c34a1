/*
 * RecyclerView adapter for a grid of media items that marks the items found in a separate selected
 * list with a dimmed overlay and a check mark. Both lists are the caller's own objects, held by
 * reference, so the caller and this adapter see each other's changes. Each ImageViewHolder sends
 * taps straight to the ImageSelectListener along with the adapter position. Selection changes go
 * through addSelected, removeAt or clearSelected, each of which changes the list and redraws the
 * affected rows.
 */
package avalon.clockvault.imagepicker.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

import com.bumptech.glide.Glide;

import avalon.clockvault.imagepicker.listener.ImageSelectListener;
import avalon.clockvault.imagepicker.model.ImageItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private List<ImageItem> images;
    private List<ImageItem> selected;
    private Context context;
    private LayoutInflater inflater;

    public void clearSelected() {
        selected.clear();
        // Full refresh, because any row may have been showing the check mark.
        notifyDataSetChanged();
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private View alphaView;

        public ImageViewHolder(View view, ImageSelectListener selectListener) {
            super(view);
            this.thumbnail = (ImageView)view.findViewById(R.id.image_view);
            this.alphaView = view.findViewById(R.id.view_alpha);
            this.selectListener = selectListener;
            view.setOnClickListener(this);
        }

        private final ImageSelectListener selectListener;

        @Override
        public void onClick(View v) {
            v.setSelected(true);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives that value unchanged.
            this.selectListener.onImageClick(v, this.getAdapterPosition());
        }
    }

    private ImageSelectListener selectListener;

    public ImageAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selectedList, ImageSelectListener selectListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.images = dataList;
        selected = selectedList;
        this.selectListener = selectListener;
    }

    /**
     * Matches by path, not by object identity, so an equal item built elsewhere still counts. It
     * stops at the first match and returns false for an empty list.
     */
    private boolean isSelected(ImageItem image) {
        ImageItem item;
        Iterator<ImageItem> iterator = selected.iterator();
        do {
            if (iterator.hasNext()) {
                item = iterator.next();
            } else {
                return false;
            }
        } while (!item.getPath().equals(image.getPath()));
        return true;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolderAt(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        bindImageHolder(holder, position);
    }

    public void bindImage(ImageViewHolder holder, int position) {
        ImageItem image = images.get(position);
        Glide.with(context)
                .load(image.getPath())
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_placeholder)
                .into(holder.thumbnail);
        // Audio files and documents have no thumbnail: the name tells them apart.
        ((TextView) holder.itemView.findViewById(R.id.txt_name)).setText(new File(image.getPath()).getName());
        // Both branches set the overlay, because recycled holders keep the previous item's state.
        // The cast requires the item layout's root to be a FrameLayout.
        if (isSelected(image)) {
            holder.alphaView.setAlpha(0.5f);
            ((FrameLayout)holder.itemView).setForeground(ContextCompat.getDrawable(context, R.drawable.ic_done_white));
        } else {
            holder.alphaView.setAlpha(0.0f);
            ((FrameLayout)holder.itemView).setForeground(null);
        }
    }

    public void addSelected(ImageItem image) {
        selected.add(image);
        // Redraws only the row of image, found by indexOf in the shown list.
        notifyItemChanged(images.indexOf(image));
    }

    /**
     * selectedIndex indexes the selected list, while position is the adapter row to redraw; the
     * two are independent, e.g. removing selected[0] that is shown at row 7.
     */
    public void removeAt(int selectedIndex, int position) {
        selected.remove(selectedIndex);
        notifyItemChanged(position);
    }

    /**
     * Fills the shared list in place without any notify call, so the caller must refresh the
     * adapter afterwards.
     */
    public void replaceImages(List<ImageItem> list) {
        images.clear();
        images.addAll(list);
    }

    public void bindImageHolder(ImageViewHolder holder, int position)
    {
        bindImage(holder, position);
    }

    public ImageViewHolder createImageHolder(ViewGroup view, int type) {
        return new ImageViewHolder(inflater.inflate(R.layout.c_item_image, view, false), this.selectListener);
    }

    public ImageViewHolder createImageHolderAt(ViewGroup view, int type) {
        return createImageHolder(view, type);
    }
}
