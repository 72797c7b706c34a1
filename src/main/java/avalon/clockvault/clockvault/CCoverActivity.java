/*
 * Lets the user choose between no cover and a fake cover for the app lock, saving the choice under
 * isFakeCover in the default shared preferences and updating ticks and icons to match. Choosing
 * the fake cover opens CCoverTrialActivity with request code 131, and the choice is saved only if
 * that screen returns RESULT_OK. Stopping the screen schedules a check one second later. If a call
 * is active, another app is in front or the screen is off, the check closes this screen and the
 * other vault screens. Between onResume and onStop, while the setting is on, turning the phone
 * face down after face up opens the clock screen.
 */
package avalon.clockvault.clockvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import avalon.clockvault.clockvault.prefs.AppSettings;
import velvonor.applock.AppLockUtils;
import velvonor.applock.CApplockSettingActivity;
import velvonor.applock.CListApplicationActivity;

import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CCoverActivity extends Activity implements View.OnClickListener {
    /**
     * Static handle set in onCreate for other screens to reach the live activity; nothing in this
     * class clears it.
     */
    public static CCoverActivity instance;
    SharedPreferences prefs;
    /**
     * One editor is created in onCreate and reused; commit writes each change synchronously before
     * the UI updates.
     */
    SharedPreferences.Editor prefsEditor;
    FrameLayout fakeCoverOption;
    FrameLayout trialCoverOption;
    ImageView fakeCoverTick;
    ImageView trialCoverTick;

    ImageView coverIcon;
    ImageView closeIcon;

    PowerManager powerManager;
    TelephonyManager telephonyManager;

    SensorManager sensorManager;
    boolean hasSensor;
    Sensor sensor;
    private SensorEventListener faceDownListener = new FaceDownListener();
    boolean wasFaceUp = false;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 131, the cover trial, is handled. RESULT_OK turns the fake cover on;
        // any other result only shows a reminder toast and leaves the setting as it was.
        if (requestCode == 131 && resultCode == RESULT_OK) {
            Toast.makeText(this.getApplicationContext(),
                    "Fake Cover has been set",
                    Toast.LENGTH_SHORT).show();
            this.prefsEditor.putBoolean("isFakeCover", true);
            this.prefsEditor.commit();
            // fakeCoverTick sits on the no-cover option, flIcon0, so enabling the fake cover hides
            // it and shows trialCoverTick.
            this.fakeCoverTick.setVisibility(View.GONE);
            this.trialCoverTick.setVisibility(View.VISIBLE);
            this.coverIcon.setImageResource(R.drawable.no_cover_off);
            this.closeIcon.setImageResource(R.drawable.force_close_on);
        } else if (requestCode == 131 && resultCode != RESULT_OK) {
            Toast.makeText(this.getApplicationContext(),
                    "Please complete action to apply cover.",
                    Toast.LENGTH_SHORT).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {
        // flIcon0 turns the fake cover off at once; flIcon1 saves nothing itself and waits for the
        // trial screen's result.
        switch (v.getId()) {
            case R.id.flIcon0:
                this.fakeCoverTick.setVisibility(View.VISIBLE);
                this.trialCoverTick.setVisibility(View.GONE);
                this.prefsEditor.putBoolean("isFakeCover", false);
                this.prefsEditor.commit();
                Toast.makeText(this.getApplicationContext(),
                        "Fake Cover Disabled",
                        Toast.LENGTH_SHORT).show();
                this.coverIcon.setImageResource(R.drawable.no_cover_on);
                this.closeIcon.setImageResource(R.drawable.force_close_off);

                break;
            case R.id.flIcon1:
                this.startActivityForResult(new Intent(this.getApplicationContext(), CCoverTrialActivity.class), 131);
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.c_applock_fake_cover);

        AdView adView = (AdView) findViewById(R.id.adView);
        AdManager.loadBannerAd(adView);

        CCoverActivity.instance = this;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        this.prefsEditor = this.prefs.edit();
        this.powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        this.telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        this.fakeCoverOption = (FrameLayout) this.findViewById(R.id.flIcon0);
        this.trialCoverOption = (FrameLayout) this.findViewById(R.id.flIcon1);
        this.fakeCoverOption.setOnClickListener(this);
        this.trialCoverOption.setOnClickListener(this);

        this.fakeCoverTick = (ImageView) this.findViewById(R.id.ivTick0);
        this.trialCoverTick = (ImageView) this.findViewById(R.id.ivTick1);

        this.coverIcon = (ImageView) this.findViewById(R.id.imageView1);
        this.closeIcon = (ImageView) this.findViewById(R.id.ic_close);

        // Restores the ticks from the saved flag; with the flag false the layout's default tick
        // state is kept.
        if (this.prefs.getBoolean("isFakeCover", false)) {
            this.fakeCoverTick.setVisibility(View.GONE);
            this.trialCoverTick.setVisibility(View.VISIBLE);
        }


        final ImageButton button = (ImageButton) this.findViewById(R.id.btn_back);
        // The back button's behaviour lives in CoverBackClickListener, which receives this
        // activity.
        button.setOnClickListener(new CoverBackClickListener(this));


        this.sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        // Only the first accelerometer is used. With none, the face-down listener is never registered.
        final List sensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            this.hasSensor = true;
            this.sensor = ((Sensor) sensors.get(0));
        } else {
            this.hasSensor = false;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View onCreateView(final View v, final String name, final Context context,
                             final AttributeSet attrs) {
        return super.onCreateView(v, name, context, attrs);
    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onPause() {
        // Exit and entry animations are applied from onPause and onResume.
        this.overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.overridePendingTransition(R.anim.activitychange, android.R.anim.fade_out);
        super.onResume();
        if (AppSettings.isFaceDownLockEnabled(this.getApplicationContext()) && this.hasSensor) {
            this.sensorManager.registerListener(this.faceDownListener, this.sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The check runs on the Timer's thread one second after this screen stops, so the
        // foreground test sees whatever came up after it. Nothing is scheduled when there is no
        // telephony service.
        if (this.telephonyManager != null) {
            final Timer timer = new Timer();
            timer.schedule(new ExitCheckTask(), 1000);
        }
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(this.getApplicationContext()) && this.hasSensor) {
            this.sensorManager.unregisterListener(this.faceDownListener);
        }
    }

    // Closes the vault screens once the app leaves the foreground or the screen turns off
    class ExitCheckTask extends TimerTask {
        @Override
        public void run() {
            try {
                // Example: pressing Home leaves a different package in the foreground, so this
                // screen and any open app list, app lock settings, settings and home screens are
                // finished.
                if (AppLockUtils.isCallActive(CCoverActivity.this.telephonyManager)
                        || !AppLockUtils.getForegroundPackage(CCoverActivity.this.getApplicationContext())
                        .equals(CCoverActivity.this.getPackageName())) {
                    CCoverActivity.this.finish();
                    if (CListApplicationActivity.instance != null) {
                        CListApplicationActivity.instance.finish();
                    }
                    if (CApplockSettingActivity.instance != null) {
                        CApplockSettingActivity.instance.finish();
                    }
                    if (CSettingsActivity.instance != null) {
                        CSettingsActivity.instance.finish();
                    }

                    if (CHomeActivity.homeInstance != null) {
                        CHomeActivity.homeInstance.finish();
                    }

                }
                // Screen-off is checked on its own. Besides the same finishes, it starts the clock
                // screen with CLEAR_TOP, so the next unlock shows the clock.
                if (!AppLockUtils.isScreenOn(CCoverActivity.this.powerManager)) {
                    CCoverActivity.this.finish();

                    if (CListApplicationActivity.instance != null) {
                        CListApplicationActivity.instance.finish();
                    }
                    if (CApplockSettingActivity.instance != null) {
                        CApplockSettingActivity.instance.finish();
                    }
                    if (CSettingsActivity.instance != null) {
                        CSettingsActivity.instance.finish();
                    }

                    if (CHomeActivity.homeInstance != null) {
                        CHomeActivity.homeInstance.finish();
                    }

                    final Intent intent = new Intent(CCoverActivity.this.getApplicationContext(), CClockActivity6.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CCoverActivity.this.startActivity(intent);
                }
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Turning the phone face down after it was face up jumps back to the clock screen
    class FaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
            // do nothing
        }

        @Override
        public void onSensorChanged(final SensorEvent event) {
            // Same face-down rule as the contact vault: a reading with z >= 0 arms wasFaceUp, and
            // a later z <= -8 with the setting on opens the clock screen once and closes this one.
            final float z = event.values[2];
            Log.i("z_value", z + "");
            if (z >= 0F) {
                CCoverActivity.this.wasFaceUp = true;

            } else if (z <= -8f) {
                if (AppSettings.isFaceDownLockEnabled(CCoverActivity.this.getApplicationContext()) && CCoverActivity.this.wasFaceUp) {
                    CCoverActivity.this.wasFaceUp = false;
                    final Intent intent = new Intent(CCoverActivity.this.getApplicationContext(), CClockActivity6.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    CCoverActivity.this.startActivity(intent);
                    CCoverActivity.this.finish();
                }
            }
        }
    }

}
