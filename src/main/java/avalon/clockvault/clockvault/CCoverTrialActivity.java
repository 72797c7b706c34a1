/*
 * Shows a practice run of the fake cover screen. One button slides the cover image in. A
 * left-to-right swipe across the other button, at least 45% of its width, ends the screen with
 * RESULT_OK. While the screen is resumed and face-down lock is enabled in AppSettings, an
 * accelerometer listener watches the Z axis; turning the device face down after it was face up
 * replaces the task with CClockActivity6. On each stop, a timer task checks one second later for
 * an active call, another package in front or the screen being off, and finishes this and other
 * tracked screens.
 */
package avalon.clockvault.clockvault;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import avalon.clockvault.clockvault.prefs.AppSettings;
import velvonor.applock.AppLockUtils;
import velvonor.applock.CApplockSettingActivity;
import velvonor.applock.CListApplicationActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Trial screen for the fake cover.
 */
public class CCoverTrialActivity extends android.support.v7.app.AppCompatActivity {
	/**
	 * X positions of the last touch-down and touch-up on the swipe button, in pixels relative to
	 * that button; only their difference is used.
	 */
	int downX, upX;
	ImageView coverImage;
	/**
	 * Minimum rightward travel, in pixels, for a swipe to count. ButtonWidthUpdater sets it once
	 * the button is laid out, and touch-down raises it to 200 if it is still below 50.
	 */
	int swipeThreshold;
	SharedPreferences prefs;
	PowerManager powerManager;
	TelephonyManager telephonyManager;
	// the accelereometer
	SensorManager sensorManager;
	// is there a accelereometer available in the device
	boolean hasSensor;
	Sensor accelerometer;
	// accelerometer listener
	private SensorEventListener sensorListener = new ZAxisSensorListener();

	/**
	 * The Z-axis sensor listener to monitor the phone face up or down.
	 * Turning the phone face down after it was face up opens the clock screen.
	 */
	class ZAxisSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// the Z axis
			float z = event.values[2];
			Log.i("z_value", z + "");

			// Any non-negative Z reading marks the device as face up. Only a reading at or below
			// -8 m/s² counts as face down, so readings between 0 and -8 change nothing.
			if (z >= 0) {
				wasFaceUp = true;
			} else if (z <= -8 && AppSettings.isFaceDownLockEnabled(getApplicationContext())) {
				// The flag is cleared before launching, so one face-down turn opens the clock
				// screen once and needs a new face-up reading before it can fire again.
				if (wasFaceUp) {
					wasFaceUp = false;
					Intent intent = new Intent(getApplicationContext(),
							CClockActivity6.class);
					// Clearing the task leaves the clock screen alone in it, so Back cannot return
					// to this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		}
	};

	/**
	 * Starts false, so the device must be seen face up at least once before a face-down reading
	 * does anything.
	 */
	boolean wasFaceUp = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.c_applock_fake_cover_trial);

		getSupportActionBar().hide();

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.btn_back);

		backBtn.setOnClickListener(new BackClickListener());
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		coverImage = (ImageView) findViewById(R.id.imageView1);

		View revealBtn = this.findViewById(R.id.button2);

		Animation animation = AnimationUtils
				.loadAnimation(getApplicationContext(),
						R.anim.move_left_to_right);

		revealBtn.setOnClickListener(new RevealClickListener(animation));

		Button swipeBtn = (Button) this.findViewById(R.id.button1);
		// Posting defers the width read until after layout, because getWidth returns 0 before the
		// button is measured.
		swipeBtn.post(new ButtonWidthUpdater(swipeBtn));

		swipeBtn.setOnClickListener(new SwipeHintClickListener());
		swipeBtn.setOnTouchListener(new SwipeTouchListener());

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> list = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Uses the first accelerometer listed; with none, hasSensor stays false and the listener
		// is never registered.
		if (list.size() > 0) {
			hasSensor = true;
			accelerometer = list.get(0);

		} else {
			hasSensor = false;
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
	protected void onPause() {
		this.overridePendingTransition(0, R.anim.exit);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// enable sensor listening here
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		this.overridePendingTransition(R.anim.activitychange,
				android.R.anim.fade_out);
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// disable listening here
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}
		// The Timer runs ExitCheckTask on its own thread one second after the stop, not on the UI
		// thread.
		if (telephonyManager != null) {
			Timer t = new Timer();
			t.schedule(new ExitCheckTask(), 1000);
		}
		super.onStop();
	}

	class SwipeTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN: {
				downX = (int) event.getX();
				// Covers a touch that arrives before the width is known, when the threshold is
				// still 0. With a 300 px button the updater has already set it to 135, so it is
				// left alone.
				if (swipeThreshold < 50) {
					swipeThreshold = 200;
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				upX = (int) event.getX();

				// Example: downX 20, upX 180 and threshold 135 give 160 ≥ 135, so the screen
				// finishes. A leftward swipe gives a negative difference and never passes.
				if (upX - downX >= swipeThreshold) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}

			}
			// Returning false lets the button's own touch handling run, so a tap still reaches
			// SwipeHintClickListener and shows the hint.
			return false;
		}

	}

	class RevealClickListener implements View.OnClickListener {
		private final Animation animation;

		public RevealClickListener(Animation animation) {
			this.animation = animation;
		}

		@Override
		public void onClick(View v) {
			// The image is made visible before the animation starts so the slide is seen.
			coverImage.setVisibility(View.VISIBLE);

			coverImage.startAnimation(animation);

		}

	}

	class ButtonWidthUpdater implements Runnable {

		private final Button button;

		public ButtonWidthUpdater(Button button) {
			this.button = button;
		}

		@Override
		public void run() {
			int width = button.getWidth();
			// Example: a 400 px button gives (400 × 45) / 100 = 180 px.
			swipeThreshold = (width * 45) / 100;
		}

	}

	class SwipeHintClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Toast.makeText(getApplicationContext(),
					"Swipe from left to right on button.", Toast.LENGTH_SHORT)
					.show();

		}

	}

	class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();

		}

	}

	/**
	 * Closes the app's screens when a call is active, another app is in front
	 * or the screen is off; in the last case the clock screen is opened again.
	 */
	class ExitCheckTask extends TimerTask {

		@Override
		public void run() {
			try {
				// The first branch finishes the tracked screens through their static instance
				// fields, skipping any that are null. Any exception from these checks is caught
				// below.
				if (AppLockUtils.isCallActive(telephonyManager)
						|| !AppLockUtils.getForegroundPackage(getApplicationContext()).equals(getPackageName())) {

					CCoverTrialActivity.this.finish();
					if (CListApplicationActivity.instance != null) {
						CListApplicationActivity.instance.finish();
					}
					if (CApplockSettingActivity.instance != null) {
						CApplockSettingActivity.instance.finish();
					}
					if (CCoverActivity.instance != null) {
						CCoverActivity.instance.finish();
					}
					if (CSettingsActivity.instance != null) {
						CSettingsActivity.instance.finish();
					}
					if (CHomeActivity.homeInstance != null) {
						CHomeActivity.homeInstance.finish();
					}
				}
				// This check runs whether or not the first branch ran, so both can act in one
				// pass. Here the clock screen is also started with CLEAR_TOP.
				if (!AppLockUtils.isScreenOn(powerManager)) {
					CCoverTrialActivity.this.finish();
					if (CListApplicationActivity.instance != null) {
						CListApplicationActivity.instance.finish();
					}
					if (CApplockSettingActivity.instance != null) {
						CApplockSettingActivity.instance.finish();
					}
					if (CCoverActivity.instance != null) {
						CCoverActivity.instance.finish();
					}
					if (CSettingsActivity.instance != null) {
						CSettingsActivity.instance.finish();
					}
					if (CHomeActivity.homeInstance != null) {
						CHomeActivity.homeInstance.finish();
					}

					Intent i = new Intent(getApplicationContext(), CClockActivity6.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

				}
			} catch (Exception e) {
				// The exception is only printed and the task ends without retrying.
				e.printStackTrace();
			}
		}
	}

}
