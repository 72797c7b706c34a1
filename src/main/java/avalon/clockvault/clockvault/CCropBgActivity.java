/*
 * Lets the user crop a picture, given by its "path" intent extra, into a fixed 5:8 frame for the
 * lock background. LoadImageTask decodes a downscaled bitmap off the UI thread behind a progress
 * dialog, then adds a CropImageView to the container. saveBitmap hands a bitmap to SaveCropTask,
 * which writes lock_bg.jpg into the app's files directory, sets RESULT_OK on success and leaves
 * through onBackPressed. A face-down accelerometer listener like the trial cover screen's is
 * registered in onResume and removed in onStop.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import avalon.clockvault.clockvault.prefs.AppSettings;
import velvonor.applock.AppLockUtils;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

@SuppressLint("NewApi")
public class CCropBgActivity extends Activity {
	/**
	 * Stays null until LoadImageTask decodes a bitmap.
	 */
	CropImageView cropView;
	RelativeLayout cropContainer;
	// the accelereometer
	SensorManager sensorManager;
	// is there a accelereometer available in the device
	boolean hasSensor;
	Sensor accelerometer;
	// accelerometer listener
	private SensorEventListener sensorListener = new CropZAxisListener();

	/**
	 * The Z-axis sensor listener to monitor the phone face up or down.
	 * Turning the phone face down after it was face up opens the clock screen.
	 */
	class CropZAxisListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// the Z axis
			float z = event.values[2];
			Log.i("z_value", z + "");

			// A non-negative Z marks face up; a later reading at or below -8 m/s² with the setting
			// on opens the clock screen once, then waits for face up again.
			if (z >= 0) {
				wasFaceUp = true;
			} else if (z <= -8 && AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
				if (wasFaceUp) {
					wasFaceUp = false;
					Intent intent = new Intent(getApplicationContext(),
							CClockActivity6.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * Starts false, so a face-up reading must come first.
	 */
	boolean wasFaceUp = false;

	public void saveBitmap(Bitmap bitmap) {
		new SaveCropTask(bitmap).execute();
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, AdManager is asked to show an interstitial and then
		// load the next one. This also runs when SaveCropTask finishes.
		AdManager.showInterstitial();
		AdManager.loadInterstitial(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.c_activity_crop_bg);

		cropContainer = (RelativeLayout) this.findViewById(R.id.rl_crop);
		ImageButton backButton = (ImageButton) this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new CropBackClickListener(this));
		ImageButton nextButton = (ImageButton) this.findViewById(R.id.btn_next);
		nextButton.setOnClickListener(new CropConfirmClickListener(this));

		// Loading runs asynchronously, so the crop view appears after onCreate returns.
		new LoadImageTask().execute();
		
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (list.size() > 0) {
			hasSensor = true;
			accelerometer = list.get(0);

		} else {
			hasSensor = false;
		}

	}
	
	class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
		
		/**
		 * Created with the activity context when the task is built, so onPreExecute can show it at
		 * once.
		 */
		ProgressDialog progressDialog = new ProgressDialog(CCropBgActivity.this);
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			String path = getIntent().getStringExtra("path");
			// Decodes toward the screen width and the screen height less 100 px; for example, 1080
			// × 1920 becomes 1080 × 1820.
			return AppLockUtils.decodeSampledBitmap(path,
					AppLockUtils.screenWidth, AppLockUtils.screenHeight - 100);
		}
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			progressDialog.dismiss();
			// A null bitmap means the decode failed; the user is told and the screen closes
			// without a crop view.
			if (bitmap == null) {
				Toast.makeText(getApplicationContext(), "could not find image",
						Toast.LENGTH_SHORT).show();
				finish();
				
			} else {
				cropView = new CropImageView(getApplicationContext());
				cropView.setImageBitmap(bitmap);
				cropView.setBackgroundColor(Color.BLACK);
				// With the ratio fixed, a 500 px wide crop box is always 800 px tall.
				cropView.setAspectRatio(5, 8);
				cropView.setFixedAspectRatio(true);
				
				cropContainer.addView(cropView, new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				
			}
		
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("please wait..");
			progressDialog.show();
		}
		
	}
	
	class SaveCropTask extends AsyncTask<Void, Void, Void> {

		private final Bitmap bitmap;
		private boolean saved;

		public SaveCropTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			FileOutputStream f;
			try {
				// Each save overwrites the same file.
				File fp = new File(getFilesDir() + "/lock_bg.jpg");

				f = new FileOutputStream(fp);
				try {
					// Quality 100; compress reports failure through its return value, and finally
					// closes the stream even if compress throws.
					saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, f);
				} finally {
					f.close();
				}
			} catch (IOException e) {
				// A failed open or close leaves saved false, which leads to the error toast.
				saved = false;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (saved) {
				setResult(RESULT_OK);
			} else {
				Toast.makeText(CCropBgActivity.this, "Background could not be set", Toast.LENGTH_LONG).show();
			}
			// The screen leaves in both cases; without setResult the caller gets the default
			// RESULT_CANCELED.
			onBackPressed();
		}
		@Override
		protected void onPreExecute() {
			Toast.makeText(CCropBgActivity.this, "Saving..",
					Toast.LENGTH_SHORT).show();
		}
	}
	 
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	@Override
	protected void onResume() {
		// enable sensor listening here
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			// Registration mirrors the unregistration in onStop under the same condition.
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		// disable listening here
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}

		super.onStop();
	}
}
