/*
 * Lets the user pick the keypad sound from a checked list, saves the chosen raw resource id under
 * "keypad_sound" in the default shared preferences and plays a preview of it. onCreate builds the
 * SoundPool, checks the stored choice and looks for an accelerometer. onItemClick saves the choice
 * and loads the new sample, and the load callback then plays it at the volume measured at start.
 * While resumed with face-down lock on, a sensor listener watches the z axis and leaves for the
 * clock screen when the phone is turned over.
 */
package avalon.clockvault.clockvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import avalon.clockvault.clockvault.prefs.AppSettings;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CSoundListActivity extends Activity implements
		AdapterView.OnItemClickListener {
	/**
	 * Media-stream volume as a 0..1 ratio, taken once in onCreate and used for both channels of
	 * every preview.
	 */
	float volume;
	SoundPool soundPool;
	/**
	 * Stream of the last preview, kept so the next click or onDestroy can stop it; 0 until
	 * anything has played.
	 */
	int streamId;
	/**
	 * Sample id from the most recent load, read by SoundLoadListener when loading finishes.
	 */
	int loadedId;
	// list order must be the same as the title list
	int[] soundIds = { 0, R.raw.click, R.raw.tap1, R.raw.tap2, R.raw.tap3, R.raw.tap4,
			R.raw.tap5, R.raw.tap6, R.raw.tap7, R.raw.tap8, R.raw.tap9, R.raw.tap10 };
	SharedPreferences.Editor prefsEditor;
	SensorManager sensorManager;
	boolean hasSensor;
	Sensor sensor;
	/**
	 * Set once z reads zero or more. The face-down jump fires only after that, so a phone already
	 * lying face down when the screen opens does nothing until it has been face up.
	 */
	boolean wasUpright = false;
	
	/**
	 * SoundPool.Builder and AudioAttributes exist only from Lollipop, so onCreate calls this only
	 * on those versions; at most 6 previews play at once.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initSoundPoolModern() {
		AudioAttributes attr = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
			.build();
		soundPool = new SoundPool.Builder()
			.setAudioAttributes(attr)
			.setMaxStreams(6)
			.build();
	}

	/**
	 * Pre-Lollipop constructor, allowing up to 10 streams on the music stream.
	 */
	protected void initSoundPoolLegacy() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_sound_list);
		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		List<String> titles = new ArrayList<String>();
		
		// measure volume
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		float actualVolume = (float) audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = (float) audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// For example 5 of 15 gives 0.33; the value is not refreshed while the screen stays open.
		volume = actualVolume / maxVolume;
		
		// init soundpool
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			initSoundPoolModern();
		else
			initSoundPoolLegacy();
		
		findViewById(R.id.rlBack).setOnClickListener(new SoundListBackListener(this));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int sound = prefs.getInt("keypad_sound", R.raw.click);
		int selectedPosition = 0;
		// The position is the index of the stored id in soundIds. For example R.raw.tap2 stops at
		// 3, the row "Click 3", and the default R.raw.click selects row 1.
		for(int i : soundIds){
			if(sound == i)
				break;
			selectedPosition += 1;
		}
				
		
		// Row i shows the sound at soundIds[i]; row 0, "None", maps to id 0, which onItemClick
		// saves but never loads.
		titles.add("None");
		titles.add("Click 1");
		titles.add("Click 2");
		titles.add("Click 3");
		titles.add("Click 4");
		titles.add("Click 5");
		titles.add("Click 6");
		titles.add("Click 7");
		titles.add("Click 8");
		titles.add("Click 9");
		titles.add("Click 10");
		titles.add("Click 11");
		
		// Kept for the activity's life so each click can reuse it.
		prefsEditor = prefs.edit();
		
		listView.setAdapter(new ArrayAdapter<String>(getApplicationContext(),
				R.layout.c_checked_textview, titles));
		listView.setItemChecked(selectedPosition, true);
		listView.setOnItemClickListener(this);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// Only the first accelerometer is used; without one, onResume never registers the
		// listener.
		if (sensors.size() > 0) {
			hasSensor = true;
			sensor = sensors.get(0);
		} else {
			hasSensor = false;
		}
	}

	@Override
	protected void onDestroy() {
		// The running preview is paused and stopped before release frees the pool.
		if (soundPool != null) {
			soundPool.autoPause();
			soundPool.stop(streamId);
			soundPool.release();
		}
		super.onDestroy();
	}

	class SoundLoadListener implements SoundPool.OnLoadCompleteListener {

		final CSoundListActivity activity;

		SoundLoadListener(CSoundListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Plays the last loaded sample at the measured volume on both channels, with priority
			// 1, no loop and normal rate. The stream id is kept so the next click can stop it.
			activity.streamId = activity.soundPool.play(activity.loadedId,
					activity.volume, activity.volume, 1, 0, 1f);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes soundIds directly, so the titles and soundIds must stay the same
		// length and order.
		int resId = soundIds[position];
		
		// save prefs
		prefsEditor.putInt("keypad_sound", resId);
		// commit writes synchronously, so the choice is stored before the preview starts.
		prefsEditor.commit();

		// Any preview still playing is stopped before the new one loads, so two previews never
		// overlap.
		soundPool.autoPause();
		soundPool.stop(streamId);
		if (position != 0) {
			loadedId = soundPool.load(this, resId, 1);
			soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
		}
	}

	class SoundSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// values[2] is acceleration along the axis out of the screen: about +9.8 lying face up
			// and about -9.8 face down, so -8 means nearly flat face down.
			float z = event.values[2];

			Log.i("z_value" , ""+z);
			if (z >= 0f) {
				wasUpright = true;
			} else {

				// device turned face down: jump back to the clock screen
				if (z <= -8f && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasUpright) {
					// Clearing the flag makes the jump fire once per turn-over; the phone must
					// come face up again to arm it.
					wasUpright = false;

					Intent intent = new Intent(getApplicationContext(),
							CClockActivity6.class);
					// NEW_TASK with CLEAR_TASK drops every activity in the task, so Back from the
					// clock cannot return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	private SensorEventListener sensorListener = new SoundSensorListener();

	@Override
	protected void onResume() {
		super.onResume();
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
