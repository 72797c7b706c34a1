/*
 * Lets the user hide or restore the app's launcher icon by disabling or enabling one launcher
 * component, picked from six by AppUtils.mode, which onCreate loads from the "isFirstLauncher"
 * preference. The switch and its surrounding row both lead to the same PackageManager calls and
 * record the choice through AppSettings.setIconHidden. On Android 6.0 and later, hiding goes ahead
 * only when PROCESS_OUTGOING_CALLS is granted; otherwise CHideIconPermissionActivity is opened. A
 * non-cancelable info dialog appears on create while "hideinfoshow" is false, and from the menu at
 * any time. onStart stores the accessibility state, and onResume and onStop add and remove an
 * accelerometer listener that jumps to CClockActivity6 on a face-down flip.
 */
package avalon.clockvault.clockvault.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.AppUtils;
import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.CHideIconPermissionActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

import velvonor.applock.AppLockUtils;

import com.google.android.gms.ads.AdView;

import java.util.List;

/**
 * Holds the state shared by its inner listeners: the view references, the preferences, the sensor
 * fields and flipArmed. The listeners are registered without a handler, so their callbacks run on
 * the main thread alongside the lifecycle methods.
 */
public class CHideAppIconActivity extends AppCompatActivity {

    Toolbar toolbar;
    RelativeLayout hideSwitchContainer;
    RelativeLayout hintLayout;
    SwitchCompat hideIconSwitch;
    TextView statusText;
    ImageButton manageSpaceButton;
    ImageButton dialButton;
    /**
     * Refreshed on every onStart from the accessibility check and written to the "isAccess"
     * preference at the same moment.
     */
    public boolean hasAccessPermission = false;
    SharedPreferences preferences;
    /**
     * Static, so one editor is shared by every instance of this screen. Each onCreate replaces it
     * with an editor for the default preferences, and onStart commits through it.
     */
    static SharedPreferences.Editor editor;

    SensorManager sensorManager;
    Sensor sensor;
    /**
     * True only when the device reports an accelerometer, in which case sensor holds the first
     * one. Every register and unregister call is guarded by this flag, so a null sensor is never
     * passed to the sensor manager.
     */
    boolean hasSensor;
    private SensorEventListener sensorListener = new FaceDownSensorListener();
    /**
     * Set when the screen faces up (z at or above 0) and cleared when a face-down flip fires, so
     * each flip launches the clock screen once. It starts false, so a phone already lying face
     * down when the listener is registered does not trigger until it has been turned face up
     * first.
     */
    boolean flipArmed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_hide_app_icon);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        preferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // Must be assigned before showHideInfoDialog and onStart use the static editor.
        editor = preferences.edit();
        toolbar.setTitle(R.string.activity_hideappicon);
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The up arrow reports android.R.id.home, which onOptionsItemSelected turns into finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        hideSwitchContainer = (RelativeLayout)findViewById(R.id.btn_hideicon_switch);
        hintLayout = (RelativeLayout) findViewById(R.id.lout_vaultdroid_hint_hideicon);
        hideIconSwitch = (SwitchCompat) findViewById(R.id.switch_hideicon);
        statusText = (TextView)findViewById(R.id.txt_hideicon);
        manageSpaceButton = (ImageButton)findViewById(R.id.btn_trynow_managespace);
        dialButton = (ImageButton)findViewById(R.id.btn_trynow_dialcode);
        // The blink animation keeps the hint layout flashing for as long as the screen is open.
        hintLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.blink));
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the first accelerometer in the list is used. An empty list leaves sensor null and
        // hasSensor false, which keeps onResume and onStop away from the sensor manager.
        List<Sensor> deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        if (deviceSensors.size() > 0){
            hasSensor = true;
            sensor = deviceSensors.get(0);
        }
        else{
            hasSensor = false;
        }
        // The switch is set from the saved hidden flag before any listener is attached further
        // down. This keeps the initial setChecked from running the hide or show code and calling
        // PackageManager at startup.
        if(AppSettings.isIconHidden(getApplicationContext()))
        {
            hideIconSwitch.setChecked(true);
            statusText.setText("Enabled");
        }else
        {
            hideIconSwitch.setChecked(false);
            statusText.setText("Disabled");
        }

        hideIconSwitch.setOnCheckedChangeListener(new HideIconCheckedListener());
        hideSwitchContainer.setOnClickListener(new HideIconRowClickListener());
        manageSpaceButton.setOnClickListener(new OpenAppSettingsListener());
        dialButton.setOnClickListener(new DialClickListener());
        // This value picks which of the six launcher components the switch and the row act on. A
        // missing preference gives mode 1. Any value outside 1 to 6 makes those handlers change
        // only the switch and the status text, with no component change.
        AppUtils.mode = preferences.getInt("isFirstLauncher",1);
        // Shown on create while the "hideinfoshow" preference is false or absent. The menu item
        // can reopen it at any time.
        if(!preferences.getBoolean("hideinfoshow",false))
        {
            showHideInfoDialog(this,editor);
        }
    }



    /**
     * Builds the message in steps: the app_hide_note string, an accessibility hint when the
     * accessibility service is off, an auto-start paragraph when AppSettings.hasAutostartSetting()
     * is true, then a blank line and a closing line. It is static so it can be shown over any
     * Activity passed in, not only this screen.
     */
    public static void showHideInfoDialog(final Activity activity, final SharedPreferences.Editor editor)
    {
        AlertDialog deleteDialogue = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        deleteDialogue.setTitle("Welcome! Read carefully.");
        deleteDialogue.setIcon(R.drawable.warning_icon);
        String info = activity.getResources().getString(R.string.app_hide_note);
        if(!AppLockUtils.isAccessibilityEnabled(activity.getApplicationContext()))
        {
            // Appended with no separator, so the hint follows straight after the last character of
            // app_hide_note.
            info = info+"Click on accessibilty button to allow it.";
        }
        if (AppSettings.hasAutostartSetting()){
            // Two line separators leave a blank line before this paragraph, and Build.MANUFACTURER
            // names the device maker inside the text.
            info  =  info+System.getProperty("line.separator")+System.getProperty("line.separator")+"2. your "+Build.MANUFACTURER +" Device also need auto start permission for hide app icon otherwise unhide app icon functionality not work properly.it allow from app setting.";
        }
        deleteDialogue.setMessage(info + System.getProperty("line.separator")+System.getProperty("line.separator") +" IF YOU ALLOW ABOVE PERMISSION THEN IGNORE IT.");
        // Not cancelable, so the back key and outside taps cannot close it; the user must press
        // one of the buttons.
        deleteDialogue.setCancelable(false);
        // The Accessibility button is added only when the service is off. With it on, the dialog
        // shows just the Cancel and Ok Got it buttons.
        if(!AppLockUtils.isAccessibilityEnabled(activity.getApplicationContext())) {
            deleteDialogue.setButton(AlertDialog.BUTTON_POSITIVE, "Accessibility", new AccessibilityDialogListener(activity, deleteDialogue));
        }
        deleteDialogue.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DismissDialogListener(deleteDialogue));
        deleteDialogue.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok Got it", new HideInfoDialogListener(deleteDialogue));
        // If show() throws, the user is sent to CClockActivity6 in a new task with CLEAR_TOP, and
        // a toast reports the exit. Any failure inside that fallback is swallowed, so an exception
        // from show() never leaves this method.
        try {
            deleteDialogue.show();
        } catch (Exception e) {
            try{
                Intent intent = new Intent(activity, CClockActivity6.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                Toast.makeText(activity, "Unexpected Exit occured", Toast.LENGTH_LONG)
                        .show();
            }catch(Exception ex){}
        }
    }


    // Hide icon enabling/disabling
    class HideIconCheckedListener implements CompoundButton.OnCheckedChangeListener {
        // called whenever the state of the switch changes
        @Override
        public void onCheckedChanged(CompoundButton switchView,boolean isChecked) {
            // Runs both for direct taps on the switch and for the setChecked calls made by
            // HideIconRowClickListener. Unchecking restores the icon for the current mode.
            // Checking hides it at once below Android 6.0, and from 6.0 only when
            // PROCESS_OUTGOING_CALLS is granted.
            if(!isChecked)
            {
                statusText.setText("Disabled");

                // The mode branches differ only in the string resource that completes the
                // component name. The class name is the package name, a dot, then that string; for
                // example, mode 3 targets the package name plus "." plus call_MainLauncher_icon3.
                if(AppUtils.mode==1)
                {
                    // The hidden flag is saved before the PackageManager call, so it already reads
                    // false even if the component change below throws.
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    // COMPONENT_ENABLED_STATE_ENABLED puts this launcher entry back. DONT_KILL_APP
                    // keeps the process, and so this screen, running through the change.
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if(AppUtils.mode==2)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==3)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==4)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==5)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==6)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }



            }else
            {
                // Below Android 6.0 (API 23) no runtime permission is checked, so the text, the
                // flag and the component are all updated at once.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    statusText.setText("Enabled");
                    if(AppUtils.mode==1)
                    {
                        // The flag is written first here too, so AppSettings.isIconHidden reports
                        // true even if the component change below throws.
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        // COMPONENT_ENABLED_STATE_DISABLED removes this one launcher component.
                        // Which component that is depends entirely on the mode read in onCreate.
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==2)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==3)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==4)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==5)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==6)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                } else if(android.support.v4.content.ContextCompat.checkSelfPermission(CHideAppIconActivity.this, android.Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {
                    // On 6.0 and up, this branch runs only after PROCESS_OUTGOING_CALLS has been
                    // granted. Its per-mode steps match the pre-6.0 branch above.
                    statusText.setText("Enabled");
                    if(AppUtils.mode==1)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else if(AppUtils.mode==2)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else if(AppUtils.mode==3)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else if(AppUtils.mode==4)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    } else if(AppUtils.mode==5)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                    else if(AppUtils.mode==6)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }
                }    else
                {
                    // Without the permission, no flag or component is changed and the status text
                    // keeps its previous value. CHideIconPermissionActivity is opened instead.
                    startActivity(new Intent(CHideAppIconActivity.this, CHideIconPermissionActivity.class));
                }
            }
        }
    }

    // Opens this app's details page in the system settings
    class OpenAppSettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Opens this app's page in the system settings. Uri.fromParts builds a URI of the form
            // package: followed by this package's name, which ACTION_APPLICATION_DETAILS_SETTINGS
            // expects as its data.
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", CHideAppIconActivity.this.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    // Dialer launcher
    class DialClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // ACTION_DIAL opens the dialer with no number filled in and needs no call permission.
            // It is offered only once the icon is hidden; otherwise a toast asks the user to
            // enable hiding first.
            if(AppSettings.isIconHidden(getApplicationContext()))
            {
                Intent intent_one = new Intent(Intent.ACTION_DIAL);
                startActivity(intent_one);
            } else
            {
                Toast.makeText(CHideAppIconActivity.this,"Please Enable Hide App Icon Functionality!",Toast.LENGTH_LONG).show();
            }
        }

    }
    // row container click to toggle the switch
    class HideIconRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Toggles the switch from a tap on its row. setChecked fires HideIconCheckedListener
            // whenever the state changes, so the same show or hide steps also run there with the
            // same values before this method repeats them.
            if(hideIconSwitch.isChecked()) // is checked
            {
                // so uncheck
                hideIconSwitch.setChecked(false);
                // Matches the text the listener has just set. The per-mode branches below then
                // restore the same component again.
                statusText.setText("Disabled");

                // These are the same per-mode show steps as in HideIconCheckedListener. A mode
                // outside 1 to 6 leaves only the switch and the text changed.
                if(AppUtils.mode==1)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } else if(AppUtils.mode==2)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==3)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==4)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==5)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }else if(AppUtils.mode==6)
                {
                    AppSettings.setIconHidden(getApplicationContext(),false);
                    // Show the launcher icon again
                    PackageManager pm = getPackageManager();
                    pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this,getPackageName()+"."
                                    + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }

            }else  // not checked
            {
                // hide the icon

                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // so check
                    hideIconSwitch.setChecked(true);
                    // By this point setChecked has already run the listener's pre-6.0 hide path,
                    // so these writes set the same flag and component state again.
                    statusText.setText("Enabled");
                    // The same six components are selected by mode as in the listener. For
                    // example, mode 6 disables the package name plus "." plus
                    // call_MainLauncher_icon6.
                    if(AppUtils.mode==1)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==2)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==3)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==4)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==5)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==6)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                }else if(android.support.v4.content.ContextCompat.checkSelfPermission(CHideAppIconActivity.this, android.Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED) {// for android os 6.0 and up, once granted
                    // so check
                    hideIconSwitch.setChecked(true);
                    // Reached on 6.0 and up only with PROCESS_OUTGOING_CALLS granted. The switch
                    // was checked just above, so the listener's granted branch has already hidden
                    // the icon.
                    statusText.setText("Enabled");
                    if(AppUtils.mode==1)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==2)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==3)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==4)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==5)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }else if(AppUtils.mode==6)
                    {
                        AppSettings.setIconHidden(getApplicationContext(),true);
                        // Hide the launcher icon
                        PackageManager pm = getPackageManager();
                        pm.setComponentEnabledSetting(new ComponentName(CHideAppIconActivity.this, getPackageName() + "."
                                        + getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6)),
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                    }

                }else
                {
                    // Without the permission, the switch is not checked here, so the row stays
                    // unchecked and only the permission screen is opened.
                    startActivity(new Intent(CHideAppIconActivity.this, CHideIconPermissionActivity.class));
                }
            }
        }
    }
    /**
     * Inflates menu_hide, which supplies the menu_hide_info item handled in onOptionsItemSelected.
     * Returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_hide, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, and the info item reopens the dialog whatever "hideinfoshow"
        // holds. Every case then falls through to super, and its result is what gets returned.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_hide_info:
                showHideInfoDialog(this,editor);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is registered only when face-down lock is on and an accelerometer exists.
        // onStop uses the same test to unregister it. SENSOR_DELAY_NORMAL is the slowest of the
        // standard delivery rates.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor)
        {
            sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStart()
    {
        // onStart runs each time the screen becomes visible, including on return from the
        // accessibility settings, so "isAccess" follows the current state. commit() writes
        // synchronously before the broadcast below is sent.
        super.onStart();
        hasAccessPermission = AppLockUtils.isAccessibilityEnabled(this.getApplicationContext());
        editor.putBoolean("isAccess",hasAccessPermission);
        editor.commit();
        if(hasAccessPermission)
        {
            // ACTION_CHECK_LOCK is broadcast only while the accessibility service is on; otherwise
            // the preference write is the only effect.
            Intent sintent = new Intent(AppLockUtils.ACTION_CHECK_LOCK);
            sendBroadcast(sintent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering in onStop rather than onPause keeps the listener active while the screen
        // is only partly covered. The condition mirrors the one in onResume.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor)
        {
            sensorManager.unregisterListener(sensorListener);
        }
    }
    /**
     * Reads the accelerometer's z axis, which shows about +9.8 m/s² when the screen faces up and
     * about -9.8 when it faces down. A flip from up to down opens CClockActivity6 and closes this
     * screen.
     */
    class FaceDownSensorListener implements SensorEventListener
    {
        @Override
        public void onSensorChanged(SensorEvent event)
        {
            // values[2] is the z acceleration in m/s². It is logged under the tag "z_value" on
            // every event.
            float z_value =  event.values[2];
            Log.i("z_value", "" + z_value);
            // Trace: face up, z = 9.7 arms the flag. Tilted, z = -3 does nothing. Face down, z =
            // -9.6 with face-down lock on fires once and disarms. A further -9.6 then does nothing
            // until z is back at 0 or above.
            if (z_value>=0)
            {
                flipArmed = true;
            }
            else if (z_value<=(-8) && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && flipArmed)
            {

                // Disarming first stops the stream of face-down events that follows from launching
                // the clock again before finish() takes effect.
                flipArmed = false;
                Intent intent = new Intent(getApplicationContext(), CClockActivity6.class);
                // NEW_TASK is needed because the intent is started from the application context.
                // CLEAR_TASK empties the task that receives CClockActivity6, and finish() ends
                // this screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        /**
         * Accuracy changes are ignored; only onSensorChanged acts on sensor data.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    }
}
