/*
 * Serves as the settings hub: every row is bound in initViews with a bold asset font and then
 * wired to a listener that opens a further screen or acts on a preference. Two values from the
 * default SharedPreferences shape the screen: "passSet" (through PermissionDialogHelper.invert)
 * decides whether the app-settings group is shown, and "playsound" gives the sound switch its
 * starting state. Several listeners receive the activity itself as a constructor argument. As on
 * the other screens, an accelerometer listener is registered in onResume and removed in onStop
 * while face-down lock is enabled. A static field exposes the latest instance from onCreate until
 * that instance is destroyed.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CBreakInAlertActivity;
import avalon.clockvault.clockvault.settings.CHideAppIconActivity;
import avalon.clockvault.clockvault.settings.CLockscreenSettingsActivity;
import avalon.clockvault.clockvault.settings.CUninstallProtectionActivity;

import com.google.android.gms.ads.AdView;

import java.util.List;

public class CSettingsActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * All of these rows are bound by findViewById in initViews and each gets its click listener in
     * onCreate; the row fields are null before initViews runs.
     */
    RelativeLayout lockscreenRow, breakInAlertRow, uninstallRow, hideIconRow,
                    changeIconRow, helpRow, rateRow, recommendRow, soundRow,
                    securityEmailRow,changeSecurityEmailRow, autoStartRow;
    Toolbar toolbar;

    SwitchCompat soundSwitch;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    RelativeLayout appSettingRow;
    LinearLayout appSettingsLayout;
    /**
     * Loaded in onCreate before initViews, which applies it to every label; calling initViews
     * earlier would pass a null typeface.
     */
    Typeface typeface;

    /**
     * Static handle to the most recently created settings screen; every onCreate overwrites it,
     * and onDestroy clears it while it still points at this screen.
     */
    public static CSettingsActivity instance;
    boolean sensorAvailable;
    Sensor sensor;
    SensorManager sensorManager;
    /**
     * Created once at field initialisation, so the register call in onResume and the unregister
     * call in onStop refer to the same object.
     */
    private SensorEventListener sensorListener = new FlipSensorListener(this);
    boolean faceUp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any layout work, so the handle is available even while the rest of onCreate
        // is still running.
        instance = CSettingsActivity.this;
        setContentView(R.layout.c_activity_settings);

        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

        // The font file is read from the app's assets once per screen creation and reused for the
        // toolbar title and all labels.
        typeface = Typeface.createFromAsset(getAssets(), "arialbd.ttf");

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.activity_settings);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        // Unlike the security question screen, the Up arrow is always shown here, because settings
        // is always reached from another screen.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        // The framework's title view is looked up by resource name. getIdentifier returns 0 when
        // no such id exists, and the null check skips the font step whenever no matching view is
        // found in this layout.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if(findViewById(titleId) != null){
            TextView abTitle = (TextView) findViewById(titleId);
            abTitle.setTypeface(typeface);
        }

        // Must run after setContentView, so the ids can be found, and after the typeface is
        // loaded.
        initViews();

        // The default preference file is used, so these keys are shared with any other code that
        // reads the same defaults.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();

        // "passSet" defaults to true when the key has never been written; the result of invert on
        // that value alone decides between VISIBLE and GONE.
        if(PermissionDialogHelper.invert(preferences.getBoolean("passSet", true))){
            appSettingsLayout.setVisibility(View.VISIBLE);
        } else {
            appSettingsLayout.setVisibility(View.GONE);
        }

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            sensorAvailable = true;
            sensor = sensors.get(0);
        } else
            sensorAvailable = false;

        // The switch starts checked when "playsound" has never been stored.
        soundSwitch.setChecked(preferences.getBoolean("playsound", true));
        soundSwitch.setOnCheckedChangeListener(new SoundCheckedListener(this));

        lockscreenRow.setOnClickListener(new LockscreenClickListener());
        securityEmailRow.setOnClickListener(new SecurityQuestionClickListener());
        changeSecurityEmailRow.setOnClickListener(new EmailSetClickListener());
        breakInAlertRow.setOnClickListener(new BreakInAlertClickListener());
        appSettingRow.setOnClickListener(new OpenApplockClickListener(this));
        uninstallRow.setOnClickListener(new UninstallClickListener());
        hideIconRow.setOnClickListener(new HideIconClickListener());
        changeIconRow.setOnClickListener(new OpenAppIconClickListener(this));
        helpRow.setOnClickListener(new HelpClickListener());
        rateRow.setOnClickListener(new RateClickListener(this));
        recommendRow.setOnClickListener(new RecommendClickListener(this));
        // Tapping anywhere on the sound row has its own listener, separate from the one on the
        // switch itself.
        soundRow.setOnClickListener(new ToggleCheckClickListener(this));

        // The row is only ever made visible here, never hidden, so without autostart support it
        // keeps whatever visibility the layout gives it. Its click listener is attached in both
        // cases.
        if(AppSettings.hasAutostartSetting()){
            autoStartRow.setVisibility(View.VISIBLE);
        }

        autoStartRow.setOnClickListener(new OpenAutostartClickListener(this));
    }

    /**
     * Every TextView gets the typeface with no null check, so an id missing from
     * c_activity_settings causes a NullPointerException during onCreate.
     */
    private void initViews(){
        lockscreenRow = (RelativeLayout) findViewById(R.id.setting_lockscreen);
        breakInAlertRow = (RelativeLayout) findViewById(R.id.setting_breakinalert);
        uninstallRow = (RelativeLayout) findViewById(R.id.setting_uninstall_protection);
        hideIconRow = (RelativeLayout) findViewById(R.id.setting_hideicon);
        changeIconRow = (RelativeLayout) findViewById(R.id.setting_changeicon);
        securityEmailRow = (RelativeLayout) findViewById(R.id.setting_security_email);
        changeSecurityEmailRow = (RelativeLayout) findViewById(R.id.change_security_email);
        helpRow = (RelativeLayout) findViewById(R.id.setting_help);
        rateRow = (RelativeLayout) findViewById(R.id.settings_rate);
        recommendRow = (RelativeLayout) findViewById(R.id.settings_recommend);
        soundRow = (RelativeLayout) findViewById(R.id.setting_soundonoff);
        autoStartRow = (RelativeLayout) findViewById(R.id.setting_autostart);

        appSettingRow = (RelativeLayout) findViewById(R.id.setting_appsetting);
        appSettingsLayout = (LinearLayout) findViewById(R.id.ll_appsetting);

        soundSwitch = (SwitchCompat) findViewById(R.id.switch_soundonoff);

        TextView tvLock = (TextView) findViewById(R.id.txt_setting_lockscreen);
        tvLock.setTypeface(typeface);

        TextView tvChangeEmail = (TextView) findViewById(R.id.txt_change_security_email);
        tvChangeEmail.setTypeface(typeface);

        TextView tvSecEmail = (TextView) findViewById(R.id.txt_setting_security_email);
        tvSecEmail.setTypeface(typeface);

        TextView tvBreakIn = (TextView) findViewById(R.id.txt_setting_breakinalert);
        tvBreakIn.setTypeface(typeface);

        TextView tvUninstallProt = (TextView) findViewById(R.id.txt_setting_uninstall_protection);
        tvUninstallProt.setTypeface(typeface);

        TextView tvHideIcon = (TextView) findViewById(R.id.txt_setting_hideicon);
        tvHideIcon.setTypeface(typeface);

        TextView tvChangeIcon = (TextView) findViewById(R.id.txt_setting_changeicon);
        tvChangeIcon.setTypeface(typeface);

        TextView tvHelp = (TextView) findViewById(R.id.txt_setting_help);
        tvHelp.setTypeface(typeface);

        TextView tvRate = (TextView) findViewById(R.id.txt_settings_rate);
        tvRate.setTypeface(typeface);

        TextView tvRecomm = (TextView) findViewById(R.id.txt_settings_recommend);
        tvRecomm.setTypeface(typeface);

        TextView tvGeneral = (TextView) findViewById(R.id.txt_general);
        tvGeneral.setTypeface(typeface);

        TextView tvAdvance = (TextView) findViewById(R.id.txt_advance);
        tvAdvance.setTypeface(typeface);

        TextView tvMore = (TextView) findViewById(R.id.txt_more);
        tvMore.setTypeface(typeface);

        TextView tvFakeSettings = (TextView) findViewById(R.id.txt_appsetting);
        tvFakeSettings.setTypeface(typeface);

        TextView tvFakeSettings1 = (TextView) findViewById(R.id.txt_appsetting1);
        tvFakeSettings1.setTypeface(typeface);

        TextView tvSoundOnOff = (TextView) findViewById(R.id.txt_setting_soundonoff);
        tvSoundOnOff.setTypeface(typeface);

        TextView tvAutoStart = (TextView) findViewById(R.id.txt_setting_autostart);
        tvAutoStart.setTypeface(typeface);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen and reports the item as handled; every other item goes to the
        // superclass.
        boolean flag;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
                break;
        }
        return flag;
    }

    class EmailSetClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CLockerSetEmailActivity.class);
            // The "fromReset" extra is always true from this row.
            intent.putExtra("fromReset", true);
            startActivity(intent);
        }
    }

    class LockscreenClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CLockscreenSettingsActivity.class));
        }
    }

    class SecurityQuestionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), CSecurityQuestionActivity.class);
            // Puts the security question screen into edit mode: it prefills the stored question
            // and answer and closes after saving instead of moving on to the clock screen.
            intent.putExtra("FromSetting", true);
            startActivity(intent);
        }
    }

    class BreakInAlertClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CBreakInAlertActivity.class));
        }
    }

    class UninstallClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CUninstallProtectionActivity.class));
        }
    }

    class HideIconClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CHideAppIconActivity.class));
        }
    }

    class HelpClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            startActivity(new Intent(getApplicationContext(), CHelpActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration uses the first accelerometer found in onCreate, and only when face-down
        // lock is enabled at resume time.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal is checked against the setting as it stands at stop time, with the same
        // condition as onResume.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is cleared only while it still points at this screen. Example: screen A is
        // created, then screen B (instance = B); when A is destroyed, instance stays B.
        if (instance == this) {
            instance = null;
        }
    }
}
