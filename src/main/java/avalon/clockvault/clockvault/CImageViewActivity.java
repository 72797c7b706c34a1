/*
 * Full-screen pager over the files of one internal vault folder, "images" or decoy "fakeimages"
 * depending on the FakePasscode extra, opened at the CurrentPosition index. The menu can share the
 * current file through a FileProvider URI, delete it, or unhide it. Unhiding runs a background
 * task that copies the file to the external "image" folder, deletes the original and requests a
 * media scan. After a delete or an unhide the folder is listed again and the pager rebuilt, or the
 * screen closes when the folder is empty. currentPosition is kept in step with the pager and used
 * by every menu action.
 */
package avalon.clockvault.clockvault;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.ImagePagerAdapter;
import avalon.clockvault.clockvault.prefs.AppSettings;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CImageViewActivity extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    SensorManager sensorManager;
    Sensor accelerometer;
    boolean hasSensor;
    private SensorEventListener faceDownListener = new FaceDownSensorListener();
    /**
     * Set by a face-up reading and cleared when the lock fires, so the phone has to be turned over
     * from face up. A device already lying face down when listening starts does not trigger until
     * it is lifted.
     */
    boolean armed = false;
    File folder;
    ArrayList<File> files;
    /**
     * Index into files of the page on screen; updated by PageChangeListener and clamped after each
     * reload.
     */
    int currentPosition = 0;
    ViewPager pager;
    ImagePagerAdapter pagerAdapter;
    /**
     * Created in the unhide task's onPreExecute, updated in onProgressUpdate and dismissed in
     * onPostExecute.
     */
    ProgressDialog progressDialog;
    boolean fakePasscode = false;
    String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_image_view);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        if(getIntent().hasExtra("FakePasscode")){
            fakePasscode=getIntent().getBooleanExtra("FakePasscode",false);
        }
        if(fakePasscode){
            folderName="fakeimages";
        }else {
            folderName="images";
        }
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // if there is at least one accelerometer on the device, take the first one
        if (sensors.size() > 0) {
            hasSensor = true;
            accelerometer = sensors.get(0);
        } else {
            hasSensor = false;
        }

        // Missing extra opens the first page. The index refers to the listing taken just below, in
        // whatever order listFiles returns.
        currentPosition = getIntent().getIntExtra("CurrentPosition", 0);
        folder = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + folderName);
        files = new ArrayList<File>(Arrays.asList(folder.listFiles()));
        // Title is one-based; for example position 0 of 5 files shows "1/5".
        getSupportActionBar().setTitle(currentPosition + 1 + "/" + files.size());
        pager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter(this, files);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(currentPosition);
        pager.addOnPageChangeListener(new PageChangeListener());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_menu_image, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            case R.id.menu_share:
                // The authority is the package name plus ".provider", so a FileProvider with that
                // authority must cover this internal folder or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", files.get(currentPosition));
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // MIME type is resolved from the content URI, letting receiving apps filter by
                // type.
                intent.setType(getContentResolver().getType(uri));
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no app can handle the send, the user gets a toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "No application found to open this file.", Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case android.R.id.home:
                finish();
                result = true;
                break;
            case R.id.menu_unhide:
                // Passes the absolute path; the task splits it into folder and file name.
                new UnhideImageTask().execute(files.get(currentPosition).getAbsolutePath());
                result = true;
                break;
            case R.id.menu_delete:
                // After the file is deleted, the folder is listed again instead of removing one
                // list entry, so files and the pager match the disk.
                files.get(currentPosition).delete();
                folder = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + folderName);
                files = new ArrayList<File>(Arrays.asList(folder.listFiles()));
                if (files.size() > 0) {
                    // Clamps to the new last index. Example: 4 files and index 3 is deleted,
                    // leaving 3 files, min(3, 2) = 2, and the title reads "3/3".
                    currentPosition = Math.min(currentPosition, files.size() - 1);
                    toolbar.setTitle(currentPosition + 1 + "/" + files.size());
                    // Old page views are dropped before the new adapter is attached, so no stale
                    // page from the previous list stays visible.
                    pager.removeAllViews();
                    pagerAdapter = new ImagePagerAdapter(this, files);
                    pager.setAdapter(pagerAdapter);
                    pager.setCurrentItem(currentPosition);
                } else {
                    // Deleting the last file leaves nothing to show, so the screen closes.
                    finish();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the face-down setting is on and an accelerometer exists; onStop
        // unregisters under the same conditions.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(faceDownListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(faceDownListener);
        }
    }

    class FaceDownSensorListener implements SensorEventListener {

        // turning the device face down switches to the clock screen
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {


            // values[2] is acceleration along the screen's z axis in m/s². It is about +9.8 when
            // the device lies face up and about -9.8 when it lies face down, so -8 or lower means
            // clearly face down.
            float z_value = sensorEvent.values[2];

            Log.i("z_value", z_value + "");
            if (z_value >= 0) {
                armed = true;
            } else if (z_value <= -8 && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && armed) {
                armed = false;
                Intent intent = new Intent(getApplicationContext(), CClockActivity6.class);
                // NEW_TASK together with CLEAR_TASK removes the existing task's activities, so
                // back from the clock screen does not return to the vault.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with swipes; share, delete and unhide all act on this
            // index.
            currentPosition = position;
            toolbar.setTitle(currentPosition + 1 + "/" + files.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Runs in three phases: onPreExecute shows a progress dialog on the UI thread, doInBackground
     * copies the file and reports percentages, and onPostExecute dismisses the dialog and reloads
     * the folder. The background step returns null on success or an error message on failure.
     */
    private class UnhideImageTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Trailing separator lets the file name be appended directly to build the destination
            // path.
            String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + "image" + File.separator;
            // Splits at the last "/": for "/x/images/a.jpg", filename is "a.jpg" and tempPath is
            // "/x/images/".
            String filename = params[0].substring(params[0].lastIndexOf("/") + 1);
            String tempPath = params[0].substring(0, params[0].lastIndexOf("/") + 1);
            InputStream in = null;
            OutputStream out = null;
            try {
                File dir = new File(externalDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                long sessionTotal = 0L;
                long fileSize = new File(params[0]).length();

                in = new FileInputStream(tempPath + filename);

                out = new FileOutputStream(externalDir + filename);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    sessionTotal += len;
                    // Percentage of bytes copied so far. Example: after 1024 bytes of a 4096-byte
                    // file the value is 25, sent as the string "25" and parsed back in
                    // onProgressUpdate.
                    publishProgress((int) (sessionTotal * 100 / fileSize) + "");
                    out.write(buf, 0, len);
                }

                // Close the streams
                in.close();
                out.flush();
                out.close();
                // The original is removed only after the whole copy has finished without an
                // exception; any exception jumps to a catch and leaves it in place.
                new File(tempPath + filename).delete();
                // Asks the media scanner to index the new external file so gallery apps can see
                // it.
                CImageViewActivity.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(externalDir + filename))));
            } catch (FileNotFoundException fileNotFound) {
                Log.e("tag", fileNotFound.getMessage());
                // The returned message is shown as a toast by onPostExecute; the pager is still
                // reloaded afterwards.
                return "Image could not be unhidden.";
            } catch (Exception ex) {
                Log.e("tag", ex.getMessage());
                return "Image could not be unhidden.";
            } finally {
                try {
                    // Closes the streams again on every path, including failures. Closing an
                    // already-closed file stream has no effect, so the success path is not
                    // disturbed.
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (IOException e) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);
            progressDialog.dismiss();
            if (error != null) {
                Toast.makeText(CImageViewActivity.this, error, Toast.LENGTH_LONG).show();
            }
            // Same reload-and-clamp logic as the delete action, because the unhidden file is gone
            // from the internal folder.
            folder = new File(getFilesDir().getAbsolutePath() + File.separator + getResources().getString(R.string.folder) + File.separator + folderName);
            files = new ArrayList<File>(Arrays.asList(folder.listFiles()));
            if (files.size() > 0) {
                currentPosition = Math.min(currentPosition, files.size() - 1);
                toolbar.setTitle(currentPosition + 1 + "/" + files.size());
                pager.removeAllViews();
                pagerAdapter = new ImagePagerAdapter(CImageViewActivity.this, files);
                pager.setAdapter(pagerAdapter);
                pager.setCurrentItem(currentPosition);
            } else {
                finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(CImageViewActivity.this);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setTitle("Unhide image");
            progressDialog.setMessage("Unhiding image. Please wait...");
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            progressDialog.setProgress(Integer.parseInt(values[0]));

        }
    }


}
