package avalon.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Detects shakes from the accelerometer. onSensorChanged turns each reading into its change from
 * the previous reading, stores it with a timestamp, and calls checkForShake at most once every 200
 * ms. checkForShake drops samples older than 1.5 seconds and counts sign swings per axis. Enough
 * swings both ways on any one axis count as a shake, which clears the history and calls every
 * registered ShakeListener. start and stop register and unregister with the sensor manager.
 */
public class ShakeDetector implements SensorEventListener {

	private class Sample {
		public float x;
		public float y;
		public float z;
		public long timestamp;

		public Sample(float x, float y, float z, long ts) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.timestamp = ts;
		}
	}

	SensorManager sensorManager;
	private List<Sample> samples;
	private long lastCheckTime;
	private long lastShakeTime;
	private float lastX;
	private float lastY;
	private float lastZ;
	ArrayList<ShakeListener> listeners;

	public ShakeDetector(Context context) {
		samples = new ArrayList<Sample>();
		lastShakeTime = 0L;
		lastX = 0.0F;
		lastY = 0.0F;
		lastZ = 0.0F;
		listeners = new ArrayList<ShakeListener>();
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

	}

	public void start() {
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	public void addListener(ShakeListener shakelistener) {
		listeners.add(shakelistener);
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	public void checkForShake() {
		// Drop samples older than 1.5 seconds
		long oldest = System.currentTimeMillis() - 1500L;
		// Removes from the head only, so it relies on samples being appended in time order, which
		// onSensorChanged does.
		do
			if (samples.size() <= 0
					|| samples.get(0).timestamp >= oldest)
				break;
		while (samples.remove(0) != null);
		// Count direction changes per axis
		int upPositiveX = 0;
		int upNegativeX = 0;
		int stateXUp = 0;
		int upPositiveY = 0;
		int upNegativeY = 0;
		int stateYUp = 0;
		int upPositiveZ = 0;
		int upNegativeZ = 0;
		int stateZUp = 0;
		Sample sample;
		for (Iterator<Sample> iterator = samples.iterator(); iterator.hasNext(); ) {
			sample = iterator.next();
			// Each axis counts a swing only when it crosses to the opposite side of plus or minus
			// 2, so staying above 2 for several samples counts once. For example, deltas 3, 4, -3,
			// 3 give two positive swings and one negative.
			if (sample.x > 2.0F && stateXUp < 1) {
				upPositiveX++;
				stateXUp = 1;
			}
			if (sample.x < -2.0F && stateXUp > -1) {
				upNegativeX++;
				stateXUp = -1;
			}
			if (sample.y > 2.0F && stateYUp < 1) {
				upPositiveY++;
				stateYUp = 1;
			}
			if (sample.y < -2.0F && stateYUp > -1) {
				upNegativeY++;
				stateYUp = -1;
			}
			if (sample.z > 2.0F && stateZUp < 1) {
				upPositiveZ++;
				stateZUp = 1;
			}
			if (sample.z < -2.0F && stateZUp > -1) {
				upNegativeZ++;
				stateZUp = -1;
			}
		}

		// A shake needs at least 7 swings each way on the same axis within the 1.5-second window.
		if (upPositiveX >= 7 && upNegativeX >= 7
				|| upPositiveY >= 7 && upNegativeY >= 7
				|| upPositiveZ >= 7 && upNegativeZ >= 7) {
			lastShakeTime = System.currentTimeMillis();
			lastX = 0.0F;
			lastY = 0.0F;
			lastZ = 0.0F;
			samples.clear();
			notifyListeners();
		}
	}

	protected void notifyListeners() {
		ShakeListener shakelistener;
		for (Iterator<ShakeListener> iterator = listeners.iterator(); iterator.hasNext(); shakelistener
				.onShake())
			shakelistener = iterator.next();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
			return;
		long now = System.currentTimeMillis();
		// Ignore readings for one second after a shake
		if (lastShakeTime != 0L && now - lastShakeTime < 1000L)
			return;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// A zero on any axis of the previous reading, including the initial state and the reset
		// after a shake, skips making a sample. The reading is still stored below as the new
		// baseline.
		if (lastX != 0.0F && lastY != 0.0F && lastZ != 0.0F) {
			if (lastX != x || lastY != y || lastZ != z) {
				Sample sample = new Sample(lastX - x, lastY - y,
						lastZ - z, now);
				samples.add(sample);
				if (now - lastCheckTime > 200L) {
					lastCheckTime = now;
					checkForShake();
				}
			}
		}
		lastX = x;
		lastY = y;
		lastZ = z;
	}
}
