/*
 * Shows the files of one private vault folder in a grid and moves files between that folder and
 * shared storage. onCreate works out the folder from the launching extras. loadFiles rebuilds the
 * adapter from a fresh listing on every resume and after each background task. Hiding and unhiding
 * both go through moveFile, which copies and then deletes. Grid clicks feed updateSelection, which
 * opens and closes the action mode; actionMode goes back to null only through clearActionMode, so
 * a new mode can start only after the mode's callback has called it.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.imagepicker.CImagePickerActivity;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of one vault folder, chosen by the extra "Type" (Image, Video, Audio or File) and, with
 * FakePasscode true, its decoy twin. The add button hides files chosen in the picker: each is moved into
 * the folder. Unhide moves files back out to the shared folder of the same type.
 */
public class CVaultActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Request code that ties the picker's result back to HideTask in onActivityResult.
     */
    static final int REQUEST_PICK = 201;
    Toolbar toolbar;
    GridView gridView;
    RelativeLayout noFilesLayout;
    ImageButton fab;
    FileGridAdapter adapter;
    String mimeFilter;
    String folderName;
    /**
     * Set from the FakePasscode extra. It prefixes the folder name with "fake", so the decoy vault
     * never shares files with the real one.
     */
    boolean fakeMode = false;
    File vaultDir;
    /**
     * Snapshot of the folder from the last loadFiles. Grid positions and selection keys index into
     * this array, so it must match the data the adapter shows.
     */
    File[] vaultFiles;
    int currentPosition = 0;
    /**
     * Shared by all three tasks: showProgress creates it in onPreExecute and finishTask dismisses
     * it in onPostExecute.
     */
    ProgressDialog progressDialog;
    // Null whenever no selection mode is open.
    ActionMode actionMode;
    SensorManager sensorManager;
    Sensor accelerometer;
    /**
     * True when the device reports at least one accelerometer. It guards both registering and
     * unregistering the flip listener.
     */
    boolean hasSensor;
    boolean wasFaceUp = false;
    /**
     * Kept in a field so the same instance is passed to registerListener and to
     * unregisterListener.
     */
    private SensorEventListener sensorListener = new FlipLockListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_vault);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        // The same Type value, lower-cased, also names the shared folder that unhide writes to.
        mimeFilter = getIntent().getStringExtra("Type");
        fakeMode = getIntent().getBooleanExtra("FakePasscode", false);
        // The folders CHomeActivity makes: images, video, audio, file, or fakeimages ... in decoy mode.
        folderName = mimeFilter.equalsIgnoreCase("image") ? "images" : mimeFilter.toLowerCase();
        // Example: Type "Video" with FakePasscode true gives folderName "video", then "fakevideo".
        if (fakeMode) {
            folderName = "fake" + folderName;
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(mimeFilter);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        gridView = (GridView) findViewById(R.id.gridview);
        noFilesLayout = (RelativeLayout) findViewById(R.id.lout_no_files);
        fab = (ImageButton) findViewById(R.id.fab);
        fab.setOnClickListener(new AddFilesClickListener());
        gridView.setOnItemClickListener(new ItemClickListener(this));
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));
        // Resolves to <internal files>/<folder string>/<folderName>, inside app-private storage.
        vaultDir = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + folderName);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Takes the first accelerometer listed. An empty list leaves hasSensor false and
        // accelerometer null, so flip locking stays off.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            hasSensor = true;
            accelerometer = sensors.get(0);
        } else {
            hasSensor = false;
        }
    }

    /**
     * Lists the folder again and shows it, or the empty view when it holds nothing.
     */
    void loadFiles() {
        vaultFiles = vaultDir.listFiles();
        adapter = new FileGridAdapter(this, vaultFiles, mimeFilter);
        gridView.setAdapter(adapter);
        // An empty folder shows the no-files layout in place of the grid.
        noFilesLayout.setVisibility(vaultFiles.length <= 0 ? View.VISIBLE : View.GONE);
    }

    // The count is read after the toggle: a mode starts on the first selection and ends at zero.
    void updateSelection(int position) {
        adapter.toggleSelection(position);
        boolean hasSelection = adapter.getSelectedCount() > 0;
        // Example: the first tap makes the count 1 with no mode open, so a mode starts; tapping
        // the same item again makes the count 0 and finishes it.
        if (hasSelection && actionMode == null) {
            actionMode = startSupportActionMode(new VaultActionModeCallback(this));
        } else if (!hasSelection && actionMode != null) {
            // finish does not null the field here; only clearActionMode does that.
            actionMode.finish();
        }
        if (actionMode != null) {
            // The title shows the live count, for example "3 selected".
            actionMode.setTitle(adapter.getSelectedCount() + " selected");
        }
    }

    /**
     * The only place actionMode returns to null. Without it, updateSelection would never start
     * another mode.
     */
    void clearActionMode() {
        actionMode = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, hides nothing.
        if (requestCode == REQUEST_PICK && resultCode == Activity.RESULT_OK) {
            // The picker returns absolute paths in the "paths" extra; each one is moved in the
            // background.
            new HideTask(data.getStringArrayListExtra("paths")).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The image viewer may have deleted or unhidden files meanwhile.
        loadFiles();
        // The setting is read at each resume, so turning it on elsewhere takes effect on the next
        // resume.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Checks the same two conditions as onResume, so unregistering mirrors registering.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    /**
     * Copies source into dir under the same name, overwriting a file of that name, then deletes source.
     * Returns the copy.
     */
    File moveFile(File source, File dir) throws Exception {
        // mkdirs also creates missing parents, so the first move into a new vault or shared folder
        // works.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File target = new File(dir, source.getName());
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(target);
        // Copies in 1024-byte chunks. read returns -1 at end of file, and only len bytes of the
        // last chunk are written.
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        out.flush();
        out.close();
        // Deleted only once the copy is written and closed.
        source.delete();
        return target;
    }

    // Moves a file out to the shared folder of its type: <external>/<folder>/<image|video|audio|file>.
    void unhide(File file) {
        try {
            // Example: Type "Image" sends the file to <external storage>/<folder>/image, while
            // hiding used the "images" folder inside app storage.
            File target = moveFile(file, new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + mimeFilter.toLowerCase()));
            // Lets gallery apps index the new public file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(target)));
        } catch (Exception e) {
            Log.e("tag", "" + e.getMessage());
        }
    }

    void showProgress(String title) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setMessage("Please wait...");
        progressDialog.show();
    }

    /**
     * Runs on the UI thread from each task's onPostExecute, so the grid is rebuilt only after all
     * of the task's moves have finished.
     */
    void finishTask() {
        progressDialog.dismiss();
        loadFiles();
    }

    class AddFilesClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The picker gets the same Type extra this activity was started with.
            Intent pickIntent = new Intent(CVaultActivity.this, CImagePickerActivity.class);
            pickIntent.putExtra("Type", mimeFilter);
            startActivityForResult(pickIntent, REQUEST_PICK);
        }
    }

    /**
     * Moves each chosen file into the vault folder and removes it from the media store, so gallery apps
     * stop showing it.
     */
    class HideTask extends AsyncTask<Void, Void, Void> {
        final ArrayList<String> paths;

        HideTask(ArrayList<String> paths) {
            this.paths = paths;
        }

        @Override
        protected void onPreExecute() {
            showProgress("Hide file");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Each path is handled on its own; a failure is logged and the loop goes on.
            for (String path : paths) {
                try {
                    moveFile(new File(path), vaultDir);
                    // The media-store row is matched by its DATA path. It is deleted only when
                    // moveFile did not throw.
                    getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
                } catch (Exception e) {
                    Log.e("tag", "" + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask();
        }
    }

    /**
     * Unhides one file whose absolute path is the first execute argument; any further arguments
     * are ignored.
     */
    class UnhideTask extends AsyncTask<String, Void, Void> {
        @Override
        protected void onPreExecute() {
            showProgress("Unhide file");
        }

        @Override
        protected Void doInBackground(String... params) {
            unhide(new File(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask();
        }
    }

    /**
     * Unhides every file in a selection whose keys are grid positions.
     */
    class UnhideSelectedTask extends AsyncTask<Void, Void, Void> {
        final ArrayList<File> files = new ArrayList<>();

        // The files are taken now, on the UI thread, before the selection is cleared.
        UnhideSelectedTask(SparseBooleanArray selected) {
            for (int i = 0; i < selected.size(); i++) {
                // keyAt gives a grid position, which indexes vaultFiles. This holds only while the
                // grid still shows that same listing.
                files.add(vaultFiles[selected.keyAt(i)]);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress("Unhide file");
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (File file : files) {
                unhide(file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask();
        }
    }
}
