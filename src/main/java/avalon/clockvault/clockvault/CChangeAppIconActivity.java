/*
 * Lets the user pick one of six launcher icons. onCreate reads the stored choice isFirstLauncher
 * (1 to 6, default 1), ticks the matching frame, and copies the value into AppUtils.mode. Each
 * frame gets its own click listener class built with this activity. showAlert builds an
 * IconSwitcherBuilder from a main component name and an alias list, then applies it. The same
 * face-down tilt detection as the autostart screen is registered in onResume and removed in
 * onStop.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import avalon.clockvault.clockvault.LauncherIconSwitcher.IconSwitcherBuilder;
import avalon.clockvault.clockvault.prefs.AppSettings;

public class CChangeAppIconActivity extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    /**
     * Frames and tick images pair by suffix: iconFrameN holds tickImageN, and both match stored
     * choice N+1.
     */
    FrameLayout iconFrame0;
    FrameLayout iconFrame1;
    FrameLayout iconFrame2;
    FrameLayout iconFrame3;
    FrameLayout iconFrame4;
    FrameLayout iconFrame5;
    ImageView tickImage0;
    ImageView tickImage1;
    ImageView tickImage2;
    ImageView tickImage3;
    ImageView tickImage4;
    ImageView tickImage5;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String selectedLabel;

    List items;
    SensorManager sensorManager;
    Sensor sensor;
    boolean hasSensor;

    private SensorEventListener sensorListener = new AppIconTiltListener();
    boolean wasUpright = false;
    boolean ready = false;

    /**
     * Hides all six ticks before showing the one passed in. For any of the six fields, exactly one
     * tick ends up visible.
     */
    public void showTick(ImageView tickimage){
        tickImage0.setVisibility(View.GONE);
        tickImage1.setVisibility(View.GONE);
        tickImage2.setVisibility(View.GONE);
        tickImage3.setVisibility(View.GONE);
        tickImage4.setVisibility(View.GONE);
        tickImage5.setVisibility(View.GONE);

        tickimage.setVisibility(View.VISIBLE);
    }


    /**
     * Shows no dialog itself. It builds the switcher with name as the main component, list as the
     * aliases and this app's package name, then calls apply().
     */
    public void showAlert(String name, List list){

        new IconSwitcherBuilder(this)
                .setMainComponent(name)
                .setAliases(list)
                .setPackageName(getPackageName())
                .build()
                .apply();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_change_appicon);
        // The banner is requested before any other view setup.
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

        toolbar=(Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_change_appicon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);

        ready = true;

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> accelerometer = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer.size() > 0) {
            hasSensor = true;
            sensor = accelerometer.get(0);
        } else {
            hasSensor = false;
        }

        prefs= PreferenceManager.getDefaultSharedPreferences(this);
            editor=prefs.edit();
            iconFrame0=(FrameLayout)findViewById(R.id.flIcon0);
            iconFrame1=(FrameLayout)findViewById(R.id.flIcon1);
            iconFrame2=(FrameLayout)findViewById(R.id.flIcon2);
            iconFrame3=(FrameLayout)findViewById(R.id.flIcon3);
            iconFrame4=(FrameLayout)findViewById(R.id.flIcon4);
            iconFrame5=(FrameLayout)findViewById(R.id.flIcon5);

            tickImage0=(ImageView)findViewById(R.id.ivTick0);
            tickImage1=(ImageView)findViewById(R.id.ivTick1);
            tickImage2=(ImageView)findViewById(R.id.ivTick2);
            tickImage3=(ImageView)findViewById(R.id.ivTick3);
            tickImage4=(ImageView)findViewById(R.id.ivTick4);
            tickImage5=(ImageView)findViewById(R.id.ivTick5);

            // Stored values 1 to 6 map to tickImage0 to tickImage5; for example, 3 ticks
            // tickImage2. Every read uses default 1, so an unset key ticks the first icon. Any
            // other stored value matches no branch, and the ticks keep their layout visibility.
            if(prefs.getInt("isFirstLauncher",1)==1)
                    showTick(tickImage0);
            else if(prefs.getInt("isFirstLauncher",1)==2)
                showTick(tickImage1);
            else if(prefs.getInt("isFirstLauncher",1)==3)
                showTick(tickImage2);
            else if(prefs.getInt("isFirstLauncher",1)==4)
                showTick(tickImage3);
            else if(prefs.getInt("isFirstLauncher",1)==5)
                showTick(tickImage4);
            else if(prefs.getInt("isFirstLauncher",1)==6)
                showTick(tickImage5);

        // The static AppUtils.mode gets the same stored choice, or 1 when the key is unset.
        AppUtils.mode=prefs.getInt("isFirstLauncher",1);

        // Each frame has a separate listener class, and every listener receives this activity.
        iconFrame0.setOnClickListener(new IconChoice1Listener(this));
        iconFrame1.setOnClickListener(new IconChoice2Listener(this));
        iconFrame2.setOnClickListener(new IconChoice3Listener(this));
        iconFrame3.setOnClickListener(new IconChoice4Listener(this));
        iconFrame4.setOnClickListener(new SetIconFiveListener(this));
        iconFrame5.setOnClickListener(new SetIconSixListener(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Unlike the autostart screen, the up arrow here just finishes, with no
                // interstitial.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is skipped when the face-down setting is off or the device has no
        // accelerometer, and onStop applies the same test before unregistering.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    // Turning the device face down after it was face up opens the clock screen.
    class AppIconTiltListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // z is about +9.8 face up and about -9.8 face down. Readings between 0 and -8 leave
            // wasUpright unchanged.
            float z = sensorEvent.values[2];
            Log.i("z_value", z + "");

            if (z >= 0) {
                wasUpright = true;
            } else if (z <= -8) {
                // Example: z = 0.4 arms wasUpright. A later z = -9.1 clears it and opens the clock
                // once; a further flip needs another non-negative reading first.
                if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasUpright) {

                    wasUpright = false;
                    Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
                    // The new task starts with the clock alone, so Back cannot reach this screen,
                    // and finish() removes it too.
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

}
