/*
 * Runs a two-level browser in one RecyclerView. loadFolders reads the media store once and groups
 * paths by directory, and showFolders puts up the folder grid. Choosing a folder swaps in the item
 * grid, and Back returns to the folders. images and selected are handed to both item adapters and
 * read here by position and by equality. Picks persist across folders and are returned together;
 * only the Video type uses the Thumb adapters at each step.
 */
package avalon.clockvault.imagepicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import avalon.clockvault.clockvault.R;
import avalon.clockvault.imagepicker.adapter.FolderAdapter;
import avalon.clockvault.imagepicker.adapter.FolderThumbAdapter;
import avalon.clockvault.imagepicker.adapter.ImageAdapter;
import avalon.clockvault.imagepicker.adapter.ImageThumbAdapter;
import avalon.clockvault.imagepicker.listener.FolderSelectListener;
import avalon.clockvault.imagepicker.listener.ImageSelectListener;
import avalon.clockvault.imagepicker.model.Folder;
import avalon.clockvault.imagepicker.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Lists the media store's files of the type in the extra "Type" (Image, Video, Audio or File) by folder,
 * lets the user select some, and returns their paths in the extra "paths". Videos use the Thumb adapters,
 * which draw a frame of the video.
 */
public class CImagePickerActivity extends AppCompatActivity implements FolderSelectListener, ImageSelectListener {
    Toolbar toolbar;
    RecyclerView recyclerView;
    String type;
    boolean video;
    ArrayList<Folder> folders;
    /**
     * Items of the folder on show, passed to both item adapters.
     */
    ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Picks across all folders in the order made; the result follows this order.
     */
    ArrayList<ImageItem> selected = new ArrayList<>();
    FolderAdapter folderAdapter;
    FolderThumbAdapter folderThumbAdapter;
    ImageAdapter imageAdapter;
    ImageThumbAdapter imageThumbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_image_picker);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        type = getIntent().getStringExtra("Type");
        // equalsIgnoreCase(null) is false, so a missing Type matches no branch and lists images.
        video = "video".equalsIgnoreCase(type);
        toolbar.setTitle(type);
        setSupportActionBar(toolbar);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        folderAdapter = new FolderAdapter(this, this);
        folderThumbAdapter = new FolderThumbAdapter(this, this);
        imageAdapter = new ImageAdapter(this, images, selected, this);
        imageThumbAdapter = new ImageThumbAdapter(this, images, selected, this);
        // The storage permission was granted in the intro (StoragePermissionSlide).
        loadFolders();
    }

    /**
     * Groups the media store's rows by the folder that holds each file, newest first.
     */
    void loadFolders() {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // selection and args stay null for images, video and audio, so every row of that table is
        // read.
        String selection = null;
        String[] args = null;
        if (video) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if ("audio".equalsIgnoreCase(type)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if ("file".equalsIgnoreCase(type)) {
            // Files that are no media, without the folders themselves (format 0x3001).
            uri = MediaStore.Files.getContentUri("external");
            selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND format!=?";
            // Media type 0 is the media store's value for none of image, audio, video or playlist.
            args = new String[]{"0", "12289"};
        }
        // Keyed by full parent path, so same-named folders in different places stay apart.
        // Insertion order puts the folder of the newest file first.
        LinkedHashMap<String, Folder> byDir = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args,
                MediaStore.MediaColumns.DATE_ADDED + " DESC");
        while (cursor.moveToNext()) {
            File file = new File(cursor.getString(0));
            Folder folder = byDir.get(file.getParent());
            if (folder == null) {
                // For example /sdcard/DCIM/Camera/a.jpg goes to a folder named Camera, keyed by
                // /sdcard/DCIM/Camera.
                folder = new Folder(file.getParentFile().getName());
                byDir.put(file.getParent(), folder);
            }
            folder.getImages().add(new ImageItem(file.getPath()));
        }
        cursor.close();
        folders = new ArrayList<>(byDir.values());
        showFolders();
    }

    void showFolders() {
        // Resets the title set by onFolderSelected or onImageClick.
        toolbar.setTitle(type);
        if (video) {
            folderThumbAdapter.setFolders(folders);
            recyclerView.setAdapter(folderThumbAdapter);
        } else {
            folderAdapter.setFolders(folders);
            recyclerView.setAdapter(folderAdapter);
        }
    }

    @Override
    public void onFolderSelected(Folder folder) {
        toolbar.setTitle(folder.getName());
        if (video) {
            // One item adapter serves every folder; its content is replaced before it is attached.
            imageThumbAdapter.replaceImages(folder.getImages());
            imageThumbAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(imageThumbAdapter);
        } else {
            imageAdapter.replaceImages(folder.getImages());
            imageAdapter.notifyDataSetChanged();
            recyclerView.setAdapter(imageAdapter);
        }
    }

    @Override
    public void onImageClick(View view, int position) {
        ImageItem image = images.get(position);
        // indexOf uses ImageItem.equals, so a pick is found by path rather than by object.
        int index = selected.indexOf(image);
        if (video) {
            if (index >= 0) {
                imageThumbAdapter.removeAt(index, position);
            } else {
                imageThumbAdapter.addSelected(image);
            }
        } else {
            if (index >= 0) {
                imageAdapter.removeAt(index, position);
            } else {
                imageAdapter.addSelected(image);
            }
        }
        // Counts picks over all folders, e.g. two here and one elsewhere show 3 selected.
        toolbar.setTitle(selected.size() + " selected");
    }

    @Override
    public void onBackPressed() {
        // From the folder grid Back leaves without setResult, so the caller gets RESULT_CANCELED.
        if (recyclerView.getAdapter() == imageAdapter || recyclerView.getAdapter() == imageThumbAdapter) {
            showFolders();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_done) {
            // Paths keep the pick order; with no picks an empty list still comes back with
            // RESULT_OK.
            ArrayList<String> paths = new ArrayList<>();
            for (ImageItem image : selected) {
                paths.add(image.getPath());
            }
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("paths", paths));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
