/*
 * Shows a screen whose single button opens the autostart settings through
 * AppSettings.openAutostartSettings. While the face-down lock setting is on and an accelerometer
 * exists, a tilt listener is registered in onResume and removed in onStop. Flipping the device
 * face down after it was face up replaces this screen with CClockActivity6 in a fresh task.
 * Leaving by Back or by the up arrow shows an interstitial ad and requests the next one.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import avalon.clockvault.clockvault.prefs.AppSettings;

public class CAutostartActivity extends android.support.v7.app.AppCompatActivity {

    RelativeLayout autostartButton;
    Toolbar toolbar;

    SensorManager sensorManager;
    Sensor sensor;
    boolean hasSensor;
    Intent launchIntent;

    /**
     * Kept in a field so the same listener object registered in onResume is the one unregistered
     * in onStop.
     */
    private SensorEventListener sensorListener = new AutostartTiltListener();
    /**
     * Set by any non-negative z reading and cleared when the flip fires, so one flip triggers only
     * once until the device is face up again.
     */
    boolean wasUpright = false;

    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs first. The interstitial is then shown, and a new one is
        // loaded for the next time.
        super.onBackPressed();
        AdManager.showInterstitial();
        AdManager.loadInterstitial(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.c_activity_autostart);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("Auto start permission");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        autostartButton = (RelativeLayout) findViewById(R.id.btn_autostart);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Only the first accelerometer is used. With none, hasSensor stays false and onResume and
        // onStop skip the listener entirely.
        if (accelerometer.size() > 0) {
            hasSensor = true;
            sensor = accelerometer.get(0);
        } else {
            hasSensor = false;
        }

        launchIntent = new Intent();
        autostartButton.setOnClickListener(new AutostartClickListener());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow is routed through onBackPressed, so it also shows the interstitial.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Uses the same condition as onResume, so the listener is removed when the screen is no
        // longer visible.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    // Turning the device face down after it was face up opens the clock screen.
    class AutostartTiltListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is acceleration along the axis out of the screen, in m/s²: about +9.8
            // lying face up and about -9.8 lying face down.
            float z = sensorEvent.values[2];
            Log.i("z_value", z + "");

            // Readings between 0 and -8 change nothing, for example -5 partway through a tilt.
            // This dead band makes the switch happen only near fully face down.
            if (z >= 0) {
                wasUpright = true;
            } else if (z <= -8) {
                // Example: z = 9.6 sets wasUpright. A later z = -9.5 passes the -8 check, so the
                // flag is cleared and the clock screen opens.
                if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasUpright) {

                    wasUpright = false;
                    Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
                    // NEW_TASK together with CLEAR_TASK starts the clock in a new, emptied task,
                    // so Back cannot return here. finish() closes this screen as well.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }

    }

    class AutostartClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            AppSettings.openAutostartSettings(getApplicationContext());
        }

    }
}
