/*
 * Shows the app list with a lock toggle per app and keeps the lock service in step with the
 * screen's lifecycle. On create it seeds a default lock_bg.jpg, may ask for usage access, starts
 * pattern creation while "passSet" is true, and hands the package installer to AppLockManager.
 * onStart stores the accessibility state as "isAccess". onPause then either starts the service or
 * broadcasts a recheck. onStop schedules a check that closes the screen when another app is in
 * front or a call is active. Turning the device face down opens the clock screen.
 */
package velvonor.applock;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.CClockActivity6;
import avalon.clockvault.clockvault.CHomeActivity;
import avalon.clockvault.clockvault.PermissionDialogHelper;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;
import velvonor.applist.AppListAdapter;
import velvonor.applist.AppListItem;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class CListApplicationActivity  extends Activity implements AdapterView.OnItemClickListener,AppListAdapter.Listener {

	/**
	 * Request code for the pattern-creation screen started from onCreate.
	 */
	private final int patternRequestCode = 1231;
	boolean backPressed;
	/**
	 * Set in onCreate and used as the Context by the timer task and delayed runnables.
	 */
	public static  CListApplicationActivity instance;
	boolean sensorAvailable;
	public static AppListAdapter listAdapter;
	public boolean accessibilityEnabled = false;
	TelephonyManager telephonyManager;
	AppLockManager lockManager;
    private SensorEventListener sensorListener = new SensorTiltListener();

	PowerManager powerManager;
	/**
	 * Set by a face-up reading and cleared when a face-down reading fires, so one flip triggers
	 * once.
	 */
	boolean flipArmed = false;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	
	TextView statusView;
	@Override
	public void onLoadingFinished() {
		statusView.setVisibility(View.GONE);
	}

	/**
	 * Writes the bitmap to lock_bg.jpg off the main thread and reports no result.
	 */
	void saveLockWallpaper(Context context,Bitmap bitmap){
		new SaveLockWallpaperTask(bitmap).execute();
	}
	
	class SaveLockWallpaperTask extends AsyncTask<Void, Void, Void>{
		private final Bitmap bitmap;

		SaveLockWallpaperTask(Bitmap b){
			bitmap = b;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
				try {
					// The compress result is not checked; only I/O exceptions are logged.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	@Override
	public void onStateChanged(boolean lockable) {
	}

	/**
	 * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY.
	 */
	public boolean canHandleIntent(Intent intent) {
		PackageManager mgr = getPackageManager();
		List<ResolveInfo> handlers = mgr.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return (handlers.size() > 0);
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void openUsageAccessSettings(){
		// Set before leaving so AppCheckTask does not close this screen while settings are open;
		// onStart clears it.
		awaitingSettings = true;
		Intent i = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(i, 111);
    }

	boolean patternSetupPending;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing "passSet" stops onCreate from starting pattern creation again, since it reads
		// that key with a default of true.
		if(resultCode == RESULT_OK && requestCode==patternRequestCode){
			editor.putBoolean("passSet", false);
			editor.putBoolean("isPattern", true);
			editor.putBoolean("isSetLock", true);
			editor.commit();
			patternSetupPending=false;
		}
		else if(requestCode==patternRequestCode && resultCode != RESULT_OK){
            Toast.makeText(this, "Must Create a pattern for your app lock", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Opened from the home screen, back works at once. Otherwise a second press within 2000 ms
		// is needed to leave.
		if(CHomeActivity.homeInstance!=null){
			super.onBackPressed();
		}else{
			if(backPressed){
				super.onBackPressed();
			}else{
				backPressed = true;
				Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
				// After 2 seconds the flag resets, so a later single press only shows the prompt
				// again.
				new Handler().postDelayed(new ResetBackPressRunnable(), 2000);
			}
		}
	}
	
	class ResetBackPressRunnable implements Runnable{

		@Override
		public void run() {
			backPressed = false;
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	       // The screen stays on while this activity lives; onDestroy clears the flag.
	       getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.c_activity_applist);
		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

		instance = this;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);		
		findViewById(R.id.all_ll).setBackgroundColor(getResources().getColor(R.color.top_color));

		statusView = (TextView) findViewById(R.id.textView2);
		powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		editor = prefs.edit();
		
		final ListView listView = (ListView) findViewById(R.id.listView1);
		listAdapter = new AppListAdapter(this);
		listAdapter.setListener(this);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		
		lockManager = new AppLockManager(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    
        // On first use, when no lock_bg.jpg exists, the asset bg/wallpaper1.jpg is saved at full
        // screen size.
        if(!new File(getFilesDir() + "/lock_bg.jpg").exists()){
        	saveLockWallpaper(this, AppLockUtils.loadAssetBitmap(this, "bg/wallpaper1.jpg", metrics.widthPixels, metrics.heightPixels));
        }
        
       // Usage access is checked only on Lollipop and later, with the prompt delayed by one
       // second.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
    	   if(!PermissionDialogHelper.hasUsageAccess(instance)){
    		   new Handler().postDelayed(new UsageAccessChecker(), 1000);
    	   }
       }
       
		// The key defaults to true, so a fresh install starts pattern creation; a successful
		// result sets it to false.
		if(prefs.getBoolean("passSet",true)){
			patternSetupPending = true;
            Intent intent = new Intent(CLockPatternActivity.ACTION_CREATE_PATTERN, null, this, CLockPatternActivity.class);
            startActivityForResult(intent, patternRequestCode);
		}

		// The hint and back buttons are shown only when the home screen exists.
		if(CHomeActivity.homeInstance!=null){
			findViewById(R.id.rlHint).setOnClickListener(new HintClickListener());
			findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		}else{
			findViewById(R.id.rlHint).setVisibility(View.GONE);
			findViewById(R.id.rlBack).setVisibility(View.GONE);
		}
		
		findViewById(R.id.rlSettings).setOnClickListener(new SettingsClickListener());
		
		// Set up Tilt Sensor
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	    // Only the first accelerometer is used; without one, the tilt listener is never
	    // registered.
	    if (sensors.size() > 0) {
	        sensorAvailable = true;
	        sensor = sensors.get(0);
	    }else{
	    	sensorAvailable = false;
	    }
	    // The package installer's package name depends on the platform level.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	    lockManager.lockPackage("com.google.android.packageinstaller",0);
	 }else{
		   lockManager.lockPackage("com.android.packageinstaller",0);
	   } 
	}
	
	@Override
	protected void onDestroy (){
	       getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
           super.onDestroy ( );
       }
	
	class HintClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
	        AlertDialog.Builder builder = null;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
	    		builder = new AlertDialog.Builder(CListApplicationActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
	    	else
	    		builder = new AlertDialog.Builder(CListApplicationActivity.this);
	        builder.setTitle("Hint (Shortcut)");
	        builder.setIcon(R.drawable.ic_setting_black_24dp_selector);
	        builder.setMessage(getResources().getString(R.string.app_name));
	        builder.setNeutralButton("Ok Got it", new HintDismissListener());
	        builder.create().show();
		}
		
		class HintDismissListener implements DialogInterface.OnClickListener{

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		}
		
	}
	
	class BackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}

	class SettingsClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// First tries a plain start; if that throws, retries with FLAG_ACTIVITY_NEW_TASK.
			try{
				Intent i = new Intent(getApplicationContext(),CApplockSettingActivity.class);
				startActivity(i);
			}
			catch(Exception e){
				Intent i = new Intent(getApplicationContext(),CApplockSettingActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}
			overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
		}
		
	}
	
	class CancelListener implements DialogInterface.OnCancelListener{

		@Override
		public void onCancel(DialogInterface dialog) {
			
		}
		
	}
	
	@Override
	protected void onPause() {
		boolean hasLocked = false;
		// Counts as locked when the manager lists at least one locked app.
		if((lockManager!=null && lockManager.getLockedApps().size()>0)) {
            hasLocked = true;
        }
		// While "isFrozen" is set, the stored state and the service are left alone.
		if(!prefs.getBoolean("isFrozen", false)){  
			if(hasLocked){
				editor.putBoolean("startApplock", true);
				editor.commit();
				// With accessibility on, the running service is asked to recheck; otherwise
				// CMyAppLockService is started and told to begin.
				if(prefs.getBoolean("isAccess", false)){
					sendBroadcast(new Intent(AppLockUtils.ACTION_CHECK_LOCK));
				}else{
					startService(new Intent(instance, CMyAppLockService.class));
					sendBroadcast(new Intent(AppLockUtils.ACTION_START_LOCK));
				}
			}else{
				// With nothing locked, "startApplock" is stored false, so CBootReciever will not
				// start the service.
				editor.putBoolean("startApplock", false);
				editor.commit();
				sendBroadcast(new Intent(AppLockUtils.ACTION_CHECK_LOCK));				
			}
		}
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		// Prefs are fetched again if missing before the sensor setup reads settings.
		if(prefs==null){
			prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		}
	   	if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable){
	    		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	    	}
		super.onResume();
	}
	
	private boolean awaitingSettings;
	Sensor sensor;
	SensorManager sensorManager;
	@Override
	public void onStart() {
	    super.onStart();
	    // The accessibility service state is re-read on every start and stored as "isAccess", which
	    // onPause and CBootReciever consult.
	    accessibilityEnabled = AppLockUtils.isAccessibilityEnabled(getApplicationContext());
	    editor.putBoolean("isAccess",accessibilityEnabled);
	    editor.commit();
	    awaitingSettings = false;
	    if(accessibilityEnabled){
	    	sendBroadcast(new Intent(AppLockUtils.ACTION_CHECK_LOCK));
	    }
	}

	@Override
	public void onStop() {
	    super.onStop();
	    if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && sensorAvailable){
	    	sensorManager.unregisterListener(sensorListener);
	    }
	    if(telephonyManager!=null){
			// One second after the screen stops, AppCheckTask runs on a Timer thread.
			new Timer().schedule(new AppCheckTask(), 1000);
		}
	}

	class AppCheckTask extends TimerTask{
		@Override
		public void run() {
			try{
				// Closes this screen and the home screen when a call is active or another app is in
				// front, unless the user was sent to a settings screen. If the screen is
				// off, the clock screen opens instead. Runs on the Timer thread, and all
				// exceptions are swallowed.
				if((AppLockUtils.isCallActive(telephonyManager) || 
						!AppLockUtils.getForegroundPackage(instance).equals(getPackageName()))
						&& !awaitingSettings){
					if(CHomeActivity.homeInstance!=null){
						CHomeActivity.homeInstance.finish();
						CHomeActivity.homeInstance = null;
					}
					finish();
				}
				// Checked on its own, even after the first branch has already called finish.
				if(!AppLockUtils.isScreenOn(powerManager)){
					Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
					startActivity(i);
			    	if(CHomeActivity.homeInstance!=null){
			    		CHomeActivity.homeInstance.finish();
			    		CHomeActivity.homeInstance = null;
			    	}
			    	finish();
				}
			}
			catch(Exception e){}
		}
	}
	
	// Turning the device face down after it was face up opens the clock screen
	class SensorTiltListener implements SensorEventListener{

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// z is the acceleration along the screen's normal, about +9.8 face up and -9.8 face
			// down. A reading of 9.7 arms the flip; a later -9.6 opens the clock screen in a fresh
			// task and closes this one. Readings between -8 and 0 change nothing, and further
			// face-down readings do nothing until z is 0 or more again.
			float z = event.values[2];
			Log.i("z_value", ""+z);
			if(z>=0){
				flipArmed = true;
			}
			else if(z <= -8){
				if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && flipArmed){
					flipArmed = false;
					Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
		            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		            startActivity(i);
		            finish();
				}
			}
		}
	}

	class UsageAccessChecker implements Runnable{

		@Override
		public void run() {
			// The prompt appears only if some activity can open the usage-access settings.
			if(canHandleIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))){
				PermissionDialogHelper.showPermissionDialog(instance);
			}
		}
	}


	private void showAccessibilityDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("BIND ACCESSIBILITY SERVICE");	        
        builder.setMessage(getResources().getString(R.string.ACCESSIBILITY));
        builder.setPositiveButton("Enable", new AccessibilityDialogClickListener());
        builder.setOnCancelListener(new CancelListener());
        builder.create().show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Until "firstitemclick" is stored, which happens when the accessibility dialog is
		// accepted, taps only show that dialog.
		if(prefs.getBoolean("firstitemclick", false)){
			AppListItem item = (AppListItem)listAdapter.getItem(position);
			if(item.isLockable()) {
				item.locked = !item.locked;
				((ImageView)v.findViewById(R.id.applist_item_image)).setImageResource(item.locked?R.drawable.app_lock:R.drawable.app_unlock);
				// Positions 1 and 2 are also stored as "wifiLock" and "btLock". The manager
				// receives 1 for locked and 0 for unlocked.
				if(position==1 || position==2){
					switch(position){
					case 1:
						editor.putBoolean("wifiLock", item.locked);
						break;
					case 2:
						editor.putBoolean("btLock", item.locked);
						break;
					}
					editor.commit();
				}
				lockManager.setLocked(item.packageName, item.locked?1:0);
			}
		}else{
			showAccessibilityDialog();
		}
	}
	
	class AccessibilityDialogClickListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Keeps AppCheckTask from closing this screen while settings are open.
			// "firstitemclick" is stored before the service is actually enabled.
			awaitingSettings = true;
			editor.putBoolean("firstitemclick", true);
			editor.commit();
			startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			Toast.makeText(getApplicationContext(),
					"Tap on "+getResources().getString(R.string.app_name), Toast.LENGTH_LONG).show();
		}
	}
	
}
