/*
 * Screen for recovering access when the lock is forgotten, by answering the stored security
 * question. The answer button compares the typed text, ignoring case, with the saved answer and
 * counts misses in wrongAnswerCount. After three misses it reveals a mail panel, whose button
 * passes the recovery address and the saved hour:minute to AppUtils.showSendEmailDialog. A correct
 * answer opens CClockActivity6, or, when the screen was launched with isFromReset, goes to pattern
 * or password setup depending on the isPattern preference. While the screen is resumed, an
 * accelerometer listener returns to the clock screen when the phone is flipped face down, if that
 * setting is on.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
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
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.prefs.AppSettings;
import com.rengwuxian.materialedittext.MaterialEditText;

import velvonor.applock.CSetAppPwdActivity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class CForgetPasscodeActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Assigned the newly created activity in onCreate and not reset anywhere in this class.
     */
    public static CForgetPasscodeActivity instance;
    /**
     * True when onCreate found at least one accelerometer; onResume and onStop register and
     * unregister the sensor listener only when it is set.
     */
    boolean hasSensor;
    Sensor accelerometer;
    ImageButton answerButton;
    SensorManager sensorManager;
    Toolbar toolbar;
    TextView questionText;
    MaterialEditText answerField;
    LinearLayout mailLayout;
    /**
     * Taken from the isFromReset intent extra, defaulting to false; when true, a correct answer
     * leads to lock setup instead of the clock screen, and the mail offer is never shown.
     */
    boolean isFromReset;
    private SensorEventListener sensorListener = new ForgetSensorListener();
    /**
     * Set by any reading with z >= 0 and cleared after each face-down trigger, so a phone already
     * lying face down cannot fire until it has been turned face up.
     */
    boolean wasFaceUp = false;
    /**
     * Counts wrong answers for this activity instance; onCreate resets it, and a correct answer
     * does not.
     */
    int wrongAnswerCount = 0;

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the launcher instead of the previous screen, and the default back handling
        // then finishes this activity.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wrongAnswerCount = 0;
        setContentView(R.layout.c_activity_forget_passcode);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_forget);
        instance = this;
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        isFromReset = getIntent().getBooleanExtra("isFromReset", false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        questionText = (TextView) findViewById(R.id.txt_security_question);
        mailLayout = (LinearLayout) findViewById(R.id.llMail);
        answerField = (MaterialEditText) findViewById(R.id.txtbx_security_answer);
        answerButton = (ImageButton) findViewById(R.id.btn_security_answer);
        questionText.setText(AppSettings.getSecurityQuestion(getApplicationContext()));
        // The listener copies isFromReset and prefs when it is built, so both must be set before
        // this line.
        answerButton.setOnClickListener(new AnswerClickListener(isFromReset, prefs));
        findViewById(R.id.send_btn).setOnClickListener(new TimeClickListener());
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // Only the first accelerometer is used; without one, the face-down return stays off for
        // this screen.
        if (sensorList.size() > 0) {
            hasSensor = true;
            accelerometer = sensorList.get(0);
        } else {
            hasSensor = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar Up arrow only finishes the screen, unlike Back, which also opens the
                // launcher.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener runs only while the screen is visible and the face-down setting is on;
        // onStop unregisters it under the same condition.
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

    class AnswerClickListener implements View.OnClickListener {
        boolean answered = false;
        boolean fromReset;
        SharedPreferences prefs;

        AnswerClickListener(boolean fromReset, SharedPreferences prefs) {
            this.fromReset = fromReset;
            this.prefs = prefs;
        }

        @Override
        public void onClick(View v) {
            PreferenceManager.getDefaultSharedPreferences(CForgetPasscodeActivity.this);
            // Once a correct answer has been accepted outside the reset flow, further taps do
            // nothing; the reset branches never set this flag.
            if (!this.answered) {
                // Empty input shows an error on the field and does not count as a wrong answer.
                if (answerField.getText().toString().equalsIgnoreCase("") || answerField.getText() == null) {
                    answerField.setError("Please enter answer");
                } else if (!answerField.getText().toString().equalsIgnoreCase(AppSettings.getSecurityAnswer(getApplicationContext()))) {
                    // Example: the third miss brings the count to 3, so with a recovery email
                    // longer than three characters and outside the reset flow the panel fades in,
                    // and every later miss replays the animation.
                    wrongAnswerCount++;
                    showToast("Incorrect Answer!!!");
                    // After three wrong answers, offer to mail the passcode if a recovery address is set
                    if (wrongAnswerCount >= 3 && AppSettings.getRecoveryEmail(getApplicationContext()).length() > 3 && !fromReset) {
                        mailLayout.setVisibility(View.VISIBLE);
                        mailLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                                R.anim.fade_in));
                    }
                } else if (!fromReset) {
                    // Marking success stops a second tap from opening the clock screen again; the
                    // mail panel is hidden because it is no longer needed.
                    answered = true;
                    startActivity(new Intent(CForgetPasscodeActivity.this,
                            CClockActivity6.class).putExtra("isfromchange", true));
                    mailLayout.setVisibility(View.GONE);
                } else if (prefs.getBoolean("isPattern", false)) {
                    Intent intent = new Intent(CLockPatternActivity.ACTION_CREATE_PATTERN, null,
                            CForgetPasscodeActivity.this, CLockPatternActivity.class);
                    intent.putExtra("isFromReset", true);
                    startActivity(intent);
                    // Only the pattern path finishes this screen; the password path leaves it on
                    // the back stack.
                    finish();
                } else {
                    startActivity(new Intent(getApplicationContext(), CSetAppPwdActivity.class));
                }
            }
        }
    }

    class TimeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hour and minute are joined without zero padding, defaulting to 0 when missing, so
            // hour 7 and minute 5 give "7:5".
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(CForgetPasscodeActivity.this);
            AppUtils.showSendEmailDialog(CForgetPasscodeActivity.this, AppSettings.getRecoveryEmail(getApplicationContext()),
                    pref.getInt("hour", 0) + ":" + pref.getInt("minute", 0));
        }
    }

    class ForgetSensorListener implements SensorEventListener {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Turning the phone face down after it was face up goes back to the clock screen
        @Override
        public void onSensorChanged(SensorEvent event) {
            // values[2] is the acceleration along the axis out of the screen, about +9.8 m/s² face
            // up and about -9.8 face down; the -8 threshold allows for tilt and noise.
            float z = event.values[2];
            Log.i("z_value", "" + z);
            if (z >= 0.0f) {
                wasFaceUp = true;
            } else if (z <= -8.0f && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasFaceUp) {
                wasFaceUp = false;
                Intent clockIntent = new Intent(getApplicationContext(), CClockActivity6.class);
                // CLEAR_TASK together with NEW_TASK empties the current task, so the clock screen
                // replaces every screen and Back cannot return here.
                clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(clockIntent);
                finish();
            }
        }
    }
}
