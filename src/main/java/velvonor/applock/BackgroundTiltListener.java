/*
 * Watches the z axis for CBackGroundsActivity, using its sensorEnabled field as a one-shot latch
 * so one face-down turn opens the clock screen once.
 */
package velvonor.applock;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.prefs.AppSettings;

/**
 * Turning the device face down (z <= -8) after it was face up (z >= 0) opens the clock screen.
 */
class BackgroundTiltListener implements SensorEventListener {

    private final CBackGroundsActivity activity;

    BackgroundTiltListener(CBackGroundsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // On an accelerometer, z is near +9.8 face up and -9.8 face down. The -8 threshold leaves
        // room for a slight tilt.
        float z = event.values[2];
        if (z >= 0) {
            // Any z at or above 0 re-arms the latch. Values between 0 and -8 change nothing.
            activity.sensorEnabled = true;
        } else if (z <= -8 && activity.sensorEnabled
                && AppSettings.isFaceDownLockEnabled(activity.getApplicationContext())) {
            activity.sensorEnabled = false;
            Intent i = new Intent(activity.getApplicationContext(), CClockActivity6.class);
            // NEW_TASK with CLEAR_TASK starts the clock screen in a fresh task with nothing under
            // it, and finish() closes this screen.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
