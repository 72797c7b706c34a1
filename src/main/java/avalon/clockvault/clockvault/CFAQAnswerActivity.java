/*
 * Shows one FAQ question and its answer, chosen by the "FaqPos" intent extra from two parallel
 * string-resource arrays. While face-down lock is on and an accelerometer exists, it watches the z
 * axis and, when the phone turns face down after being face up, opens CClockActivity6 in a fresh
 * task and finishes.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.List;

import avalon.clockvault.clockvault.prefs.AppSettings;

public class CFAQAnswerActivity extends android.support.v7.app.AppCompatActivity {
    Toolbar toolbar;
    SensorManager sensorManager;
    boolean hasSensor;
    Sensor sensor;
    private SensorEventListener sensorListener = new FaceDownListener();
    TextView questionView;
    TextView answerView;
    /**
     * Parallel to questionIds: one index selects a question and its answer, and with four entries
     * faqPos must be 0 to 3.
     */
    int[] answerIds = {R.string.faq1_answer, R.string.faq2_answer, R.string.faq3_answer, R.string.faq4_answer};
    int[] questionIds = {R.string.faq1, R.string.faq2, R.string.faq3, R.string.faq4};
    /**
     * Set by a face-up reading; a face-down switch fires only while it is set, so a phone lying
     * face down at start does not trigger it.
     */
    boolean isFaceUp = false;
    int faqPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_faqanswer);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle(R.string.activity_faq);
        this.toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        if (getIntent().hasExtra("FaqPos")) {
            // Without the extra, the first FAQ is shown.
            this.faqPos = getIntent().getIntExtra("FaqPos", 0);
        }
        this.sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> accSensors = this.sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (accSensors.size() > 0) {
            this.hasSensor = true;
            this.sensor = accSensors.get(0);
        } else {
            this.hasSensor = false;
        }
        this.questionView = (TextView) findViewById(R.id.txt_faq);
        this.answerView = (TextView) findViewById(R.id.txt_faq_answer);
        this.questionView.setText(this.questionIds[this.faqPos]);
        this.answerView.setText(this.answerIds[this.faqPos]);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            this.sensorManager.registerListener(this.sensorListener, this.sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && this.hasSensor) {
            this.sensorManager.unregisterListener(this.sensorListener);
        }
    }

    /**
     * Home finishes the screen, and super is still called for every item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    class FaceDownListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Accelerometer z in m/s². Lying face up reads about +9.8 and face down about -9.8, so
            // 0 marks face up and -8 marks clearly face down; readings between change nothing.
            float z = event.values[2];
            Log.i("z_value", z + "");
            if (z >= 0.0f) {
                CFAQAnswerActivity.this.isFaceUp = true;
            } else if (z <= -8.0f && AppSettings.isFaceDownLockEnabled(CFAQAnswerActivity.this.getApplicationContext()) && CFAQAnswerActivity.this.isFaceUp) {
                // Turned face down after being face up: switch to the clock screen in a fresh task.
                CFAQAnswerActivity.this.isFaceUp = false;
                Intent intent = new Intent(CFAQAnswerActivity.this.getApplicationContext(), CClockActivity6.class);
                // NEW_TASK with CLEAR_TASK empties the current task, so Back cannot return to this
                // screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CFAQAnswerActivity.this.startActivity(intent);
                CFAQAnswerActivity.this.finish();
            }
        }
    }
}
