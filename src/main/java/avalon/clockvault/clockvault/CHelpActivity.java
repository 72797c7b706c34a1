/*
 * Help screen listing four FAQ rows and a feedback row, with a banner ad requested once the layout
 * is inflated. The first, third and fourth rows open CFAQAnswerActivity with FaqPos 0, 2 and 3.
 * The second row is handled by HelpFaqClickListener. The feedback row opens an email chooser
 * filled in with recipient, subject and body. While the screen is resumed, it runs the same
 * face-down accelerometer check as CForgetPasscodeActivity and returns to the clock screen when
 * the phone is flipped.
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

import avalon.clockvault.clockvault.prefs.AppSettings;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class CHelpActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * True when onCreate found an accelerometer; it gates sensor registration in onResume and
     * onStop.
     */
    boolean hasSensor;
    Sensor accelerometer;
    RelativeLayout contactFeedbackLayout;
    RelativeLayout faq1Layout;
    RelativeLayout faq2Layout;
    RelativeLayout faq3Layout;
    RelativeLayout faq4Layout;
    SensorManager sensorManager;
    Toolbar toolbar;
    private SensorEventListener sensorListener = new HelpSensorListener();
    /**
     * Needs a face-up reading before each face-down trigger, so a phone already face down cannot
     * close the screen at once.
     */
    boolean wasFaceUp = false;

    class FaqFirstClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CFAQAnswerActivity.class);
            // FaqPos is zero-based and tells the answer screen which entry to show; these inner
            // listeners send 0, 2 and 3.
            intent.putExtra("FaqPos", 0);
            startActivity(intent);
        }
    }

    class FaqThirdClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CFAQAnswerActivity.class);
            intent.putExtra("FaqPos", 2);
            startActivity(intent);
        }
    }

    class FaqFourthClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CFAQAnswerActivity.class);
            intent.putExtra("FaqPos", 3);
            startActivity(intent);
        }
    }

    class FeedbackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent Email = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            Email.setType("message/rfc822");
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app-support.example"});
            Email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + getResources().getString(R.string.settings_contact_feedback));
            Email.putExtra(Intent.EXTRA_TEXT, "We appreciate your feedback and suggestions");
            // createChooser shows the app picker every time rather than using a default app.
            startActivity(Intent.createChooser(Email, "Send Email"));
        }
    }

    class HelpSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Turning the phone face down after it was face up goes back to the clock screen
        @Override
        public void onSensorChanged(SensorEvent event) {
            // The z axis points out of the screen: about +9.8 face up and about -9.8 face down,
            // and -8 leaves room for tilt.
            float z = event.values[2];
            Log.i("z_value", "" + z);
            if (z >= 0.0f) {
                wasFaceUp = true;
            } else if (z <= -8.0f && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasFaceUp) {
                // Clearing the flag before leaving means the phone must be turned face up again
                // before the next trigger.
                wasFaceUp = false;
                Intent clockIntent = new Intent(getApplicationContext(), CClockActivity6.class);
                // NEW_TASK with CLEAR_TASK empties the task, so the clock screen replaces the help
                // screen and its parents.
                clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(clockIntent);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_help);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_help);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        faq1Layout = (RelativeLayout) findViewById(R.id.faq1);
        faq2Layout = (RelativeLayout) findViewById(R.id.faq2);
        faq3Layout = (RelativeLayout) findViewById(R.id.faq3);
        faq4Layout = (RelativeLayout) findViewById(R.id.faq4);
        contactFeedbackLayout = (RelativeLayout) findViewById(R.id.contact_feedback);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensorList.size() > 0) {
            hasSensor = true;
            // Only the first accelerometer is used; without one, the face-down return is disabled
            // here.
            accelerometer = sensorList.get(0);
        } else {
            hasSensor = false;
        }
        faq1Layout.setOnClickListener(new FaqFirstClickListener());
        // The second row's listener is a separate class given this activity, unlike the inner
        // listeners used for the other three rows.
        faq2Layout.setOnClickListener(new HelpFaqClickListener(this));
        faq3Layout.setOnClickListener(new FaqThirdClickListener());
        faq4Layout.setOnClickListener(new FaqFourthClickListener());
        contactFeedbackLayout.setOnClickListener(new FeedbackClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up arrow just finishes this screen.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The sensor listener is registered only while the screen is visible and the face-down
        // setting is on; onStop unregisters it under the same condition.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            sensorManager.registerListener(this.sensorListener, this.accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            sensorManager.unregisterListener(this.sensorListener);
        }
    }
}
