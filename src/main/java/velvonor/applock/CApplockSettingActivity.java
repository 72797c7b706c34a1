/*
 * Settings screen for the app lock. It loads flags from the default SharedPreferences into
 * switches and labels, and each toggle writes its flag back through one shared editor that commits
 * at once. Setting a passcode or pattern goes through startActivityForResult, and onActivityResult
 * records "isPattern" and swaps which change-row is shown. The disable dialog schedules a wakeup
 * alarm for AlarmReciever and marks "isFrozen", while re-enabling cancels that same alarm.
 * Lifecycle callbacks refresh the accessibility state, register and unregister a face-down
 * accelerometer listener, and schedule a delayed task on a Timer that onDestroy cancels.
 */
package velvonor.applock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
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
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.AlarmReciever;
import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.CCoverActivity;
import avalon.clockvault.clockvault.CSoundListActivity;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.PermissionDialogHelper;
import avalon.clockvault.clockvault.R;

import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Timer;

/**
 * Rows wired with setOnClickListener(this) are handled in the single onClick switch below, while
 * other rows and every switch use small inner listener classes.
 */
public class CApplockSettingActivity extends Activity implements View.OnClickListener {
    /**
     * This is assigned in onCreate, cleared in onDestroy and used as the Context for a toast and
     * for the lock-type dialog.
     */
    public static CApplockSettingActivity instance;
    /**
     * First computed in onCreate and recomputed in every onStart; it picks the enable or disable
     * dialog for the rlAccess row, and decides whether onDestroy broadcasts ACTION_STOP_SERVICE.
     */
    boolean accessibilityEnabled;
    /**
     * One editor is shared by the activity and all inner listeners; every write through it is
     * followed by commit(), so the value is on disk before the next read.
     */
    SharedPreferences.Editor prefsEditor;
    PowerManager powerManager;
    SharedPreferences prefs;
    TelephonyManager telephonyManager;
    TextView lockTypeText;
    View passcodeLayout;
    View patternLayout;
    TextView frozenTimeText;
    /**
     * Set just before the accessibility settings screen is opened and cleared in the next onStart,
     * so the post-return broadcast happens once per trip.
     */
    boolean returningFromAccessibility;
    SwitchCompat soundSwitch, vibSwitch, uninstallSwitch, stealthSwitch, lockNewSwitch;
    TextView immediatelyText;
    TextView accessibilityStatusText;
    TextView newFakeCoverText;
    View soundLayout;
    SensorManager sensorManager;
    /**
     * True only when an accelerometer was found in onCreate; sensor is assigned only in that case,
     * so onResume and onStop check this before using it.
     */
    boolean hasSensor;
    Sensor sensor;
    private SensorEventListener sensorListener = new ZAxisSensorListener();
    /**
     * Created lazily by the first onStop that has a telephony service and reused by later ones.
     */
    private Timer stopTimer;

    /**
     * Armed by any reading with z >= 0 and cleared when the clock screen is launched, so the phone
     * must be seen face up before a face-down turn triggers anything.
     */
    boolean wasFaceUp = false;
    /**
     * The change-password request uses the literal 121 instead of a field, so these codes and 121
     * must stay distinct for onActivityResult to tell results apart.
     */
    private int changePatternRequestCode = 998;
    private final int passcodeRequestCode=987;
    private final int patternRequestCode=654;


    /**
     * Cancelling leaves accessibility unchanged; only the Enable button leads to the system
     * settings.
     */
    private void showAccessibilityDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("BIND ACCESSIBILITY SERVICE");
        builder.setMessage(getResources().getString(R.string.ACCESSIBILITY));
        builder.setPositiveButton("Enable", new AccessibilityEnableClickListener());
        builder.setOnCancelListener(new EmptyCancelListener());
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void showDisableTimeDialog() {
        // Indexes line up with freezeTime below; index 0 re-enables the lock rather than freezing
        // for zero time.
        CharSequence[] items = new CharSequence[]{
                "Enable App Lock",
                "Disable for 1 hour",
                "Disable for 3 hour",
                "Disable for 6 hour",
                "Disable for 9 hour",
                "Disable for 12 hour"};
        // Values are millisecond offsets. For example, 1000 * 60 * 60 * 3 = 10,800,000. The
        // largest, 43,200,000 for 12 hours, still fits in an int before it is widened into the
        // long array.
        final long[] freezeTime = new long[]{
                0,
                1000 * 60 * 60,
                1000 * 60 * 60 * 3,
                1000 * 60 * 60 * 6,
                1000 * 60 * 60 * 9,
                1000 * 60 * 60 * 12
        };

        AlertDialog.Builder builder;
        // The TargetApi annotation only silences lint; this runtime check is what keeps the
        // Material theme off older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Set Time");
        builder.setItems(items, new DisableTimeClickListener(freezeTime));
        builder.create().show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    final void showRelockDialog() {
        // Index 0 is "Immediately" and 1 is "After screen turns off"; RelockChoiceListener acts on
        // the chosen index.
        CharSequence[] items = new CharSequence[]{
                "Immediately",
                "After screen turns off"};
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setTitle("Re-Lock App");
        builder.setItems(items, new RelockChoiceListener(this));
        builder.create().show();
    }

    /**
     * Shown when accessibility is already on. Confirming opens the system accessibility settings,
     * where the user turns the service off; Cancel only dismisses.
     */
    private void showAccessibilityDisableDialog() {
        Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        View v = getLayoutInflater().inflate(R.layout.c_exit_dialog, null);
        dialog.setContentView(v);
        ((TextView) v.findViewById(R.id.tv_dialogText)).setTextSize(AppLockUtils.scaleSize(10.0F, getApplicationContext()));
        ((TextView) v.findViewById(R.id.tv_dialogText)).setText("Disable accessibily service for app lock?");
        v.findViewById(R.id.rlExit).setOnClickListener(new AccessibilityTurnOnListener(dialog));
        v.findViewById(R.id.rlCancel).setOnClickListener(new DialogDismissListener(dialog));
        dialog.show();
    }

    /**
     * The outcome comes back in onActivityResult under passcodeRequestCode.
     */
    public void openPasscodeSetup() {
        startActivityForResult(new Intent(getApplicationContext(), CSetAppPwdActivity.class), passcodeRequestCode);
    }

    /**
     * freezeTime is an absolute wall-clock time in epoch milliseconds, as RTC_WAKEUP expects. The
     * caller, not this method, sets "isFrozen".
     */
    public void freezeUntil(long freezeTime) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(getApplicationContext(), AlarmReciever.class);
        // Request code 1 with FLAG_UPDATE_CURRENT yields the same PendingIntent that the re-enable
        // branch rebuilds to cancel it, and a second freeze replaces the earlier alarm rather than
        // adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, freezeTime, pendingIntent);
        // Only the 12-hour clock time with AM/PM is kept, with no date, so a freeze that crosses
        // midnight shows just the hour. onCreate shows the stored string again while "isFrozen" is
        // true.
        String frozenTime = new SimpleDateFormat("hh:mm aa").format(new Date(freezeTime));
        frozenTimeText.setText("Disabled until " + frozenTime);
        prefsEditor.putString("frozenTime", frozenTime);
        prefsEditor.commit();
    }

    /**
     * The new pattern comes back in onActivityResult under patternRequestCode.
     */
    public void openPatternSetup() {
        startActivityForResult(new Intent(CLockPatternActivity.ACTION_CREATE_PATTERN, null, this, CLockPatternActivity.class),
                patternRequestCode);
    }

    /**
     * A missing key reads as false, which means passcode mode.
     */
    public boolean isPatternMode(){
        return prefs.getBoolean("isPattern",false);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the change-password flow only failure is reported; a successful change shows no
        // toast here.
        if (requestCode == 121) {
            //change password
            if (resultCode != RESULT_OK) {
                Toast.makeText(instance, "Password did not changed ", Toast.LENGTH_LONG).show();
            }
        }
        else
        if (requestCode == passcodeRequestCode) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(getApplicationContext(), "Passcode has been set", Toast.LENGTH_LONG).show();
                // Persists the lock type before updating the label and rows, so a recreated screen
                // reads the same state in onCreate.
                prefsEditor.putBoolean("isPattern",false);
                prefsEditor.commit();
                lockTypeText.setText("Passcode");
                patternLayout.setVisibility(View.GONE);
                passcodeLayout.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == patternRequestCode) {
            if (resultCode == RESULT_OK) {
                prefsEditor.putBoolean("isPattern",true);
                prefsEditor.commit();
                lockTypeText.setText("Pattern");
                patternLayout.setVisibility(View.VISIBLE);
                passcodeLayout.setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "Pattern has been set", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Unsuccessful", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == changePatternRequestCode) {
            if (resultCode == RESULT_OK) {
                openPatternSetup();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first, then an interstitial is shown and the next one is loaded.
        super.onBackPressed();
        AdManager.showInterstitial();
        AdManager.loadInterstitial(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_fakecover:
                startActivity(new Intent(getApplicationContext(), CCoverActivity.class));
                // The "new" badge is hidden and persisted on the first visit to the cover screen,
                // so it does not come back on later launches.
                if (newFakeCoverText.getVisibility() == View.VISIBLE) {
                    newFakeCoverText.setVisibility(View.GONE);
                    prefsEditor.putBoolean("tvNewFakeCover", false);
                    prefsEditor.commit();
                }
                break;
            case R.id.rl_soundlist:
                startActivity(new Intent(getApplicationContext(), CSoundListActivity.class));
                break;
            case R.id.rl_lock_themes:
                startActivity(new Intent(getApplicationContext(), CBackGroundsActivity.class));
                break;
            case R.id.rl_LockType:
                // instance was set in onCreate, so it refers to this live activity here.
                PermissionDialogHelper.showLockTypeDialog(instance);
                break;
            case R.id.rl_changePattern: {
                Intent changePatternIntent = new Intent(CLockPatternActivity.ACTION_COMPARE_PATTERN, null, this,
                        CLockPatternActivity.class);
                // These extras tell CLockPatternActivity to run a plain comparison as part of a
                // reset flow before onActivityResult starts pattern creation.
                changePatternIntent.putExtra("isStealthMode",false);
                changePatternIntent.putExtra("fromReset",true);
                startActivityForResult(changePatternIntent, changePatternRequestCode);
                break;
            }
            case R.id.rl_changePassword: {
                Intent changePasswordIntent = new Intent(getApplicationContext(), CSetAppPwdActivity.class);
                // The result returns under request code 121, handled first in onActivityResult.
                changePasswordIntent.putExtra("isFromReset",true);
                startActivityForResult(changePasswordIntent,121);
                break;
            }
            case R.id.rlAccess:
                if (accessibilityEnabled) {
                    showAccessibilityDisableDialog();
                } else {
                    showAccessibilityDialog();
                }
                break;
            case R.id.rlLockNew:
                // Tapping the row flips the switch, and InstaLockListener then persists
                // "instaLock".
                lockNewSwitch.setChecked(!lockNewSwitch.isChecked());
                break;
            case R.id.rlUninstallProtection:
                // Uninstall protection can only be toggled once "isSetLock" is true; otherwise the
                // switch stays as it is.
                if (!prefs.getBoolean("isSetLock", false)) {
                    Toast.makeText(this, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
                } else {
                    // The flip is handled by the UninstallToggleListener attached in onCreate.
                    uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
                }
                break;
            default:
                break;

        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_applock_setting);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        instance = this;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        prefsEditor = prefs.edit();
        lockTypeText = (TextView) findViewById(R.id.textView6);
        // The lock type is read once here for the label and rows; later changes arrive through
        // onActivityResult.
        boolean isPattern=prefs.getBoolean("isPattern",false);
        lockTypeText.setText(isPattern  ? "Pattern" : "Passcode");

        findViewById(R.id.rl_changePassword).setOnClickListener(this);
        patternLayout = findViewById(R.id.llPattern);
        passcodeLayout = findViewById(R.id.llPasscode);
        patternLayout.setVisibility(isPattern
                ? View.VISIBLE : View.GONE);
        passcodeLayout.setVisibility(isPattern
                ? View.GONE : View.VISIBLE);

        soundLayout=findViewById(R.id.rl_soundlist);
        // The sound list row is shown only while lock sounds are on, and it defaults to on when
        // the key is missing.
        if (prefs.getBoolean("sound_flag_app",true)) {
            soundLayout.setVisibility(View.VISIBLE);
        }else {
            soundLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.rl_changePattern).setOnClickListener(this);
        findViewById(R.id.rl_LockType).setOnClickListener(this);
        findViewById(R.id.rl_lock_themes).setOnClickListener(this);
        soundLayout.setOnClickListener(this);
        // onStart recomputes this value, so it also reflects changes made while the user was in
        // system settings.
        accessibilityEnabled = AppLockUtils.isAccessibilityEnabled(getApplicationContext());
        findViewById(R.id.rl_fakecover).setOnClickListener(this);
        findViewById(R.id.rlAccess).setOnClickListener(this);
        findViewById(R.id.rlLockNew).setOnClickListener(this);
        frozenTimeText = (TextView) findViewById(R.id.tvFreezeTime);
        immediatelyText = (TextView) findViewById(R.id.tvImmediately);
        accessibilityStatusText = (TextView) findViewById(R.id.tvAccessibility);
        accessibilityStatusText.setText(accessibilityEnabled ? "Enabled" : "Turn on Accessibility Service");
        newFakeCoverText = (TextView) findViewById(R.id.tvNewFakeCover);
        newFakeCoverText.setVisibility(prefs.getBoolean("tvNewFakeCover", true) ? View.VISIBLE : View.GONE);
        // Without a freeze the label keeps its layout text; the stored time string is shown only
        // while "isFrozen" is true.
        if (prefs.getBoolean("isFrozen", false)) {
            frozenTimeText.setText("Disabled until " + prefs.getString("frozenTime", ""));
        }

        immediatelyText.setText(prefs.getBoolean("immediately", true) ? "Immediately" : "After screen turns off");
        soundSwitch = (SwitchCompat) findViewById(R.id.sound_btn);
        vibSwitch = (SwitchCompat) findViewById(R.id.vib_btn);
        stealthSwitch = (SwitchCompat) findViewById(R.id.stealth_btn);
        // Each switch gets its saved state before its listener is attached, so restoring state
        // does not trigger a write back.
        stealthSwitch.setChecked(prefs.getBoolean("stealthMode", false));
        soundSwitch.setChecked(prefs.getBoolean("sound_flag_app", true));
        vibSwitch.setChecked(prefs.getBoolean("vib_flag_app", false));
        soundSwitch.setOnCheckedChangeListener(new SoundFlagListener());
        vibSwitch.setOnCheckedChangeListener(new VibFlagListener());
        stealthSwitch.setOnCheckedChangeListener(new StealthModeListener());
        findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.rl_stealth).setOnClickListener(new StealthRowClickListener());
        findViewById(R.id.rlSound).setOnClickListener(new SoundRowClickListener());
        findViewById(R.id.rlVib).setOnClickListener(new VibRowClickListener());
        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
        uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
        lockNewSwitch = (SwitchCompat) findViewById(R.id.lock_new_btn);
        lockNewSwitch.setChecked(prefs.getBoolean("instaLock", false));
        lockNewSwitch.setOnCheckedChangeListener(new InstaLockListener());
        // Attached after setChecked for the same reason, so the restored state is not treated as a
        // user toggle.
        uninstallSwitch.setOnCheckedChangeListener(new UninstallToggleListener(this));
        findViewById(R.id.rlFreeze).setOnClickListener(new FreezeClickListener(this));

        findViewById(R.id.rlRelock).setOnClickListener(new RelockClickListener(this));
        findViewById(R.id.rlUninstallProtection).setOnClickListener(this);

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The first accelerometer in the list is used when several exist.
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (sensors.size() > 0) {
            hasSensor = true;
            sensor = sensors.get(0);

        } else {
            hasSensor = false;
        }
    }


    /**
     * The row toggles its switch, and VibFlagListener persists the new value.
     */
    class VibRowClickListener implements View.OnClickListener {

        public void onClick(View v) {
            vibSwitch.setChecked(!vibSwitch.isChecked());
        }
    }

    /**
     * The row toggles its switch, and StealthModeListener persists "stealthMode".
     */
    class StealthRowClickListener implements View.OnClickListener {

        public void onClick(View v) {
            stealthSwitch.setChecked(!stealthSwitch.isChecked());
        }
    }

    @Override
    protected void onDestroy() {
        // While accessibility is enabled, leaving the screen broadcasts ACTION_STOP_SERVICE.
        if (accessibilityEnabled) {
            sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
        }
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        // instance is cleared only if it still points to this activity, so a newer instance
        // created before this onDestroy is not erased.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }


    class DialogDismissListener implements View.OnClickListener {

        private final Dialog dialog;

        DialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Cancelling the accessibility prompt does nothing beyond closing it.
     */
    class EmptyCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialogInterface) {
        }
    }

    class AccessibilityEnableClickListener implements DialogInterface.OnClickListener {

        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
            // Setting the flag before leaving lets onStart act once when the user comes back from
            // settings.
            returningFromAccessibility = true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            Toast.makeText(getApplicationContext(), "Tap on " + getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * setChecked fires SoundFlagListener synchronously, and it commits before the read below, so
     * the visibility check sees the new value.
     */
    class SoundRowClickListener implements View.OnClickListener {

        public void onClick(View v) {

            soundSwitch.setChecked(!soundSwitch.isChecked());
            if (prefs.getBoolean("sound_flag_app",true)) {
               soundLayout.setVisibility(View.VISIBLE);
            }else {
                soundLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Applies the exit animation whenever this screen is paused.
        overridePendingTransition(0, R.anim.exit);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Registration needs both the face-down setting and an accelerometer; onStop unregisters
        // under the same condition.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Accessibility can change while the user is in system settings, so the status is re-read
        // on every start and saved as "isAccess".
        accessibilityEnabled = AppLockUtils.isAccessibilityEnabled(getApplicationContext());
        accessibilityStatusText.setText(accessibilityEnabled ? "Enabled" : "Turn on Accessibility Service");
        prefsEditor.putBoolean("isAccess", accessibilityEnabled);
        prefsEditor.commit();
        // After a trip to accessibility settings that left the service enabled,
        // ACTION_STOP_SERVICE is broadcast.
        if (returningFromAccessibility) {
            returningFromAccessibility = false;
            if (accessibilityEnabled) {
                sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
            }
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(sensorListener);
        }
        if (telephonyManager != null) {
            // This runs after a 500 ms delay, and only when a telephony service was obtained in
            // onCreate. The one timer is cancelled in onDestroy.
            if (stopTimer == null) {
                stopTimer = new Timer();
            }
            // Each onStop schedules a fresh StopDelayTask on the shared timer.
            stopTimer.schedule(new StopDelayTask(this), 500);
        }
        super.onStop();
    }

    /**
     * Receives the parallel freezeTime array, so the tapped index selects both the label and its
     * offset.
     */
    class DisableTimeClickListener implements DialogInterface.OnClickListener {
        private final long[] freezeTimes;

        DisableTimeClickListener(long[] freezeTimes) {
            this.freezeTimes = freezeTimes;
        }

        public void onClick(DialogInterface dialogInterface, int which) {
            switch (which) {
                case 0:
                    // Request code 1, the same target and the flag rebuild the PendingIntent that
                    // freezeUntil registered, so the cancel calls below match the scheduled alarm.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1,
                            new Intent(getApplicationContext(), AlarmReciever.class),
                            PendingIntent.FLAG_UPDATE_CURRENT);
                    // Both the PendingIntent itself and its AlarmManager registration are
                    // cancelled, so a pending freeze cannot end later.
                    pendingIntent.cancel();
                    AlarmManager alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
                    alarmManager.cancel(pendingIntent);
                    frozenTimeText.setText("App Lock Enabled");
                    // "startApplock" and "isFrozen" move together; the freeze branch below sets
                    // them to the opposite values.
                    prefsEditor.putBoolean("startApplock", true);
                    prefsEditor.putBoolean("isFrozen", false);
                    prefsEditor.commit();
                    // With accessibility enabled, nothing is started here. Otherwise
                    // CMyAppLockService is started and ACTION_START_LOCK is broadcast.
                    if (!accessibilityEnabled) {
                        startService(new Intent(getApplicationContext(), CMyAppLockService.class));
                        sendBroadcast(new Intent(AppLockUtils.ACTION_START_LOCK));
                    }
                    break;
                default:
                    // which is at least 1 here, so freezeTimes[which] is a positive offset. For
                    // example, choosing "Disable for 1 hour" at 14:00 sets the alarm for 15:00.
                    freezeUntil(System.currentTimeMillis() + freezeTimes[which]);
                    // These flags are committed after freezeUntil has scheduled the alarm and
                    // saved the time string.
                    prefsEditor.putBoolean("startApplock", false);
                    prefsEditor.putBoolean("isFrozen", true);
                    prefsEditor.commit();
                    // The lock service is told to stop for the freeze period.
                    sendBroadcast(new Intent(AppLockUtils.ACTION_STOP_SERVICE));
                    break;
            }
        }
    }

    /**
     * Used by the disable dialog; it opens accessibility settings so the user can switch the
     * service off.
     */
    class AccessibilityTurnOnListener implements View.OnClickListener {
        private final Dialog dialog;

        AccessibilityTurnOnListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View v) {
            returningFromAccessibility = true;
            startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
            // The toast stays visible on top of the settings screen to guide the user.
            Toast.makeText(getApplicationContext(), "Turn on " + getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
            dialog.dismiss();
        }
    }

    /**
     * The header back row reuses onBackPressed, so it also shows the interstitial.
     */
    class BackClickListener implements View.OnClickListener {

        public void onClick(View v) {
            onBackPressed();
        }
    }

    class InstaLockListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Persists the "lock new apps" choice as soon as the switch changes.
            prefsEditor.putBoolean("instaLock", checked);
            prefsEditor.commit();

        }
    }

    /** Opens the clock screen when the device is turned face down after having been face up. */
    class ZAxisSensorListener implements SensorEventListener {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        /**
         * values[2] is acceleration along the screen's z axis in m/s²: about +9.8 face up and
         * about -9.8 face down. Readings between 0 and -8 change nothing. For example, z = 9.7 on
         * a desk arms wasFaceUp, and a flip to z = -9.6 launches the clock screen.
         */
        public void onSensorChanged(SensorEvent sensorEvent) {
            float z_value = sensorEvent.values[2];
            Log.i("z_value", z_value + "");
            if (z_value >= 0) {
                wasFaceUp = true;
            } else if (z_value <= -8) {
                // The setting is checked again per reading, since it may have changed since
                // registration in onResume.
                if (AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
                    if (wasFaceUp) {
                        wasFaceUp = false;
                        Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
                        // NEW_TASK with CLEAR_TASK starts the clock screen as the only activity in
                        // a fresh task, and finish() then closes this screen.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                        finish();
                    }
                }

            }

        }
    }

    class VibFlagListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Persists the vibration choice at once; this flag has no row to show or hide.
            prefsEditor.putBoolean("vib_flag_app", checked);
            prefsEditor.commit();
        }
    }

    class StealthModeListener implements CompoundButton.OnCheckedChangeListener {

        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Persists the stealth choice at once.
            prefsEditor.putBoolean("stealthMode", checked);
            prefsEditor.commit();
        }
    }

    class SoundFlagListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            prefsEditor.putBoolean("sound_flag_app", checked);
            prefsEditor.commit();
            // Re-reads the value just committed, so the sound list row follows the new switch
            // state.
            if (prefs.getBoolean("sound_flag_app",true)) {
                soundLayout.setVisibility(View.VISIBLE);
            }else {
                soundLayout.setVisibility(View.GONE);
            }
        }
    }
}
