/*
 * Collects four-digit codes from the shared keypad and moves through three stages: the current
 * code (only when isFromReset is set), the new code, and its confirmation. onClick builds the code
 * key by key and, at four digits, clears the buffer and passes the code to onCodeEntered.
 * onCodeEntered checks the code against the stored "password", or compares the confirmation with
 * firstEntry. The result stays RESULT_CANCELED unless the confirmation matches.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import avalon.clockvault.clockvault.R;

/**
 * Sets the four-digit app passcode ("password"): entered twice, a mismatch starts over. When changing it
 * (isFromReset) the current passcode is asked first. Success marks a lock as set (isSetLock, passSet) as the
 * pattern path does and returns RESULT_OK.
 */
public class CSetAppPwdActivity extends Activity implements View.OnClickListener {

    static final int STAGE_OLD = 0, STAGE_NEW = 1, STAGE_CONFIRM = 2;

    SharedPreferences prefs;
    final StringBuilder entered = new StringBuilder();
    String firstEntry;
    int stage;
    TextView infoText, dotsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_set_app_pwd);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        infoText = (TextView) findViewById(R.id.tvPasscodeInfo);
        dotsText = (TextView) findViewById(R.id.tvPasscodeDots);
        for (int id : CAppLockActivity.KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.keyDel).setOnClickListener(this);
        stage = getIntent().getBooleanExtra("isFromReset", false) ? STAGE_OLD : STAGE_NEW;
        infoText.setText(stage == STAGE_OLD ? "Enter current passcode" : "Enter new passcode");
        // Set up front so that leaving early, for example by Back, reports a cancel; only a
        // matching confirmation replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keyDel) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
        } else {
            for (int i = 0; i < CAppLockActivity.KEY_IDS.length; i++) {
                if (CAppLockActivity.KEY_IDS[i] == v.getId()) {
                    // The digit typed is the key's index in CAppLockActivity.KEY_IDS, so the order
                    // of that array decides which digit each key enters.
                    entered.append(i);
                }
            }
        }
        // Shows one mark per digit entered; the buffer is emptied as soon as it reaches four, so
        // the length stays within 0 to 4 and the substring stays in range.
        dotsText.setText("\u2022\u2022\u2022\u2022".substring(0, entered.length()));
        if (entered.length() == 4) {
            String code = entered.toString();
            entered.setLength(0);
            dotsText.setText("");
            onCodeEntered(code);
        }
    }

    private void onCodeEntered(String code) {
        if (stage == STAGE_OLD) {
            // A wrong current code leaves the stage at STAGE_OLD, so the user simply types it
            // again.
            if (code.equals(prefs.getString("password", ""))) {
                stage = STAGE_NEW;
                infoText.setText("Enter new passcode");
            } else {
                Toast.makeText(this, "Wrong passcode", Toast.LENGTH_SHORT).show();
            }
        } else if (stage == STAGE_NEW) {
            firstEntry = code;
            stage = STAGE_CONFIRM;
            infoText.setText("Confirm passcode");
        } else if (code.equals(firstEntry)) {
            prefs.edit().putString("password", code).putBoolean("isSetLock", true).putBoolean("passSet", false)
                    .commit();
            setResult(RESULT_OK);
            finish();
        } else {
            Toast.makeText(this, "Passcode did not match", Toast.LENGTH_SHORT).show();
            // A mismatch sends both entries back to be typed again; firstEntry is overwritten by
            // the next code.
            stage = STAGE_NEW;
            infoText.setText("Enter new passcode");
        }
    }
}
