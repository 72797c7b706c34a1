/*
 * Lets the user pick a lock-screen background from a grid. The grid combines images bundled under
 * the asset folder "bg", files already in the app's BackGround directory, and entries passed to
 * addBackgrounds later. Tapping a stored image decodes it at screen size and hands it to
 * SaveLockBackgroundTask, which writes lock_bg.jpg in internal files and closes the activity.
 * Tapping an entry not marked downloaded starts an ImageDownloader, whose listener repoints that
 * entry into the BackGround directory. A gallery pick goes through CCropBgActivity instead. The
 * shared items list is the adapter's data, so changes made after the adapter exists are followed
 * by notifyDataSetChanged.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.CCropBgActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.VaultTag;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.media.download.ImageDownloader;
import avalon.media.AppImageEntry;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CBackGroundsActivity extends Activity implements AdapterView.OnItemClickListener, VaultTag {

	/**
	 * Grid data, indexed by the same position onItemClick receives.
	 */
	ArrayList<AppImageEntry> items = new ArrayList<AppImageEntry>();
	/**
	 * Absolute paths of the files found in the BackGround directory at startup, which
	 * addBackgrounds uses to skip duplicates.
	 */
	ArrayList<String> existingPaths = new ArrayList<String>();
	BackgroundAdapter adapter;
	String bgFolder;
	/**
	 * Set in onCreate and read again by the download listener to build the new path of a finished
	 * entry.
	 */
	public static String backgroundDir;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	boolean fromLock, hasSensor;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_back_grounds);
		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

		findViewById(R.id.head).setBackgroundColor(getResources().getColor(R.color.top_color));
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = prefs.edit();
		
		// When true, the gallery button is hidden and a successful save returns RESULT_OK to the
		// caller.
		fromLock = getIntent().getBooleanExtra("fromLock", false);
		//fetch screen dimensions
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Kept in AppLockUtils static fields; onItemClick reads them back as decode targets.
		AppLockUtils.screenWidth = dm.widthPixels;
		AppLockUtils.screenHeight = dm.heightPixels;
		
		bgFolder = "bg";
		
		TextView tvStatus = (TextView) findViewById(R.id.textView1);
		GridView gridview = (GridView) findViewById(R.id.gridView1);

		try{
			String[] res = getAssets().list(bgFolder);
			for(String s: res){
				items.add(new AppImageEntry("file:///android_asset/" + bgFolder + "/" + s, null, true));
			}
		}
		catch(IOException e){
			// If the asset listing fails, the grid simply starts without bundled images.
			e.printStackTrace();
		}
		
		backgroundDir = getFilesDir().getAbsolutePath()+"/BackGround";
		File backgroundDirFile = new File(backgroundDir);
		// Created first so the listing below has a directory to read.
		if(!backgroundDirFile.exists()){
			backgroundDirFile.mkdirs();
		}
		for(File f: backgroundDirFile.listFiles()){
			existingPaths.add(f.getAbsolutePath());
			// Each stored file is both shown and remembered for the duplicate check.
			items.add(new AppImageEntry(f.getAbsolutePath(), null, true));
		}
		
		adapter = new BackgroundAdapter(this, items, bgFolder);
		gridview.setAdapter(adapter);
		
		gridview.setOnItemClickListener(this);
		
		// The loader gets this activity and runs on its own thread, off the main thread.
		new Thread(new BackgroundLoader(this)).start();

		findViewById(R.id.rlBack).setOnClickListener(new BackClickListener());
		if(fromLock){
			// Opened from the lock screen, only the grid images can be chosen.
			findViewById(R.id.rlBtnGallery).setVisibility(View.GONE);
		}else{
			findViewById(R.id.rlBtnGallery).setOnClickListener(new GalleryClickListener());
		}
		
		// Set up Tilt Sensor
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
	    // Only the first accelerometer is used. With none, the tilt listener is neither registered
	    // in onStart nor unregistered in onStop.
	    if (sensors.size() > 0) {
	        hasSensor = true;
	        sensor = sensors.get(0);
	    }else{
	    	hasSensor = false;
	    }
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		AppImageEntry entry = items.get(pos);
		// The position is kept so the download listener knows which entry to update. The image is
		// not applied now; a second tap takes the decode branch.
		if(!entry.downloaded){
			selectedIndex=pos;
			new ImageDownloader(this, cropCallback).download(entry.path);
		}else{
			if(entry.path.contains("android_asset")){
				// The target height is 100 pixels less than the screen, for example 1920 becomes
				// 1820.
				Bitmap bmp = AppLockUtils.loadAssetBitmap(getApplicationContext(), entry.path.replace("file:///android_asset/", ""), AppLockUtils.screenWidth, AppLockUtils.screenHeight - 100);
				saveLockBackground(bmp);
			}else{
				Bitmap bmp = AppLockUtils.decodeSampledBitmap(entry.path, AppLockUtils.screenWidth, AppLockUtils.screenHeight - 100);
				saveLockBackground(bmp);
			}
		}
	}
	
	/**
	 * Reads the DATA column of the first row the media store returns for the uri. When the query
	 * gives no cursor it falls back to uri.getPath(), and a null uri yields null.
	 */
	public String getPathFromUri(Uri uri) {
		String path = null;
		if (uri != null) {
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor cursorFileData = managedQuery(uri, projection, null, null, null);
			if (cursorFileData == null) {
				path = uri.getPath();

			} else {
				int columnIndex = cursorFileData.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursorFileData.moveToFirst();
				path = cursorFileData.getString(columnIndex);

			}
		}
		return path;

	}

	/**
	 * Request code for the gallery pick; 5565 marks the crop step that follows it.
	 */
	private final static int GALLERYLISTREQUEST = 1001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A gallery result is turned into a file path and passed to the crop screen. A successful
		// crop result only reports success and closes. Any other result is ignored.
		if (resultCode == RESULT_OK && requestCode == GALLERYLISTREQUEST) {
			if (data != null) {
				try {
					String filename = getPathFromUri(data.getData());
					Intent i = new Intent(getApplicationContext(),CCropBgActivity.class);
					i.putExtra("path", filename);
					startActivityForResult(i, 5565);
				} catch (Exception e) {
					// Any failure while building the crop request reports an error and closes the
					// screen.
					Toast.makeText(this, "Error setting gallry background\n try again", Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == 5565 ) {
				Toast.makeText(this, "Lock Background has been set", Toast.LENGTH_LONG).show();
				finish();
		}
	}

	@Override
	protected void onPause() {
        overridePendingTransition(android.R.anim.fade_in,R.anim.slideout);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
        overridePendingTransition(R.anim.activitychange,android.R.anim.fade_out);
		super.onResume();
	}

	class BackClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
		
	}
	
	class GalleryClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(in, GALLERYLISTREQUEST);
		}
		
	}
	
	/**
	 * The encode and write run off the main thread; the task closes the activity when done.
	 */
	public void saveLockBackground(Bitmap bitmap){
		new SaveLockBackgroundTask(bitmap).execute();
	}
	
	class SaveLockBackgroundTask extends AsyncTask<Void, Void, Void>{
		private final Bitmap bitmap;
		/**
		 * Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards on
		 * the main thread.
		 */
		private boolean saved;
		
		SaveLockBackgroundTask(Bitmap b){
			bitmap = b;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The same lock_bg.jpg that CListApplicationActivity checks for and seeds with a
				// default; each save overwrites it.
				FileOutputStream out = new FileOutputStream(new File(getFilesDir() + "/lock_bg.jpg"));
				try {
					// compress returns false when the bitmap cannot be encoded; quality 100 is the
					// maximum.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				// An open, write or close failure counts as not saved.
				saved = false;
				e.printStackTrace();
			}
			return null;
		}
		
		protected void onPreExecute() {
			Toast.makeText(CBackGroundsActivity.this, "Saving..", Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Runs on the main thread after the write and closes the activity either way; a failed
		 * write is reported and returns no result.
		 */
		protected void onSaved(Void param){
			if(!saved){
				Toast.makeText(CBackGroundsActivity.this, "Lock Background could not be set", Toast.LENGTH_LONG).show();
				CBackGroundsActivity.this.finish();
				return;
			}
			Toast.makeText(CBackGroundsActivity.this, "Lock Background has been set", Toast.LENGTH_LONG).show();
			if(fromLock){
				// The caller receives an empty result intent; outside the lock flow a second toast
				// is shown instead.
				setResult(RESULT_OK, new Intent());
			}else{
				Toast.makeText(getApplicationContext(), "Applock background changed", Toast.LENGTH_LONG).show();
			}
			CBackGroundsActivity.this.finish();
		}

		@Override
		protected void onPostExecute(Void result) {
			onSaved(result);
		}
		
	}

	class BackgroundCropCallback implements ImageDownloader.DownloadListener{

		@Override
		public void onDownloadStarted() {
		}

		@Override
		public void onDownloadFinished() {
			// selectedIndex was set by the last tap on an entry that was not yet downloaded.
			AppImageEntry entry = items.get(selectedIndex);
			entry.downloaded=true;
			// Only the file name is kept, so "…/remote/x.jpg" becomes backgroundDir + "/x.jpg".
			// Marking it downloaded sends the next tap down the decode branch.
			entry.path = backgroundDir+"/"+new File(entry.path).getName();
			entry.thumbnail = null;
			adapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "Select again to apply background", Toast.LENGTH_LONG).show();
			
		}
		
	}
	
	public void addBackgrounds(ArrayList<AppImageEntry> backgrounds){
		try{
			for(AppImageEntry entry: backgrounds){
				// The match is by file name only: an entry for "…/b.jpg" is skipped when
				// backgroundDir/b.jpg existed at startup.
				if(!existingPaths.contains(backgroundDir + "/" + new File(entry.path).getName())){
					items.add(entry);
				}
			}
		}
		catch(Exception e){
		}
		
		// Called even when the loop stopped on an exception, so entries added before it still
		// appear.
		adapter.notifyDataSetChanged();
	}

	class DefaultCallback implements VaultTag{
		
	}

	private VaultTag callback = new DefaultCallback();
	private int selectedIndex;
	private ImageDownloader.DownloadListener cropCallback = new BackgroundCropCallback();
	
	/**
	 * True only when an active network exists and reports itself connected.
	 */
	final boolean isNetworkConnected(){
		ConnectivityManager mgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = mgr.getActiveNetworkInfo();
		if(activeNetworkInfo!=null && activeNetworkInfo.isConnected()) return true;
		return false;
	}

	
	boolean sensorEnabled = false;
	Sensor sensor;
	SensorManager sensorManager;
	@Override
	public void onStart() {
	    super.onStart();
	    // Registered on every start, since onStop unregisters it.
	    if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor){
	    	sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	    }
	}

	@Override
	public void onStop() {
	    super.onStop();
	    // Same condition as the registration in onStart.
	    if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor){
	    	sensorManager.unregisterListener(sensorListener);
	    }
	}
	
	/**
	 * The tilt listener is given this activity.
	 */
	private SensorEventListener sensorListener = new BackgroundTiltListener(this);
}
