/*
 * Uses the third sensor value, z, to detect the device being turned face down after being face up.
 * A z of 0 or more sets wasFaceUp on the vault activity. A z of -8 or less, with face-down lock
 * enabled in AppSettings, starts CClockActivity6 in a cleared new task and finishes the vault
 * activity.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import avalon.clockvault.clockvault.prefs.AppSettings;

class FlipLockListener implements SensorEventListener {

    final CVaultActivity activity;

    FlipLockListener(CVaultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float z_value = event.values[2];
        Log.i("z_value", "" + z_value);
        if (z_value >= 0) {
            activity.wasFaceUp = true;
        } else if (z_value <= -8.0f) {
            if (!AppSettings.isFaceDownLockEnabled(activity.getApplicationContext()))
                return;
            // wasFaceUp is cleared before launching, so repeated face-down readings fire only once
            // until the device is turned up again; readings between -8 and 0 change nothing.
            if (activity.wasFaceUp) {
                activity.wasFaceUp = false;
                Intent lockIntent = new Intent(activity.getApplicationContext(), CClockActivity6.class);
                lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(lockIntent);
                activity.finish();
            }
        }

    }
}
