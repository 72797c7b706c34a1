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
 * Camera callback for the lock screen. It saves the captured JPEG and counts the break-in, the
 * same way ClockBreakInCallback does.
 */
class VaultBreakInCallback implements Camera.PictureCallback {
    final CClockActivity6 activity;

    VaultBreakInCallback(CClockActivity6 clockLockActivity) {
        this.activity = clockLockActivity;
    }

    public void onPictureTaken(byte[] arg0, Camera arg1) {
        try {
            // The photo is saved in the app files dir, under <folder>/breakin/.
            String directory = new String(new StringBuilder(String.valueOf(this.activity.getFilesDir().getAbsolutePath())).append(File.separator).append(this.activity.getResources().getString(R.string.folder)).append(File.separator).append("breakin").append(File.separator).toString());
            // The name is a timestamp in the default locale plus "_breakin.jpg".
            FileOutputStream fos = new FileOutputStream(new StringBuilder(String.valueOf(directory)).append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime())).append("_breakin.jpg").toString());
            try {
                fos.write(arg0);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block releases the camera and raises the count, whether or not the write
            // succeeded.
            arg1.stopPreview();
            arg1.release();
            AppSettings.setBreakInCount(this.activity, AppSettings.getBreakInCount(this.activity) + 1);
        }
    }
}
