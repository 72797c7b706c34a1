/*
 * Lets the user pick one of six fixed questions on a wheel, type an answer, and store both through
 * AppSettings. The save button and the keyboard's Done action run the same check-and-save path.
 * Whether the intent carries the "FromSetting" extra decides the mode: first-time setup goes on to
 * CClockActivity6, while editing from settings prefills the stored pair and simply closes. While
 * face-down lock is enabled and an accelerometer exists, a z-axis listener is registered in
 * onResume and removed in onStop; flipping the device face down then jumps to the clock screen.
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
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.view.WheelView;
import com.rengwuxian.materialedittext.MaterialEditText;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CSecurityQuestionActivity extends android.support.v7.app.AppCompatActivity {

    WheelView questionWheel;
    ImageButton saveButton;
    MaterialEditText answerEditText;
    /**
     * The order of this list matters: the wheel's starting position in edit mode is the index of
     * the stored question text within it.
     */
    List questions;
    Toolbar toolbar;
    SensorManager sensorManager;
    Sensor sensor;
    /**
     * Gates both registering and removing the sensor listener, so a device without an
     * accelerometer never touches the sensor manager after onCreate.
     */
    boolean sensorAvailable;
    /**
     * Decides where a successful save leads: true closes this screen, false opens the clock screen
     * first.
     */
    boolean fromSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_security_question);

        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_security_question);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);

        // Only the presence of the extra is checked, not its value, so an extra set to false still
        // turns on edit mode.
        if (getIntent().hasExtra("FromSetting")) {
            fromSettings = true;
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The first accelerometer in the list is used; with none, sensor stays null and the
        // listener is never registered.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if(sensors.size()>0){
            sensorAvailable = true;
            sensor = sensors.get(0);
        }
        else
            sensorAvailable = false;

        questions = new ArrayList();
        questions.add("Who was your childhood hero?");
        questions.add("Which is your favorite movie?");
        questions.add("What is the name of first pet?");
        questions.add("What is your city of birth?");
        questions.add("What is your favorite book?");
        questions.add("What is your favorite song?");

        questionWheel = (WheelView) findViewById(R.id.security_question_wheel);
        saveButton = (ImageButton) findViewById(R.id.btn_security_question);
        answerEditText = (MaterialEditText) findViewById(R.id.txtbx_security_question);

        questionWheel.setOffset(1);
        questionWheel.setItems(questions);
        questionWheel.setSeletion(0);
        // From settings, the wheel starts on the stored question and its answer is prefilled.
        if (getIntent().hasExtra("FromSetting")) {
            // indexOf gives -1 when the stored question is not in the list, for example when
            // nothing has been saved or the text differs. Math.max turns -1 into 0, so the wheel
            // falls back to the first question instead of an invalid position.
            questionWheel.setSeletion(Math.max(0, questions.indexOf(AppSettings.getSecurityQuestion(getApplicationContext()))));
            answerEditText.setText(AppSettings.getSecurityAnswer(getApplicationContext()));
        }

        answerEditText.setOnEditorActionListener(new AnswerEditorActionListener());
        saveButton.setOnClickListener(new AnswerClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // finish() does not end the method here; the item is still passed on to the
                // superclass, whose result is returned.
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty answer saves nothing and marks the field with an error. An answer of only spaces is
     * not empty, so it is accepted.
     */
    class AnswerClickListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (!answerEditText.getText().toString().equalsIgnoreCase("") && answerEditText.getText() != null) {
                // The question and the answer are both written on every save, so changing only the
                // question still rewrites the answer with the current field text.
                AppSettings.saveSecurityQuestion(getApplicationContext(), questionWheel.getSeletedItem());
                AppSettings.saveSecurityAnswer(getApplicationContext(), answerEditText.getText().toString());
                if (fromSettings) {
                    finish();
                } else {
                    // The clock screen is started before finish() removes this screen, so Back
                    // from the clock does not return to setup.
                    startActivity(new Intent(getApplicationContext(), CClockActivity6.class));
                    finish();
                }
            } else {
                answerEditText.setError("Please enter answer");
            }
        }
    }

    /**
     * Mirrors AnswerClickListener for the keyboard. It returns true only when Done is pressed with
     * a non-empty answer. Any other action, or an empty answer, returns false, so the keyboard's
     * default handling still runs.
     */
    class AnswerEditorActionListener implements TextView.OnEditorActionListener{
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (id == EditorInfo.IME_ACTION_DONE) {
                if (!answerEditText.getText().toString().equalsIgnoreCase("") && answerEditText.getText() != null) {
                    AppSettings.saveSecurityQuestion(getApplicationContext(), questionWheel.getSeletedItem());
                    AppSettings.saveSecurityAnswer(getApplicationContext(), answerEditText.getText().toString());
                    if (fromSettings) {
                        finish();
                    } else {
                        startActivity(new Intent(getApplicationContext(), CClockActivity6.class));
                        finish();
                    }
                    return true;
                } else {
                    answerEditText.setError("Please enter answer");
                }
            }
            return false;
        }
    }

    /**
     * One listener instance is kept so that onStop can unregister the same object that onResume
     * registered.
     */
    private SensorEventListener sensorListener = new ZAxisSensorListener();

    // Turning the device face down after it was face up returns to the clock screen.
    class ZAxisSensorListener implements SensorEventListener{

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // values[2] is the acceleration along the screen's z axis in m/s². It is about +9.8
            // lying face up and about -9.8 lying face down.
            float z_axis = sensorEvent.values[2];
            Log.i("z_value", z_axis + "");
            // Any non-negative reading arms the trigger. A reading of -8 or less fires it only
            // when armed, and firing disarms it, so one flip fires once. Readings between -8 and 0
            // change nothing. Example: 9.7 arms, -3 is ignored, -9.6 fires, and a further -9.7
            // does not fire again until z is non-negative.
            if(z_axis >= 0){
                faceUp = true;
            } else if (z_axis <= -8 && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && faceUp){
                faceUp = false;
                Intent intent = new Intent(getApplicationContext(), CClockActivity6.class);
                // NEW_TASK together with CLEAR_TASK empties the task first, so the clock screen
                // ends up alone and Back cannot reach screens opened before it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int i) {

        }
    }

    /**
     * Starts false, so a device already face down when the screen opens does not fire until it has
     * been seen face up once.
     */
    boolean faceUp = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here is paired with removal in onStop under the same condition.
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
