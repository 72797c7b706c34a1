/*
 * RecyclerView adapter for folder rows like FolderAdapter, except that the thumbnail is decoded as
 * a 100 by 100 center-cropped bitmap, so video files also get a preview frame. Rows come from the
 * c_item_folder layout via onCreateViewHolder, createFolderHolder and createFolderViewHolder, and
 * are filled via onBindViewHolder, bindFolderItem and bindFolder. setFolders replaces the list and
 * redraws all rows. Each row's FolderThumbClickListener reports its folder through clickListener.
 */
package avalon.clockvault.imagepicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.Glide;

import avalon.clockvault.imagepicker.listener.FolderSelectListener;
import avalon.clockvault.imagepicker.model.Folder;
import avalon.clockvault.imagepicker.model.ImageItem;

import java.util.List;

public class FolderThumbAdapter extends RecyclerView.Adapter<FolderThumbAdapter.FolderThumbViewHolder>
{

    private List<Folder> folders;
    private Context context;
    /**
     * Package-private so FolderThumbClickListener can read it; when it is null, taps are ignored.
     */
    final FolderSelectListener clickListener;
    private LayoutInflater inflater;

    public FolderThumbAdapter(Context context, FolderSelectListener clickListener)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // folders is null until setFolders runs, so that call must happen before the list is laid
        // out.
        return folders.size();
    }

    @Override
    public FolderThumbAdapter.FolderThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FolderThumbViewHolder holder, int position) {
        bindFolderItem(holder, position);
    }

    public void bindFolder(FolderThumbViewHolder holder, final int position) {
        final Folder folder = folders.get(position);

        // Each folder needs a non-empty image list. asBitmap keeps the result a still image. The
        // video decoder grabs the frame at 6,000,000 microseconds, six seconds in, in ARGB_8888,
        // and reuses bitmaps from Glide's pool.
        Glide.with(context)
                .load(folder.getImages().get(0).getPath())
                .asBitmap()
                .centerCrop()
                .override(100, 100)
                .videoDecoder(new FileDescriptorBitmapDecoder(
                        new VideoBitmapDecoder(6000000),
                        Glide.get(context).getBitmapPool(),
                        com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888))
                .into(holder.thumbnail);

        holder.nameView.setText(folders.get(position).getName());
        holder.countView.setText(String.valueOf(folders.get(position).getImages().size()));
        // Rebound on every bind so that a recycled row reports its current folder.
        holder.itemView.setOnClickListener(new FolderThumbClickListener(this, folder));
    }

    public void setFolders(List<Folder> folders)
    {
        this.folders = folders;
        notifyDataSetChanged();
    }

    public static class FolderThumbViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView countView;

        public FolderThumbViewHolder(View itemView)
        {
            super(itemView);
            this.thumbnail = ((ImageView)itemView.findViewById(android.support.v7.appcompat.R.id.image));
            this.nameView = ((TextView)itemView.findViewById(R.id.tv_name));
            this.countView = ((TextView)itemView.findViewById(R.id.tv_number));
        }
    }

    public void bindFolderItem(FolderThumbViewHolder holder, int position)
    {
        bindFolder(holder, position);
    }

    public FolderThumbViewHolder createFolderViewHolder(ViewGroup view, int type)
    {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new FolderThumbViewHolder(inflater.inflate(R.layout.c_item_folder, view, false));
    }

    public FolderThumbViewHolder createFolderHolder(ViewGroup view, int type)
    {
        return createFolderViewHolder(view, type);
    }
}
