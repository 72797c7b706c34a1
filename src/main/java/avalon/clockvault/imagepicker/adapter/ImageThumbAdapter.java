/*
 * RecyclerView adapter for a grid of media items that draws each one as a 100 by 100
 * center-cropped bitmap, so videos show a still frame. It overlays a dimmed layer and a check mark
 * on items found in the selected list. The item list and the selection list are the caller's
 * objects, held by reference, so changes are shared both ways. Each ImageThumbViewHolder reports
 * taps, with its adapter position, to the ImageSelectListener. Selection changes go through
 * addSelected, removeAt and clearSelected, each of which redraws the affected rows.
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

import avalon.clockvault.clockvault.R;

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;

import avalon.clockvault.imagepicker.listener.ImageSelectListener;
import avalon.clockvault.imagepicker.model.ImageItem;

import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class ImageThumbAdapter extends RecyclerView.Adapter<ImageThumbAdapter.ImageThumbViewHolder> {

    private List<ImageItem> images;
    private List<ImageItem> selected;
    private Context context;
    private LayoutInflater inflater;

    public void clearSelected() {
        selected.clear();
        // Full refresh, since any row may still show a check mark.
        notifyDataSetChanged();
    }

    public static class ImageThumbViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;
        private View alphaView;

        public ImageThumbViewHolder(View view, ImageSelectListener selectListener) {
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
            // The position may be NO_POSITION (-1) while the row is being removed; it is passed on
            // as is.
            this.selectListener.onImageClick(v, this.getAdapterPosition());
        }
    }

    private ImageSelectListener selectListener;

    public ImageThumbAdapter(Context context, List<ImageItem> dataList, List<ImageItem> selectedList, ImageSelectListener selectListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.images = dataList;
        selected = selectedList;
        this.selectListener = selectListener;
    }

    /**
     * Compares paths, so a different object for the same file counts as selected. It returns at
     * the first match, and returns false when selected is empty.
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
    public ImageThumbAdapter.ImageThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolderAt(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ImageThumbAdapter.ImageThumbViewHolder holder, int position) {
        bindImageHolder(holder, position);
    }

    public void bindImage(ImageThumbAdapter.ImageThumbViewHolder holder, int position) {
        ImageItem image = images.get(position);
        // The video decoder takes the frame at 6,000,000 microseconds, six seconds in, decoded as
        // ARGB_8888 with bitmaps reused from Glide's pool; still images load as usual.
        Glide.with(context)
                .load(image.getPath())
                .asBitmap()
                .centerCrop()
                .override(100, 100)
                .videoDecoder(new FileDescriptorBitmapDecoder(
                        new VideoBitmapDecoder(6000000),
                        Glide.get(context).getBitmapPool(),
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                .into(holder.thumbnail);
        // Each branch resets both the alpha layer and the foreground, because recycled holders
        // keep the last item's look. The item root must be a FrameLayout for the cast to work.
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
        // Only the row whose item equals image in the shown list is redrawn.
        notifyItemChanged(images.indexOf(image));
    }

    /**
     * selectedIndex points into selected and position into the shown rows, e.g. drop selected[2]
     * and redraw row 5.
     */
    public void removeAt(int selectedIndex, int position) {
        selected.remove(selectedIndex);
        notifyItemChanged(position);
    }

    /**
     * Changes the shared list in place and notifies nothing, so the caller has to refresh the
     * adapter afterwards.
     */
    public void replaceImages(List<ImageItem> list) {
        images.clear();
        images.addAll(list);
    }

    public void bindImageHolder(ImageThumbAdapter.ImageThumbViewHolder holder, int position)
    {
        bindImage(holder, position);
    }

    public ImageThumbAdapter.ImageThumbViewHolder createImageHolder(ViewGroup view, int type) {
        return new ImageThumbAdapter.ImageThumbViewHolder(inflater.inflate(R.layout.c_item_image, view, false), this.selectListener);
    }

    public ImageThumbAdapter.ImageThumbViewHolder createImageHolderAt(ViewGroup view, int type) {
        return createImageHolder(view, type);
    }
}
