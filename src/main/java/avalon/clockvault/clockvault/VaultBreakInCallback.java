/*
 * Camera callback for the clock activity that saves the captured JPEG to the breakin folder inside
 * the app's private files directory. The file is named by the current time. Whether the write
 * works or fails, the finally block stops the preview, releases the camera and adds one to the
 * stored break-in count.
 */
package avalon.clockvault.clockvault;

import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import avalon.clockvault.clockvault.prefs.AppSettings;

class VaultBreakInCallback implements Camera.PictureCallback {
    final CClockActivity6 activity;

    VaultBreakInCallback(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            String directory = this.activity.getFilesDir().getAbsolutePath() + File.separator + this.activity.getResources().getString(R.string.folder) + File.separator + "breakin" + File.separator;
            // The file name is the time formatted to the second plus _breakin.jpg. A second
            // capture in the same second overwrites the first file.
            FileOutputStream fos = new FileOutputStream(directory + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "_breakin.jpg");
            try {
                fos.write(data);
            } finally {
                // Closing in its own finally frees the stream even when write throws. The
                // exception is then caught and printed below.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            camera.stopPreview();
            camera.release();
            // The count is read and written back with one added. It grows by one for each
            // callback, including ones where saving failed.
            AppSettings.setBreakInCount(this.activity, AppSettings.getBreakInCount(this.activity) + 1);
        }
    }
}
