/*
 * Applies the same face-down logic as the set-email screen's listener to the home activity. A
 * face-up reading re-arms the activity's faceUp flag. A strong face-down reading with face-down
 * lock enabled then opens CClockActivity6 in a fresh task and finishes home, at most once per
 * flip.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import avalon.clockvault.clockvault.prefs.AppSettings;

class HomeSensorListener implements SensorEventListener {
    final CHomeActivity activity;

    HomeSensorListener(CHomeActivity homeActivity) {
        this.activity = homeActivity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float z = event.values[SensorManager.DATA_Z];
        Log.i("z_value", z + "");
        // A reading of 0 or more arms the flag, -8 or less may trigger, and values in between
        // leave state unchanged. For example, -5 during a slow flip does nothing, while -9 fires
        // once if armed.
        if (z >= 0.0f) {
            activity.faceUp = true;
        } else if (z <= -8.0f) {
            if (AppSettings.isFaceDownLockEnabled(activity
                    .getApplicationContext())
                    && activity.faceUp) {
                // Disarms before launching, so later face-down readings in the same flip do not
                // start the clock again.
                activity.faceUp = false;
                Intent realClockIntent = new Intent(activity
                        .getApplicationContext(), CClockActivity6.class);
                realClockIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(realClockIntent);
                activity.finish();
            }
        }
    }
}
