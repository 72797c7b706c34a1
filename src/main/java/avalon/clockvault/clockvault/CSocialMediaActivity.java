/*
 * Shows a grid of 33 services, each with a label and an icon. The services come from three
 * parallel resource-id arrays, where position i in every array belongs to the same service. The
 * adapter receives the name and icon arrays, and the item-click listener receives the activity
 * itself, which holds the URL array. The same face-down lock as on the other screens applies: an
 * accelerometer listener registered in onResume and removed in onStop sends the user to the clock
 * screen when the device is turned over.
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
import android.widget.GridView;

import avalon.clockvault.clockvault.prefs.AppSettings;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class CSocialMediaActivity extends android.support.v7.app.AppCompatActivity {

    Toolbar toolbar;
    GridView gridView;

    SensorManager sensorManager;
    Sensor sensor;
    boolean sensorAvailable;
    private IconLabelAdapter adapter;

    /**
     * These are URL string ids in the same order as appNameIds and iconIds, 33 entries each.
     * Adding, removing or reordering a service means changing all three arrays at the same index,
     * or a grid position pairs one service's label with another's link.
     */
    int[] urlStringIds = {
            R.string.url_amazon,
            R.string.url_blogger,
            R.string.url_dailymotion,
            R.string.url_delicious,
            R.string.url_digg,
            R.string.url_Dropbox,
            R.string.url_ebay,
            R.string.url_ezine_articles,
            R.string.url_facebook,
            R.string.url_flickr,
            R.string.url_foursquare,
            R.string.url_google_plus,
            R.string.url_hi5,
            R.string.url_instagram,
            R.string.url_linkedin,
            R.string.url_Livejournal,
            R.string.url_meet_me,
            R.string.url_meetup,
            R.string.url_myspace,
            R.string.url_pinterest,
            R.string.url_quora,
            R.string.url_reddit,
            R.string.url_scribd,
            R.string.url_skype,
            R.string.url_sound_cloud,
            R.string.url_stumbleupon,
            R.string.url_tagged,
            R.string.url_tumblr,
            R.string.url_twitter,
            R.string.url_vimeo,
            R.string.url_Wikipedia,
            R.string.url_yahoo_answer,
            R.string.url_youtube
    };

    /**
     * Label ids for the grid, index-aligned with urlStringIds and iconIds.
     */
    int[] appNameIds = {
            R.string.app_amazon,
            R.string.app_blogger,
            R.string.app_dailymotion,
            R.string.app_delicious,
            R.string.app_digg,
            R.string.app_Dropbox,
            R.string.app_ebay,
            R.string.app_ezinearticles,
            R.string.app_facebook,
            R.string.app_flickr,
            R.string.app_foursquare,
            R.string.app_google_plus,
            R.string.app_hi5,
            R.string.app_instagram,
            R.string.app_linkedin,
            R.string.app_Livejournal,
            R.string.app_meet_me,
            R.string.app_meetup,
            R.string.app_myspace,
            R.string.app_pinterest,
            R.string.app_quora,
            R.string.app_reddit,
            R.string.app_scribd,
            R.string.app_skype,
            R.string.app_sound_cloud,
            R.string.app_stumbleupon,
            R.string.app_tagged,
            R.string.app_tumblr,
            R.string.app_twitter,
            R.string.app_vimeo,
            R.string.app_wikipedia,
            R.string.app_yahoo_answer,
            R.string.app_youtube
    };

    /**
     * Icon drawables, index-aligned with the two arrays above; all three arrays must keep the same
     * length.
     */
    int[] iconIds = {
            R.drawable.sc_amazon,
            R.drawable.sc_blogger,
            R.drawable.sc_dailymotion,
            R.drawable.sc_delicious,
            R.drawable.sc_digg,
            R.drawable.sc_dropbox,
            R.drawable.sc_ebay,
            R.drawable.sc_ezinearticles,
            R.drawable.sc_fb,
            R.drawable.sc_flickr,
            R.drawable.sc_foursquare,
            R.drawable.sc_gplus,
            R.drawable.sc_hi5,
            R.drawable.sc_instagram,
            R.drawable.sc_linkedin,
            R.drawable.sc_livejournal,
            R.drawable.sc_meetme,
            R.drawable.sc_meetup,
            R.drawable.sc_my_space,
            R.drawable.sc_pinterest,
            R.drawable.sc_quora,
            R.drawable.sc_reddit,
            R.drawable.sc_scribd,
            R.drawable.sc_skype,
            R.drawable.sc_sound_cloud,
            R.drawable.sc_stumbleupon,
            R.drawable.sc_tagged,
            R.drawable.sc_tumblr,
            R.drawable.sc_twitter,
            R.drawable.sc_vimeo,
            R.drawable.sc_wikipedia,
            R.drawable.sc_yahoo,
            R.drawable.sc_youtube
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_social_media);

        // The banner is requested before the rest of the screen is set up.
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Social Media");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The first accelerometer is used; with none, sensorAvailable stays false and onResume and
        // onStop skip the sensor manager.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(sensors.size()>0){
            sensorAvailable = true;
            sensor = sensors.get(0);
        } else {
            sensorAvailable = false;
        }

        gridView = (GridView) findViewById(R.id.gv_SocialMedia);
        // The adapter gets names and icons in the same order, so grid position i shows
        // appNameIds[i] with iconIds[i].
        adapter = new IconLabelAdapter(this,appNameIds, iconIds);
        gridView.setAdapter(adapter);
        // The listener gets the activity rather than a single array, giving it access to the URL
        // array for the tapped position.
        gridView.setOnItemClickListener(new SocialMediaItemClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // After finish() the item is still passed on to the superclass, whose result is
                // returned.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts false, so the lock fires only after the device has been seen face up at least once
     * while this screen listens.
     */
    boolean faceUp = false;
    /**
     * A single instance is shared by the register call in onResume and the unregister call in
     * onStop.
     */
    private SensorEventListener sensorListener = new ZAxisSensorListener();

    // Turning the device face down after it was face up returns to the clock screen.
    class ZAxisSensorListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is the z-axis acceleration in m/s², near +9.8 face up and near -9.8 face
            // down.
            float z_axis = sensorEvent.values[2];
            Log.i("z_value", z_axis + "");
            // A non-negative z arms the trigger, and z at or below -8 fires it once and disarms
            // it. Example: 9.8 arms, -5 does nothing, -9.5 opens the clock screen.
            if(z_axis >= 0){
                faceUp = true;
            } else if (z_axis <= -8 && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && faceUp){
                faceUp = false;
                Intent intent = new Intent(getApplicationContext(), CClockActivity6.class);
                // Clearing the task leaves the clock screen alone in it, so Back cannot return to
                // this grid.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both this check and the one in onStop read the setting afresh each time.
        if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable) {
            sensorManager.registerListener(sensorListener, sensor , SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable) {
            sensorManager.unregisterListener(sensorListener);
        }
    }
}
