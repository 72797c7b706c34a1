/*
 * Sensor callback for the set-email screen that switches to the clock when the device is turned
 * face down. It reads the Z-axis value and re-arms the activity's isListening flag whenever the
 * screen faces up. When the device then lies face down and face-down lock is enabled, it fires
 * once: it launches CClockActivity6 in a fresh task and finishes the screen.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import avalon.clockvault.clockvault.prefs.AppSettings;

class EmailSensorListener implements SensorEventListener {
    final CLockerSetEmailActivity activity;

    EmailSensorListener(CLockerSetEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // xPos holds the Z-axis reading. A value of 0 or more arms the flag, -8 or less can
        // trigger, and anything in between changes nothing; that gap keeps small tilts around zero
        // from firing.
        float xPos = event.values[SensorManager.DATA_Z];
        Log.i("z_value", xPos + "");
        if (xPos >= 0.0f) {
            activity.isListening = true;
        } else if (xPos <= -8.0f) {
            if (AppSettings
                    .isFaceDownLockEnabled(activity.getApplicationContext())
                    && activity.isListening) {
                // Clears the flag before launching, so further face-down readings in the same flip
                // cannot start the clock again until a face-up reading re-arms it.
                activity.isListening = false;
                Intent realClockIntent = new Intent(activity
                        .getApplicationContext(), CClockActivity6.class);
                // CLEAR_TASK combined with NEW_TASK removes the task's existing activities, so
                // back cannot return to the screen being left.
                realClockIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(realClockIntent);
                activity.finish();
            }
        }
    }
}
