/*
 * Lists the entries of one folder in a grid, tags each by extension, and lets the user unhide or
 * delete one entry or a selection. Unhiding copies a file into a folder on external storage,
 * deletes the original and asks the media scanner to index the copy. Every operation runs as an
 * AsyncTask that shows a ProgressDialog in the shared progressDialog field, changes the shared
 * items list off the UI thread, then dismisses the dialog, hands items to the adapter and toggles
 * the empty-state layout. DownloadsItemHost must finish first, because it creates the adapter that
 * updateSelection and the other tasks call. An accelerometer listener is registered in onResume
 * and removed in onStop while face-down lock is on.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import avalon.clockvault.clockvault.adapter.MediaItemAdapter;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.ui.context.AnimatedView;

@SuppressLint({"NewApi"})
public class CDownloadsActivity extends android.support.v7.app.AppCompatActivity {
    ImageButton fab;
    GridView gridView;
    // Shared list that every task reads and removes from; the adapter is refreshed from it after
    // each task, so indexes here match grid positions.
    ArrayList<FileItem> items = new ArrayList<>();
    MediaItemAdapter adapter;
    RelativeLayout emptyLayout;
    ProgressDialog progressDialog;
    // Subfolder under the external folder that receives unhidden files; onCreate sets it to the
    // tab type.
    String subFolder;
    // Folder being listed, built from AppUtils.selectedItem in onCreate.
    File rootDir;
    Toolbar toolbar;
    // Index into items of the single entry that UnhideFileTask and DeleteTask act on.
    int position = 0;
    boolean isBusy = false;
    String tabType;
    // Non-null while the selection action mode is open.
    android.support.v7.view.ActionMode actionMode;
    private android.support.v7.view.ActionMode.Callback actionModeCallback = new DownloadsActionModeCallback(this);
    SensorManager sensorManager;
    boolean hasSensor;
    Sensor sensor;
    boolean faceUp = false;
    private SensorEventListener sensorListener = new ZAxisSensorListener(this);

    // Runs on the DownloadsItemHost background thread. Each entry, directories included, becomes
    // one FileItem. Its type is the first extension set that matches, checked in the order audio,
    // office, image, video, and "other" otherwise. For example, "Song.MP3" gives "mp3" and is
    // tagged "audio" if that set holds "mp3".
    public void loadFiles() {
        // Cleared first, so each reload rebuilds the list instead of appending duplicates.
        this.items.clear();
        if (this.rootDir.isDirectory()) {
            File[] files = this.rootDir.listFiles();
            for (int i = 0; i < files.length; i++) {
                String extension = getFileExtension(files[i].getPath());
                if (AppUtils.audioExtensions.contains(extension)) {
                    this.items.add(new FileItem(files[i].getName(), extension, "audio", files[i]));
                } else if (AppUtils.officeExtensions.contains(extension)) {
                    this.items.add(new FileItem(files[i].getName(), extension, "file", files[i]));
                } else if (AppUtils.imageExtensions.contains(extension)) {
                    this.items.add(new FileItem(files[i].getName(), extension, "image", files[i]));
                } else if (AppUtils.videoExtensions.contains(extension)) {
                    this.items.add(new FileItem(files[i].getName(), extension, "video", files[i]));
                } else {
                    this.items.add(new FileItem(files[i].getName(), extension, "other", files[i]));
                }
            }
        }
    }

    // Lower-case extension without query string, percent escapes or trailing path parts; null if none.
    private String getFileExtension(String fileName) {
        // For example, "/a/photo.JPG?x=1" is cut to "/a/photo.JPG", which later yields "jpg".
        if (fileName.indexOf("?") > -1) {
            fileName = fileName.substring(0, fileName.indexOf("?"));
        }
        if (fileName.lastIndexOf(".") == -1) {
            return null;
        }
        String substring = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (substring.indexOf("%") > -1) {
            substring = substring.substring(0, substring.indexOf("%"));
        }
        // Needed when the only dot is in a folder name: "/a.b/c" gives "b/c", cut here to "b".
        if (substring.indexOf("/") > -1) {
            substring = substring.substring(0, substring.indexOf("/"));
        }
        return substring.toLowerCase();
    }

    // Dropping the reference lets the next selection in updateSelection start a fresh mode.
    public void onActionModeDestroyed() {
        if (this.actionMode != null) {
            this.actionMode = null;
        }
    }

    // The count is read after the toggle. A mode starts on the first selection, finish() is called on
    // the open mode once the count is zero, and the title shows the new count, as in "3 selected".
    void updateSelection(int i) {
        this.adapter.toggleSelection(i);
        boolean hasSelection = this.adapter.getSelectedCount() > 0;
        if (hasSelection && this.actionMode == null) {
            this.actionMode = startSupportActionMode(this.actionModeCallback);
        } else if (!hasSelection && this.actionMode != null) {
            this.actionMode.finish();
        }
        if (this.actionMode != null) {
            this.actionMode.setTitle(this.adapter.getSelectedCount() + " selected");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 102, whatever its resultCode, reloads the folder with a new
        // adapter.
        if (requestCode == 102) {
            new DownloadsItemHost().execute(new String[0]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_downloads);
        // The tab type doubles as the subfolder name, so unhidden files land in "<external
        // storage>/<folder string>/download/".
        this.tabType = "download";
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        this.subFolder = this.tabType;
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("Download");
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        this.fab = (ImageButton) findViewById(R.id.fab);
        this.gridView = (GridView) findViewById(R.id.gridview);
        this.emptyLayout = (RelativeLayout) findViewById(R.id.lout_no_files);
        this.rootDir = new File(AppUtils.selectedItem);
        if (!this.rootDir.exists()) {
            // mkdir creates only the last path level, so the parent must already exist.
            this.rootDir.mkdir();
        }
        // Loading is asynchronous, so the adapter and grid listeners exist only after this task's
        // onPostExecute.
        new DownloadsItemHost().execute(new String[0]);
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the first accelerometer found is used, and hasSensor guards every register and
        // unregister call.
        List<Sensor> accSensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accSensors.size() > 0) {
            this.hasSensor = true;
            this.sensor = accSensors.get(0);
        } else {
            this.hasSensor = false;
        }
        this.fab.setOnClickListener(new BrowserOpenClickListener(this));
        // The tutorial shows until TutorialListener stores the shown flag.
        if (!AppSettings.isTutorialShown(getApplicationContext())) {
            new AnimatedView.Builder(this).setTarget(this.fab).setTitle("Add new Browser file")
                    .setDescription("Tap here to start protect your private Browser file").setAutoDismiss(true)
                    .setBackgroundColor(getResources().getColor(R.color.top_color))
                    .setTitleColor(getResources().getColor(R.color.text_clr))
                    .setDescriptionColor(getResources().getColor(R.color.setting_heading_text))
                    .setFocalColor(getResources().getColor(R.color.text_clr))
                    .setListener(new TutorialListener()).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list may still be loading here; DownloadsItemHost's onPostExecute sets the empty
        // layout again when it finishes.
        if (this.items.size() <= 0) {
            this.emptyLayout.setVisibility(View.VISIBLE);
        } else {
            this.emptyLayout.setVisibility(View.GONE);
        }
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same condition as the registration in onResume.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    // Every branch stores the same flag, so any offset marks the tutorial as shown.
    class TutorialListener implements AnimatedView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AnimatedView animatedView, int offset) {
            if (offset == 3) {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            } else if (offset == 6) {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            } else if (offset == 5) {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            } else if (offset == 2) {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            } else if (offset == 4) {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            } else {
                AppSettings.setTutorialShown(CDownloadsActivity.this.getApplicationContext(), true);
            }
        }
    }

    // Unhides the single file at paths[0], then removes items[position].
    class UnhideFileTask extends AsyncTask {
        /**
         * Returns null on success or a message that onPostExecute shows as a toast.
         */
        protected String unhideFile(String... paths) {
            InputStream in = null;
            OutputStream out = null;
            String new_file_name;
            String source_path = paths[0];
            String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CDownloadsActivity.this.getResources().getString(R.string.folder) + File.separator + CDownloadsActivity.this.subFolder + File.separator;
            // Splits at the last "/": "/x/y/a.mp3" gives file_name "a.mp3" and source_dir "/x/y/".
            String file_name = source_path.substring(source_path.lastIndexOf("/") + 1);
            String source_dir = source_path.substring(0, source_path.lastIndexOf("/") + 1);
            try {
                File destDir = new File(destinationPath);
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // The source length is the denominator of the percentage below.
                long file_size = new File(paths[0]).length();
                in = new FileInputStream(source_dir + file_name);
                new_file_name = destinationPath + file_name;
                // FileOutputStream replaces an existing file of the same name in the destination.
                out = new FileOutputStream(new_file_name);
                byte[] buf = new byte[1024];
                long size_done = 0;
                while (true) {
                    int len = in.read(buf);
                    if (len == -1) {
                        break;
                    }
                    size_done += len;
                    // Percent of bytes copied so far, sent as a string because onProgressUpdate
                    // parses it. For a 1536-byte file: 100*1024/1536 = 66, then 100*1536/1536 =
                    // 100.
                    publishProgress(new String[]{""+(int) ((100 * size_done) / file_size)});
                    out.write(buf, 0, len);
                }
                out.flush();
                out.close();
                in.close();
                // The original is deleted only after the copy is fully written and closed; any
                // exception earlier skips the delete and the removal from items.
                new File(source_dir + file_name).delete();
                CDownloadsActivity.this.items.remove(CDownloadsActivity.this.position);
                // Asks the media scanner to index the new copy.
                CDownloadsActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(new_file_name))));
                return null;
            } catch (FileNotFoundException e) {
                Log.e("tag", e.getMessage());
                return "File could not be unhidden.";
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
                return "File could not be unhidden.";
            } finally {
                // Closes the streams again in case an exception left them open; closing an already
                // closed file stream has no effect.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The raw AsyncTask hands over Object[], so execute must be called with a String[] for
            // this cast to succeed.
            return unhideFile((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDownloadsActivity.this.progressDialog = new ProgressDialog(CDownloadsActivity.this);
            CDownloadsActivity.this.progressDialog.setIndeterminate(false);
            CDownloadsActivity.this.progressDialog.setMax(100);
            // The horizontal bar is driven from 0 to 100 by onProgressUpdate.
            CDownloadsActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            CDownloadsActivity.this.progressDialog.setCancelable(false);
            CDownloadsActivity.this.progressDialog.setTitle("Unhide file");
            CDownloadsActivity.this.progressDialog.setMessage("Unhiding file. Please wait...");
            CDownloadsActivity.this.progressDialog.show();
        }

        /**
         * Reached through the Object... override below, which bridges the raw AsyncTask signature.
         */
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            CDownloadsActivity.this.progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CDownloadsActivity.this.progressDialog.dismiss();
            // Only a failure returns text, so a toast appears only then.
            if (result != null) {
                Toast.makeText(CDownloadsActivity.this, (String) result, Toast.LENGTH_LONG).show();
            }
            CDownloadsActivity.this.adapter.replaceItems(CDownloadsActivity.this.items);
            if (CDownloadsActivity.this.items.size() <= 0) {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            onProgressUpdate((String[]) values);
        }

    }

    // Unhides every selected entry, one copy at a time, using the same destination rule as
    // UnhideFileTask.
    class UnhideFilesTask extends AsyncTask {
        SparseBooleanArray selection;

        public UnhideFilesTask(SparseBooleanArray selected) {
            this.selection = selected;
        }

        protected String unhideFiles(String... params) {
            // SparseBooleanArray keys are in ascending order, so walking from the last key down
            // removes higher indexes first and lower keys still point at their entries.
            for (int i = this.selection.size() - 1; i >= 0; i--) {
                String file_path = CDownloadsActivity.this.items.get(this.selection.keyAt(i)).file.getAbsolutePath();
                String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + CDownloadsActivity.this.getResources().getString(R.string.folder) + File.separator + CDownloadsActivity.this.subFolder + File.separator;
                String file_name = file_path.substring(file_path.lastIndexOf("/") + 1);
                String source_dir = file_path.substring(0, file_path.lastIndexOf("/") + 1);
                InputStream in = null;
                OutputStream out = null;
                try {
                    File destDir = new File(destinationPath);
                    if (!destDir.exists()) {
                        destDir.mkdirs();
                    }
                    long file_size = CDownloadsActivity.this.items.get(this.selection.keyAt(i)).file.length();
                    in = new FileInputStream(source_dir + file_name);
                    String new_file_name = destinationPath + file_name;
                    out = new FileOutputStream(new_file_name);
                    byte[] buf = new byte[1024];
                    long size_done = 0;
                    while (true) {
                        int len = in.read(buf);
                        if (len == -1) {
                            break;
                        }
                        size_done += len;
                        // The bar restarts from 0 for each file in the selection.
                        publishProgress(new String[]{""+(int) ((100 * size_done) / file_size)});
                        out.write(buf, 0, len);
                    }
                    out.flush();
                    out.close();
                    in.close();
                    new File(source_dir + file_name).delete();
                    // Only files copied without an exception leave items; failed ones stay listed.
                    CDownloadsActivity.this.items.remove(this.selection.keyAt(i));
                    try {
                        // A failure to send the scan broadcast does not undo the unhide.
                        CDownloadsActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(new_file_name))));
                    } catch (Exception e) {
                    }
                } catch (FileNotFoundException e) {
                    Log.e("tag", e.getMessage());
                } catch (Exception e) {
                    Log.e("tag", e.getMessage());
                } finally {
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Per-file errors are only logged, so no toast follows.
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return unhideFiles((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDownloadsActivity.this.progressDialog = new ProgressDialog(CDownloadsActivity.this);
            CDownloadsActivity.this.progressDialog.setIndeterminate(false);
            CDownloadsActivity.this.progressDialog.setMax(100);
            CDownloadsActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            CDownloadsActivity.this.progressDialog.setCancelable(false);
            CDownloadsActivity.this.progressDialog.setTitle("Unhide file");
            CDownloadsActivity.this.progressDialog.setMessage("Unhiding file. Please wait...");
            CDownloadsActivity.this.progressDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            CDownloadsActivity.this.progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CDownloadsActivity.this.progressDialog.dismiss();
            CDownloadsActivity.this.adapter.replaceItems(CDownloadsActivity.this.items);
            if (CDownloadsActivity.this.items.size() <= 0) {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            onProgressUpdate((String[]) values);
        }


    }

    // Deletes every selected entry's file and removes it from items.
    class DeleteFilesTask extends AsyncTask {
        SparseBooleanArray selection;

        protected String deleteSelected(String... params) {
            // Walks keys from highest to lowest so that removals do not shift indexes still to be
            // processed.
            for (int i = this.selection.size() - 1; i >= 0; i--) {
                CDownloadsActivity.this.items.get(this.selection.keyAt(i)).file.delete();
                // The entry leaves the list whatever delete() returned.
                CDownloadsActivity.this.items.remove(this.selection.keyAt(i));
            }
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return deleteSelected((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDownloadsActivity.this.progressDialog = new ProgressDialog(CDownloadsActivity.this);
            // The dialog can be dismissed by the user, but no cancel listener is set, so the task
            // keeps running.
            CDownloadsActivity.this.progressDialog.setCancelable(true);
            CDownloadsActivity.this.progressDialog.setMessage(" Please wait...");
            CDownloadsActivity.this.progressDialog.show();
            // The selection is read here on the UI thread, before doInBackground uses it.
            this.selection = CDownloadsActivity.this.adapter.getSelectedItems();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CDownloadsActivity.this.progressDialog.dismiss();
            // Unlike the other tasks, this one calls setItems and then invalidates the grid
            // instead of calling replaceItems.
            CDownloadsActivity.this.adapter.setItems(CDownloadsActivity.this.items);
            CDownloadsActivity.this.adapter.notifyDataSetInvalidated();
            if (CDownloadsActivity.this.items.size() <= 0) {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.GONE);
            }
        }

    }

    // Deletes the file at items[position] and removes that entry.
    class DeleteTask extends AsyncTask {
        protected String deleteCurrent(String... params) {
            CDownloadsActivity.this.items.get(CDownloadsActivity.this.position).file.delete();
            // The entry leaves the list whatever delete() returned.
            CDownloadsActivity.this.items.remove(CDownloadsActivity.this.position);
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return deleteCurrent((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDownloadsActivity.this.progressDialog = new ProgressDialog(CDownloadsActivity.this);
            CDownloadsActivity.this.progressDialog.setCancelable(true);
            CDownloadsActivity.this.progressDialog.setMessage(" Please wait...");
            CDownloadsActivity.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CDownloadsActivity.this.progressDialog.dismiss();
            CDownloadsActivity.this.adapter.replaceItems(CDownloadsActivity.this.items);
            if (CDownloadsActivity.this.items.size() <= 0) {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.GONE);
            }
        }

    }

    // Loads the folder in the background, then builds a new adapter and attaches the grid's click
    // and long-click listeners.
    class DownloadsItemHost extends AsyncTask {
        final CDownloadsActivity activity = CDownloadsActivity.this;

        protected String loadInBackground(String... params) {
            CDownloadsActivity.this.loadFiles();
            return null;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return loadInBackground((String[]) params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CDownloadsActivity.this.progressDialog = new ProgressDialog(CDownloadsActivity.this);
            CDownloadsActivity.this.progressDialog.setCancelable(true);
            CDownloadsActivity.this.progressDialog.setMessage(" Please wait...");
            CDownloadsActivity.this.progressDialog.show();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            CDownloadsActivity.this.progressDialog.dismiss();
            // A new adapter replaces any earlier one on each run, which drops the old adapter's
            // selection.
            CDownloadsActivity.this.adapter = new MediaItemAdapter(CDownloadsActivity.this, CDownloadsActivity.this.items);
            CDownloadsActivity.this.gridView.setAdapter(CDownloadsActivity.this.adapter);
            CDownloadsActivity.this.gridView.setOnItemLongClickListener(new DownloadsLongClickListener(DownloadsItemHost.this));
            if (CDownloadsActivity.this.items.size() <= 0) {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.VISIBLE);
            } else {
                CDownloadsActivity.this.emptyLayout.setVisibility(View.GONE);
            }
            CDownloadsActivity.this.gridView.setOnItemClickListener(new DownloadsItemClickListener(DownloadsItemHost.this));
        }
    }
}
