/*
 * Takes the JPEG bytes from the camera on the clock-change screen and writes them to a breakin
 * folder under the app's private files directory. It then stops and releases the camera and adds
 * one to the stored break-in count. The cleanup and the count sit in a finally block, so they run
 * whether or not the write works.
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

class ClockBreakInCallback implements Camera.PictureCallback {
    final CChangeClockActivity activity;

    ClockBreakInCallback(CChangeClockActivity activity) {
        this.activity = activity;
    }

    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            String directory = this.activity.getFilesDir().getAbsolutePath() + File.separator + this.activity.getResources().getString(R.string.folder) + File.separator + "breakin" + File.separator;
            // The name is the local time to the second followed by _breakin.jpg. Two shots in the
            // same second get the same name, and the later write replaces the first.
            FileOutputStream fos = new FileOutputStream(directory + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()) + "_breakin.jpg");
            try {
                fos.write(data);
            } finally {
                // The inner finally closes the stream even when write throws. That IOException
                // then reaches the outer catch.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            camera.stopPreview();
            // After release this Camera object can no longer be used, so nothing later in this
            // callback touches it.
            camera.release();
            AppSettings.setBreakInCount(this.activity, AppSettings.getBreakInCount(this.activity) + 1);
        }
    }
}
