/*
 * RecyclerView adapter that shows one row per folder, with a thumbnail of its first image, its
 * name and its image count. Rows are created from the c_item_folder layout through
 * onCreateViewHolder, createFolderHolder and createFolderViewHolder, and filled through
 * onBindViewHolder, bindFolderItem and bindFolder. Each bound row gets a FolderClickListener that
 * reads this adapter's clickListener when tapped. setFolders replaces the whole list and redraws
 * every row.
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

import com.bumptech.glide.Glide;

import avalon.clockvault.imagepicker.listener.FolderSelectListener;
import avalon.clockvault.imagepicker.model.Folder;
import avalon.clockvault.imagepicker.model.ImageItem;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<Folder> folders;
    private Context context;
    private LayoutInflater inflater;

    public FolderAdapter(Context context, FolderSelectListener clickListener) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // setFolders must run before the list is laid out, because folders starts as null.
        return folders.size();
    }

    @Override
    public FolderAdapter.FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        bindFolderItem(holder, position);

    }

    public void bindFolder(FolderViewHolder holder, final int position) {
        final Folder folder = folders.get(position);
        // Each folder needs at least one image, because the thumbnail is taken from index 0. The
        // placeholder shows while loading and also when loading fails.
        Glide.with(context).load(folder.getImages().get(0).getPath())
                .placeholder(R.drawable.folder_placeholder)
                .error(R.drawable.folder_placeholder)
                .into(holder.thumbnail);
        holder.nameView.setText(folders.get(position).getName());
        holder.countView.setText(String.valueOf(folders.get(position).getImages().size()));
        // A new listener is set on every bind, because a recycled row would otherwise report the
        // folder it showed before.
        holder.itemView.setOnClickListener(new FolderClickListener(this, folder));
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
        // Uses a full refresh because the new list may differ in size and order.
        notifyDataSetChanged();
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumbnail;
        private TextView nameView;
        private TextView countView;

        public FolderViewHolder(View itemView)
        {
            super(itemView);
            this.thumbnail = ((ImageView)itemView.findViewById(android.support.v7.appcompat.R.id.image));
            this.nameView = ((TextView)itemView.findViewById(R.id.tv_name));
            this.countView = ((TextView)itemView.findViewById(R.id.tv_number));
        }
    }

    /**
     * Read by FolderClickListener, which skips the call when it is null.
     */
    final FolderSelectListener clickListener;

    public void bindFolderItem(FolderViewHolder  holder, int position) {
        bindFolder(holder, position);
    }

    public FolderViewHolder  createFolderViewHolder(ViewGroup view,int type) {
        return new FolderViewHolder (inflater.inflate(R.layout.c_item_folder, view, false));
    }

    public FolderViewHolder  createFolderHolder(ViewGroup view,int type) {
        return createFolderViewHolder(view,type);
    }
}
