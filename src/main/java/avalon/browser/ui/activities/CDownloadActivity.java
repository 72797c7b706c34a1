/*
 * Shows the downloads stored in DownloadDatabase in a list and keeps them current when the system
 * DownloadManager reports a finished or failed download. Rows can be deleted together with their
 * file, removed from the list only, or opened in another app. All of these share the downloads
 * list: after each change it is cleared, reloaded from the database and passed back to the
 * adapter. The broadcast receiver is registered in onResume and unregistered in onPause, and a
 * Handler poller runs from onCreate until onDestroy. While the face-down lock setting is on, an
 * accelerometer listener can send the user back to the clock screen.
 */
package avalon.browser.ui.activities;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.model.DownloadFile;
import avalon.browser.model.DownloadRecord;
import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CDownloadActivity extends AppCompatActivity {

    /**
     * Created in onCreate; the download callbacks check it for null before pushing reloaded rows.
     */
    DownloadListAdapter adapter;
    Handler handler;
    SensorManager sensorManager;
    /**
     * Set in onCreate and checked before registering or unregistering the accelerometer listener,
     * so devices without an accelerometer skip the sensor entirely.
     */
    boolean hasSensor;
    Sensor accelerometer;

    /**
     * Holds the rows in the order the database returns them, so an adapter position indexes
     * straight into it until the next reload.
     */
    ArrayList<DownloadFile> downloads = new ArrayList<>();
    private SensorEventListener sensorListener = new SensorWatcher();

    // Turning the device face down (after it was face up) returns to the clock screen.
    class SensorWatcher implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Index 2 is the z axis, which reads roughly +9.8 face up and -9.8 face down.
            float z = event.values[2];

            Log.i("z_value", "" + z);

            // A reading of zero or more re-arms the trigger, and only readings of -8 or lower can
            // fire it. Readings between -8 and 0 change nothing, so the clock opens once per flip.
            // For example, z = 9.6 arms it, z = -9.5 fires and disarms, and further face-down
            // readings are ignored until the device turns up again.
            if(z >= 0) {
                armed = true;
            }

            else if (z <= -8) {
                if(AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
                    if(armed) {
                        armed = false;
                        Intent intent = new Intent(getApplicationContext(), CClockActivity6.class);
                        // Clearing the task drops this screen and anything under it, so the clock
                        // becomes the only activity in the new task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                }
            }

        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Starts false, so a device that is already face down when the listener starts cannot fire
     * until it has been face up once.
     */
    boolean armed = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after super.onBackPressed, so the interstitial is requested while this screen is
        // already finishing.
        AdManager.showInterstitial();
        AdManager.loadInterstitial(this);
    }

    private BroadcastReceiver downloadReceiver = new DownloadReceiver(this);

    /**
     * Handles only completions whose id BrowserDataManager is tracking. An id of -1, the default
     * for a missing extra, or an unknown id is ignored, and notification clicks currently do
     * nothing.
     */
    void handleDownloadIntent(Context context, Intent intent) {

        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {

            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            DownloadRecord mDownloadRecord = BrowserDataManager.getInstance().findDownload(downloadId);

            if (mDownloadRecord != null) {

                DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor cursor = manager.query(query);

                // An empty cursor, or a status other than success or failure, leaves the database
                // and the list as they are, but the cursor is still closed below.
                if (cursor.moveToFirst()) {
                    int filenameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    int reasonIndex = cursor.getColumnIndex(DownloadManager.COLUMN_REASON);
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        DownloadDatabase db = DownloadDatabase.getInstance(context);
                        db.updateStatus((int) downloadId, "Completed");

                        String filename = cursor.getString(filenameIndex);

                        Toast.makeText(context, String.format(getString(R.string.DownloadComplete), filename), Toast.LENGTH_SHORT).show();

                        // Removing the record from the active downloads stops it being treated as
                        // running after it has finished.
                        BrowserDataManager.getInstance().getActiveDownloads().remove(mDownloadRecord);

                        showNotification(getString(R.string.DownloadComplete), mDownloadRecord.getTitle(),
                                getString(R.string.DownloadComplete), (int) mDownloadRecord.getId());

                        downloads.clear();
                        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

                        if(adapter != null)
                            adapter.setItems(downloads);
                    }
                    else if (status == DownloadManager.STATUS_FAILED) {

                        int reason = cursor.getInt(reasonIndex);

                        DownloadDatabase db = DownloadDatabase.getInstance(context);
                        db.updateStatus((int) downloadId, "Failed");

                        String errorMessage = "";

                        // Groups DownloadManager reasons into four messages. For example,
                        // ERROR_INSUFFICIENT_SPACE gives the disk message, ERROR_HTTP_DATA_ERROR
                        // gives the HTTP message, and any unlisted code falls to the unknown
                        // message.
                        switch (reason) {

                            case DownloadManager.ERROR_FILE_ERROR:
                            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                                errorMessage = getString(R.string.DownloadErrorDisk);
                                break;

                            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                                errorMessage = getString(R.string.DownloadErrorHttp);
                                break;

                            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                                errorMessage = getString(R.string.DownloadErrorRedirection);
                                break;

                            case DownloadManager.ERROR_UNKNOWN:
                            default:
                                errorMessage = getString(R.string.DownloadErrorUnknown);
                                break;
                        }

                        Toast.makeText(context, String.format(getString(R.string.DownloadFailedWithErrorMessage), errorMessage), Toast.LENGTH_SHORT).show();

                        BrowserDataManager.getInstance().getActiveDownloads().remove(mDownloadRecord);

                        downloads.clear();
                        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

                        if(adapter != null)
                            adapter.setItems(downloads);
                    }
                }
                cursor.close();
            }
        }
        else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(String tickerText, String title, String description, int downloadId) {

        // Maximum priority lets the notification show as heads-up on versions that support it.
        Notification mNotification = new Notification.Builder(this)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(description)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        // Auto-cancel dismisses the notification when the user taps it.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(new Random().nextInt(), mNotification);
    }

    /**
     * Deletes the download from DownloadManager, then its database row, then the file on disk. The
     * file path must be read from the list before the reload, because adapterPosition indexes the
     * list as it was displayed.
     */
    public void deleteDownload(int id, int adapterPosition) {

        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        manager.remove(id);

        DownloadDatabase db = DownloadDatabase.getInstance(this);
        db.deleteRecord(id);

        String fileName = downloads.get(adapterPosition).getFilePath();

        File file = new File(fileName);

        if(file.exists())
            file.delete();

        downloads.clear();
        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

        if(adapter != null)
            adapter.setItems(downloads);
    }

    /**
     * Drops only the database row, leaving the DownloadManager entry and the file in place.
     */
    public void removeRecord(int id, int adapterPosition) {

        DownloadDatabase db = DownloadDatabase.getInstance(this);
        db.deleteRecord(id);

        downloads.clear();
        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

        if(adapter != null)
            adapter.setItems(downloads);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_download);

        // The list is filled before the adapter exists, so the first setItems call shows the
        // stored rows straight away.
        downloads.clear();
        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new DownloadListAdapter(CDownloadActivity.this);
        listView.setAdapter(adapter);

        adapter.setItems(downloads);

        findViewById(R.id.ivbtn_back).setOnClickListener(new DownloadBackClickListener(CDownloadActivity.this));

        handler = new Handler();
        // The poller gets the same Handler, which lets onDestroy cancel every pending post through
        // it.
        handler.post(new DownloadProgressUpdater(CDownloadActivity.this, handler));

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Takes the first accelerometer the device lists; an empty list leaves hasSensor false.
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorList.size() > 0) {
            hasSensor = true;
            accelerometer = sensorList.get(0);
        } else {
            hasSensor = false;
        }
    }

    /**
     * Removes the database row and refreshes the list, then asks another app to open the file. The
     * path is captured before the reload for the same reason as in deleteDownload.
     */
    public void openDownload(int id, int adapterPosition) {

        DownloadDatabase db = DownloadDatabase.getInstance(this);
        db.deleteRecord(id);

        String fileName = downloads.get(adapterPosition).getFilePath();

        downloads.clear();
        downloads.addAll(DownloadDatabase.getInstance(CDownloadActivity.this).getAllDownloads());

        if(adapter != null)
            adapter.setItems(downloads);

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority is the package name plus ".provider". It has to match a FileProvider
        // declared for this app, or getUriForFile throws an exception.
        Uri downloadedFile = FileProvider.getUriForFile(
                getApplicationContext(),
                getApplicationContext().getPackageName() + ".provider",
                new File(fileName)
        );

        // Both branches set the same content URI and the MIME type that the content resolver
        // reports for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.setDataAndType(downloadedFile, getContentResolver().getType(downloadedFile));
        else
            intent.setDataAndType(downloadedFile, getContentResolver().getType(downloadedFile));

        // With no app able to view the type, startActivity throws, and the user sees a toast
        // instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(CDownloadActivity.this, "No application found to open this file.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Balances the registration in onResume, so broadcasts reach this screen only while it is
        // in the foreground.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, intentFilter);

        // Registration is gated on the setting and on hasSensor; onStop applies the same two
        // checks when unregistering.
        if(AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
            if(hasSensor) {
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The progress poller reposts itself until it is removed here.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();

        if(AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
            if(hasSensor) {
                // Stopping sensor updates once the screen is hidden keeps the face-down flip from
                // firing while another screen is shown.
                sensorManager.unregisterListener(sensorListener);
            }
        }
    }
}
