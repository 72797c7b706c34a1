/*
 * Watches sensor events for the device turning face down and, when the face-down lock setting is
 * on, opens the clock screen in a fresh task and closes settings. The activity's faceUp flag arms
 * the trigger, so one flip fires once.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.util.Log;

import avalon.clockvault.clockvault.prefs.AppSettings;

class FlipSensorListener implements SensorEventListener {
    final CSettingsActivity activity;

    FlipSensorListener(CSettingsActivity act) {
        activity = act;
    }

    public void onAccuracyChanged(Sensor paramSensor, int paramInt) {
    }

    public void onSensorChanged(SensorEvent paramSensorEvent) {
        float zValue = paramSensorEvent.values[2];
        Log.i("z_value", zValue + "");
        // A reading at or above zero re-arms the trigger. Readings between -8 and 0 change
        // nothing, e.g. 9.8 then -5 keeps faceUp true but launches nothing.
        if (zValue >= 0.0F) {
            activity.faceUp = true;
            return;
        }
        // Device turned face down after having been face up
        if ((zValue <= -8.0F) && (AppSettings.isFaceDownLockEnabled(activity.getApplicationContext())) && (this.activity.faceUp)) {
            // faceUp is cleared first so that repeated face-down readings, e.g. -9.5 again and
            // again, don't start the clock screen twice.
            this.activity.faceUp = false;
            Intent localIntent = new Intent(activity.getApplicationContext(), CClockActivity6.class);
            // CLEAR_TASK with NEW_TASK drops the existing task, so back can't return to settings.
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(localIntent);
            activity.finish();
            return;
        }
    }
}
