/*
 * Saves a photo from a failed unlock and counts the attempt. The camera hands the JPEG bytes to
 * onPictureTaken, which writes them into a breakin folder under the app's files directory, named
 * by the current timestamp.
 */
package avalon.applock.lockpattern;

import android.app.Activity;
import android.hardware.Camera;

import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BreakInPhotoCallback implements Camera.PictureCallback {

    final Activity activity;

    public BreakInPhotoCallback(Activity activity) {
        this.activity = activity;
    }

    /**
     * The breakin directory is not created here, so it must already exist. If it is missing or the
     * write fails, the IOException is only printed. The finally block still stops and releases the
     * camera and raises the stored break-in count by one, so every callback counts as an attempt,
     * and the camera cannot be used again afterwards.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            String path = activity.getFilesDir().getAbsolutePath() + File.separator + activity.getResources().getString(R.string.folder) + File.separator + "breakin" + File.separator;

            FileOutputStream out = new FileOutputStream(path + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "_breakin.jpg");

            try {
                out.write(data);
            } finally {
                out.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            camera.stopPreview();
            camera.release();

            final int numAttempt = AppSettings.getBreakInCount(activity);
            AppSettings.setBreakInCount(activity, numAttempt + 1);
        }
    }

}
