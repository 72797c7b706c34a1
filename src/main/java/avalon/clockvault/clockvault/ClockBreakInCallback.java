package avalon.clockvault.clockvault;

import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import avalon.clockvault.clockvault.prefs.AppSettings;

/**
 * Camera callback for the change-clock screen. It saves the captured JPEG bytes and counts the
 * break-in.
 */
class ClockBreakInCallback implements Camera.PictureCallback {
    final CChangeClockActivity activity;

    ClockBreakInCallback(CChangeClockActivity cChangeClockActivity) {
        this.activity = cChangeClockActivity;
    }

    public void onPictureTaken(byte[] arg0, Camera arg1) {
        try {
            // Files go in the app's private files dir, under <folder>/breakin/.
            String directory = new String(new StringBuilder(String.valueOf(this.activity.getFilesDir().getAbsolutePath())).append(File.separator).append(this.activity.getResources().getString(R.string.folder)).append(File.separator).append("breakin").append(File.separator).toString());
            // The file name is the current time as "yyyy-MM-dd HH:mm:ss" plus "_breakin.jpg". The
            // default locale decides how the digits are written.
            FileOutputStream fos = new FileOutputStream(new StringBuilder(String.valueOf(directory)).append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime())).append("_breakin.jpg").toString());
            try {
                fos.write(arg0);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs even when saving fails, so the camera is always stopped and released. The
            // count also goes up without a saved file.
            arg1.stopPreview();
            arg1.release();
            AppSettings.setBreakInCount(this.activity, AppSettings.getBreakInCount(this.activity) + 1);
        }
    }
}
