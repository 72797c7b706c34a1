/*
 * Reads the z part of sensor events on the downloads screen. When face-down lock is on, it sends
 * the user to the clock screen as the device goes from face up to face down. The activity's faceUp
 * field holds the state between events, so each face-up reading allows only one move.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import avalon.clockvault.clockvault.prefs.AppSettings;

class ZAxisSensorListener implements SensorEventListener {
    final CDownloadsActivity activity;

    ZAxisSensorListener(CDownloadsActivity activity) {
        this.activity = activity;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // Turning the device face down after it was face up leaves for the clock screen.
    public void onSensorChanged(SensorEvent event) {
        float z = event.values[2];
        Log.i("z_value", z + "");
        // A z of zero or more sets faceUp. Readings between zero and -8 change nothing, so a small
        // tilt does not trigger. For example, -3 leaves faceUp as it is, while -9 triggers if
        // faceUp is true and the setting is on.
        if (z >= 0.0f) {
            this.activity.faceUp = true;
        } else if (z <= -8.0f && AppSettings.isFaceDownLockEnabled(this.activity.getApplicationContext()) && this.activity.faceUp) {
            // faceUp is cleared first, so later face-down readings do not start the clock again
            // until a face-up reading comes in.
            this.activity.faceUp = false;
            Intent intent = new Intent(this.activity.getApplicationContext(), CClockActivity6.class);
            // NEW_TASK plus CLEAR_TASK starts a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            this.activity.startActivity(intent);
            // finish closes the downloads screen after the clock activity is started.
            this.activity.finish();
        }
    }
}
