/*
 * Runs the screen for changing the clock-face passcode: the user drags the hour and minute hands,
 * taps the centre button to submit, and each chosen time becomes a hashed key stored in the
 * "passcode" preferences. Touch handlers and password checks never draw; they only set
 * pendingRequest. postUpdate hands that request to ClockActionRunnable 16 ms later, and each step
 * either redraws or starts a hand animation whose end listener posts the next tick, so the loop
 * keeps running until onPause clears running. Wrong entries raise counters that lead to timed
 * lockouts, break-in photos or a data wipe, and those counters and the alarm state are saved to
 * the "alarm" preferences on pause and read back on resume.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import avalon.base.BaseActivity;
import avalon.clockvault.clockvault.camera.FrontCameraCapture;
import avalon.clockvault.clockvault.listener.BreakinPhotoListener;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.projectstar.clock.android.alarm.AlarmService;
import avalon.projectstar.clock.android.common.ClockMath;
import avalon.projectstar.clock.android.common.FeatureKeys;
import avalon.projectstar.clock.android.data.TimeLockDataSource;
import avalon.projectstar.clock.android.data.TimeLockVoicesDataSource;
import avalon.projectstar.clock.android.data.TimeLockFilesDataSource;
import avalon.projectstar.clock.android.data.TimeLockContentsDataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeMap;

/**
 * Implements BreakinPhotoListener so that FrontCameraCapture can return captured images through
 * saveBreakinPhoto.
 */
@SuppressLint("NewApi")
public class CChangeClockActivity extends BaseActivity implements
		BreakinPhotoListener {

	public static boolean clockActive = false;

	/**
	 * Filled lazily by getDigitDrawables; index i holds the image for digit i.
	 */
	Drawable[] digitDrawables;
	final static int[] digitDrawableIds = { R.drawable.num_0, R.drawable.num_1,
			R.drawable.num_2, R.drawable.num_3, R.drawable.num_4,
			R.drawable.num_5, R.drawable.num_6, R.drawable.num_7,
			R.drawable.num_8, R.drawable.num_9 };

	/**
	 * Created once and reused, so registering and removing the touch listener always refers to the
	 * same object.
	 */
	private final View.OnTouchListener touchListener = new ClockTouchListener();
	private final ClockActionRunnable updateRunnable = new ClockActionRunnable();
	private final Animation.AnimationListener animationEndListener = new AnimationEndListener();

	/**
	 * Ordinal of a ClockRequest; postUpdate copies it into the runnable, so a change takes effect
	 * on the next posted tick, not the one already queued.
	 */
	protected int pendingRequest;

	/**
	 * Wall-clock milliseconds until which entries are refused; 0 means no lockout. Persisted as
	 * passwordAttemptDate4Delay.
	 */
	private long lockoutUntil;
	/**
	 * Counts wrong entries toward the five-failure wipe; reset only on a correct entry or after a
	 * wipe.
	 */
	private int failedPasswordCount;
	/**
	 * Key that was stored when the screen opened; written back on back press, or on pause when no
	 * new key was confirmed.
	 */
	String originalPassword;
	/**
	 * Set by checkEnteredTime: 1 accepted, 0 keep entering, -1 wrong or locked out, -2 the 10:10
	 * entry.
	 */
	int passwordStatus;
	/**
	 * Committed dial time: updated on finger lift and after each step-4 animation, and compared
	 * against the next target to skip redundant animations.
	 */
	private TimeValue touchedTime;
	/**
	 * Alarm position on the minute scale, read as hour * 5 + minute / 12 by computeAlarmMillis and
	 * moveAlarmTo.
	 */
	private float alarmAngle;
	/**
	 * Live alarm position while the alarm hand is dragged; committed to alarmAngle on finger lift.
	 */
	private float pendingAlarmAngle;
	private TimeValue currentTime;
	private TimeValue alarmTime;
	protected boolean running;
	boolean movingHour;
	/**
	 * Finger angle at ACTION_DOWN; later angles are measured relative to it so the hand does not
	 * jump to the finger.
	 */
	float touchStartAngle;
	/**
	 * Hand angle at ACTION_DOWN, added back to the finger's relative motion.
	 */
	float touchStartOffset;
	int newHour;
	/**
	 * False until the current time code has been matched; the new code is only collected after
	 * this is true.
	 */
	boolean oldTimeVerified = false;
	int newMinute;
	SharedPreferences prefs;
	int defaultHour=10;
	int defaultMinute=10;
	/**
	 * Writes the plain hour and minute of a confirmed new code to the default preferences, where
	 * checkEnteredTime reads them as the old time.
	 */
	SharedPreferences.Editor prefsEditor;
	boolean faceDownLockEnabled = false;

	private Camera camera;

	/**
	 * True while hand drags edit the entered time instead of the alarm.
	 */
	protected boolean changing = false;
	boolean alarmState;
	/**
	 * Counts consecutive wrong entries and picks the lockout length; reset with
	 * failedPasswordCount on success.
	 */
	private int attemptCount;
	/**
	 * -1 means not measured yet; getCenterX and getCenterY fill these once the views have a size.
	 */
	private float centerY = -1;
	private float centerX = -1;
	/**
	 * Key from the first entry of a new code, waiting to be repeated; null or empty means no first
	 * entry yet.
	 */
	private String newPassword;
	private String storedPassword;
	private boolean fromForgot;
	TimeValue zeroTime;
	boolean hasSensor;
	/**
	 * Set while the screen faces up, so one face-down turn triggers only once.
	 */
	boolean armed=false;
	boolean hackerBlocked = false;
	Sensor accelerometer;
	SensorManager sensorManager;
	private SensorEventListener sensorListener=new AccelerometerListener();

	/**
	 * Digits last shown; -1 forces every digit image to be set on the first showDigits call.
	 */
	private int hour0Value = -1;
	private int hour1Value = -1;
	private int minute0Value = -1;
	private int minute1Value = -1;
	private boolean soundOn = false;

	/**
	 * Lazily created and then mutated in place by the touch listener and the runnable, so every
	 * caller shares one instance rather than a copy.
	 */
	private TimeValue getAlarmTime() {
		if (alarmTime == null) {
			alarmTime = new TimeValue();
		}

		return alarmTime;
	}

	private TimeValue getCurrentTime() {
		if (this.currentTime == null) {
			this.currentTime = new TimeValue();
		}

		return this.currentTime;
	}

	private TimeValue getTouchedTime() {
		if (this.touchedTime == null) {
			touchedTime = new TimeValue();
		}

		return this.touchedTime;
	}

	/**
	 * Runs on every resume, so the alarm service always matches the saved alarmState: a CREATE
	 * with the next firing time when the alarm is on, otherwise a zero date, which sendAlarmIntent
	 * turns into CANCEL.
	 */
	private void scheduleAlarm() {
		long notificationDate = 0;

		if (this.alarmState) {
			// Calculate alarm notification date
			notificationDate = computeAlarmMillis((int) this.alarmAngle);
			sendAlarmIntent(notificationDate);
		} else
			sendAlarmIntent(notificationDate);
	}

	private long computeAlarmMillis(int position) {

		// Decodes alarmAngle, not the position argument: 37 gives hour 7 and minute (37 % 5) * 12
		// = 24, so 7:24.
		int hour = (int) Math.floor(this.alarmAngle / 5);
		int minute = ((int) (this.alarmAngle % 5)) * 12;
		Calendar calendar = Calendar.getInstance();

		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		// Tries today at the morning hour, then today twelve hours later, and only then the
		// morning hour tomorrow. At 20:00 with 7:24, both 7:24 and 19:24 have passed, so the
		// result is today's 7:24 plus INTERVAL_DAY.
		if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
			calendar.set(Calendar.HOUR_OF_DAY, hour + 12);
			if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
				calendar.set(Calendar.HOUR_OF_DAY, hour);
				return calendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
			}
		}

		return calendar.getTimeInMillis();
	}

	private Animation createRotation(float from, float to,
			float viewPivotX_Percent, float viewPivotY_Percent, int duration) {
		// Picks the shorter way round: going from 350 to 10 would be 340 degrees backward, so from
		// becomes -10 and the hand turns 20 degrees forward.
		if (from - to > (to + 360) - from)
			from -= 360;

		return createRotateAnimation(from, to, viewPivotX_Percent,
				viewPivotY_Percent, duration);
	}

	/**
	 * The four-float RotateAnimation constructor takes pivot coordinates in pixels, which is what
	 * callers pass from getCenterX and getCenterY. Fill-after keeps the hand at its end angle.
	 */
	private Animation createRotateAnimation(float from, float to,
			float viewPivotX_Percent, float viewPivotY_Percent, int duration) {
		Animation rotateAnimation = new RotateAnimation(from, to,
				viewPivotX_Percent, viewPivotY_Percent);

		rotateAnimation.setFillAfter(true);
		rotateAnimation.setDuration(duration);

		return rotateAnimation;
	}

	private void sendAlarmIntent(long notificationDate) {
		Intent it = new Intent(this, AlarmService.class);

		// Zero or negative dates cancel the alarm; the date extra is attached either way.
		if (notificationDate <= 0)
			it.setAction("CANCEL");
		else
			it.setAction("CREATE");

		it.putExtra("notificationDate", notificationDate);

		this.startService(it);
	}

	/**
	 * A view that has not been laid out reports 0, so the value is only cached once it is positive
	 * and is measured again on later calls until then.
	 */
	private float getCenterY() {
		if (this.centerY <= 0)
			this.centerY = findViewById(R.id.clockHourView).getHeight() / 2f;

		return this.centerY;
	}

	private float getCenterX() {
		if (this.centerX <= 0)
			this.centerX = findViewById(R.id.clockBaseView).getWidth() / 2f;

		return this.centerX;
	}

	/**
	 * Derives a key from a dial time by seeding Random with the hour and then the minute, joining
	 * the two first nextInt values as decimal text, and MD5-hashing the result. The same hour and
	 * minute always give the same key, and this key is what gets stored and compared as the
	 * password.
	 */
	public static String buildTimeKey(int hours, int minutes) {

		Random generator = new Random((long) hours);
		String result = Integer.toString(generator.nextInt());

		generator = new Random((long) minutes);
		result += Integer.toString(generator.nextInt());

		return md5Hex(result);
	}

	/**
	 * Hex-encodes the MD5 digest of the string's platform-default-charset bytes, two lowercase
	 * digits per byte, giving 32 characters. Any exception returns an empty string instead of
	 * throwing.
	 */
	public static final String md5Hex(String message) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(message.getBytes());

			byte[] hash = md.digest();
			StringBuffer hexString = new StringBuffer();

			for (byte element : hash) {
				String hexDigit = Integer.toHexString(0xFF & element);

				// toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a" to
				// keep each byte two characters wide.
				while (hexDigit.length() < 2) {
					hexDigit = "0" + hexDigit;
				}

				hexString.append(hexDigit);
			}

			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}
	}

	/**
	 * Sizes the clock face to the shorter screen side. Each element keeps its proportions from a
	 * 640-unit design through one scale ratio.
	 */
	public static void layoutClockFace(Activity activity) {
		Resources res = activity.getResources();
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		int statusBarHeight = 0;

		if (id > 0)
			statusBarHeight = activity.getResources().getDimensionPixelSize(id);

		DisplayMetrics metrics = res.getDisplayMetrics();

		float horizontalSpaceDp;

		// Pixels divided by densityDpi gives physical inches of the shorter side, so the padding
		// follows screen size rather than pixel count.
		if (metrics.widthPixels < metrics.heightPixels)
			horizontalSpaceDp = metrics.widthPixels * 1f / metrics.densityDpi;
		else
			horizontalSpaceDp = metrics.heightPixels * 1f / metrics.densityDpi;

		float spaceSize = 10;
		// For a 1080-pixel side at 480 dpi: 2.25 * 10 floors to 22 pixels of padding on each edge.
		float clockPaddingPx1 = (float) Math.floor(horizontalSpaceDp * spaceSize);

		setViewPadding(activity.findViewById(R.id.clockPage), clockPaddingPx1,
				clockPaddingPx1, clockPaddingPx1, clockPaddingPx1);

		float clockPaddingPx;
		// In landscape the height is the limit, and the status bar takes part of it, so its height
		// is subtracted too.
		if (metrics.widthPixels < metrics.heightPixels)
			clockPaddingPx = metrics.widthPixels - (clockPaddingPx1 * 2);
		else
			clockPaddingPx = metrics.heightPixels - (clockPaddingPx1 * 2)
					- statusBarHeight;

		// Continuing the example: 1080 - 44 = 1036, ratio 1.61875, and the 90-unit centre becomes
		// about 145 pixels.
		float ratio = clockPaddingPx / 640f;
		float centerSize = 90 * ratio;
		setViewSize(activity.findViewById(R.id.clockCenter), centerSize,
				centerSize);
		setViewSize(activity.findViewById(R.id.clockCenterButton), centerSize,
				centerSize);

		// setViewMargins takes top first, so this is a top margin of 20 units.
		setViewMargins(activity.findViewById(R.id.clockNumbers),
				20 * ratio, 0, 0, 0);

		float digitWidth = 47 * ratio;
		float digitHeight = 63 * ratio;
		float separatorWidth = 24 * ratio;
		float separatorHeight = 70 * ratio;

		setViewSize(activity.findViewById(R.id.clockSeparator), separatorWidth,
				separatorHeight);
		setViewSize(activity.findViewById(R.id.clockHour0), digitWidth,
				digitHeight);
		setViewSize(activity.findViewById(R.id.clockHour1), digitWidth,
				digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute0), digitWidth,
				digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute1), digitWidth,
				digitHeight);
	}

	/**
	 * Reuses the view's existing LayoutParams and truncates the float sizes to whole pixels.
	 */
	public static void setViewSize(View view, float width, float height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();

		params.width = (int) width;
		params.height = (int) height;
		view.setLayoutParams(params);
	}

	/**
	 * The view must already have MarginLayoutParams, or the cast fails. Argument order is top,
	 * left, bottom, right.
	 */
	public static void setViewMargins(View v, float top, float left,
			float bottom, float right) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v
				.getLayoutParams();
		params.topMargin = (int) top;
		params.leftMargin = (int) left;
		params.bottomMargin = (int) bottom;
		params.rightMargin = (int) right;
		v.setLayoutParams(params);
	}

	public static void setViewPadding(View v, float left, float top,
			float right, float bottom) {
		v.setPadding((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * Overwrites storedPassword in the private "passcode" preferences; commit writes it before
	 * returning.
	 */
	public static void savePassword(ClockVaultApplication app,
			String storedPassword) {
		app.getSharedPreferences("passcode", Context.MODE_PRIVATE).edit()
				.putString("storedPassword", storedPassword).commit();
	}

	/**
	 * All three branches end in hideView, so the SDK check does not change the result.
	 */
	private void updateViewVisibility(boolean hide, View view) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			hideView(hide, view);
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			hideViewCompat(hide, view);
		else
			hideViewLegacy(hide, view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onBackPressed() {

		// Restores the key that was stored when the screen opened, so leaving by back keeps the
		// old code even if a new one was half entered.
		savePassword((ClockVaultApplication) getApplication(), originalPassword);

		finish();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared on every creation of this screen; no shown code here sets it back to true.
		clockActive = false;

		prefs = PreferenceManager
				.getDefaultSharedPreferences(CChangeClockActivity.this);
		prefsEditor = prefs.edit();

		// Set when opened from the forgot-passcode flow; this skips old-time verification and lets
		// finishAll close those screens too.
		fromForgot = getIntent().getBooleanExtra("isForgot", false);

		faceDownLockEnabled = AppSettings.isFaceDownLockEnabled(this);

		DisplayMetrics metrics = getResources().getDisplayMetrics();

		// Portrait and landscape use separate layouts, and both need the ids used by
		// layoutClockFace.
		if (metrics.widthPixels < metrics.heightPixels)
			setContentView(R.layout.c_activity_clock);
		else
			setContentView(R.layout.c_activity_clockh);

		// Must run after setContentView, because it resizes views found by id.
		layoutClockFace(this);
		initClockViews();

		findViewById(R.id.clockCenterButton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						toggleChangeMode();
					}

				});

		// Hides the forgot, privacy and alarm buttons shared with the layout; this screen only
		// uses the centre button.
		findViewById(R.id.btn_setfrgt).setVisibility(View.GONE);
		findViewById(R.id.btn_privacy).setVisibility(View.GONE);
		findViewById(R.id.btn_alarm).setVisibility(View.GONE);

		// Sensor Manager For Finding If The Phone Is Facing Up
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// Uses the first accelerometer if there is one; hasSensor guards every later register and
		// unregister call.
		List<Sensor> sensorList = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensorList.size() > 0) {
			hasSensor = true;
			accelerometer = sensorList.get(0);
		} else {
			hasSensor = false;
		}
		// Registered only when face-down lock is on; onStop unregisters under the same check.
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor)
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);

	}

	private void initClockViews() {

	}

	@Override
	protected void onPause() {
		// Stopping the refresh first means no tick queued after this point posts another one.
		super.onPause();
		stopRefresh();

		if (isEmptyString(storedPassword))
			storedPassword = "";

		// Persists alarm and lockout state so that lockouts and counters survive leaving and
		// returning to the screen.
		getSharedPreferences("alarm", Context.MODE_PRIVATE).edit()
				.putBoolean("alarmState", this.alarmState)
				.putFloat("alarmCurrentValue", this.alarmAngle)
				.putInt("passwordFailCount", this.failedPasswordCount)
				.putInt("passwordAttemptCount4Delay", this.attemptCount)
				.putLong("passwordAttemptDate4Delay", this.lockoutUntil)
				.commit();

		// Keeps the old key unless a new one was confirmed, so pausing midway never leaves the
		// passcode empty.
		if (isEmptyString(storedPassword))
			savePassword((ClockVaultApplication) getApplication(),
					originalPassword);
		else
			savePassword((ClockVaultApplication) getApplication(),
					storedPassword);

		// Leaving change mode here means the next onResume starts the entry flow from the
		// beginning.
		this.changing = false;
		blinkSeparatorSwitch(false);
	}

	@Override
	protected void onResume() {
		// Reloads everything onPause saved, then always re-enters change mode with storedPassword
		// cleared, so the next entries go through the old-time and new-code steps in
		// checkEnteredTime.
		super.onResume();

		((ClockVaultApplication) getApplication()).startPreload();
		((ClockVaultApplication) getApplication()).getSoundManager();
		// Posts the first tick with RequestUpdateTime; the request set by applyClockTouchState
		// takes effect from the tick after.
		startRefresh();

		this.alarmState = getSharedPreferences("alarm", Context.MODE_PRIVATE)
				.getBoolean("alarmState", false);
		this.alarmAngle = getSharedPreferences("alarm", Context.MODE_PRIVATE)
				.getFloat("alarmCurrentValue", 0);

		applyClockTouchState();

		// Re-sends the alarm to the service on every resume, creating or cancelling it according
		// to the loaded state.
		this.scheduleAlarm();

		// Getting the current saved password
		this.storedPassword = getSharedPreferences("passcode",
				Context.MODE_PRIVATE).getString("storedPassword", "");

		failedPasswordCount = getSharedPreferences("alarm",
				Context.MODE_PRIVATE).getInt("passwordFailCount", 0);
		this.attemptCount = getSharedPreferences("alarm", Context.MODE_PRIVATE)
				.getInt("passwordAttemptCount4Delay", 0);
		this.lockoutUntil = getSharedPreferences("alarm", Context.MODE_PRIVATE)
				.getLong("passwordAttemptDate4Delay", 0);

		ClockVaultApplication app = (ClockVaultApplication) getApplication();

		// Checking the validity of stored password
		if (isEmptyString(storedPassword)) {
			// Initial state, which is not valid
			Toast.makeText(this, R.string.clock_password_require,
					Toast.LENGTH_SHORT).show();
			// Enable Take New Password
			this.newPassword = null;
			// With nothing stored, oldTimeVerified stays false, so the first entry is still
			// compared with the saved plain hour and minute.
			this.storedPassword = null;

			enterChangeMode();
		} else if (isEmptyString(storedPassword) == false) {
			// Store Original Password To Save (If Cancelled)
			originalPassword = storedPassword;
			this.newPassword = null;
			// Cleared so checkEnteredTime takes its new-code path; the real key survives only in
			// originalPassword until a new one is confirmed.
			this.storedPassword = null;

			if (fromForgot) {
				oldTimeVerified = true;
				Toast.makeText(this, "Enter New password", Toast.LENGTH_SHORT)
						.show();
			} else {
				oldTimeVerified = false;
				// Ask For Old Password
				Toast.makeText(this, "Enter old password", Toast.LENGTH_SHORT)
						.show();
			}

			enterChangeMode();
		} else {
			// Accept the new password
			this.newPassword = storedPassword;
			blinkSeparatorSwitch(true);

			if (System.currentTimeMillis() < this.lockoutUntil)
				setHackerBlock(true);
		}

		// Read on every resume, so settings changed elsewhere apply on return.
		soundOn = app.isSoundIndicatorActive();
		faceDownLockEnabled = AppSettings.isFaceDownLockEnabled(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor)
			sensorManager.unregisterListener(sensorListener);
	}

	/**
	 * In alarm mode the dial accepts drags on the alarm hand and the second hand is hidden;
	 * otherwise touches are ignored and the live time is shown.
	 */
	private void applyClockTouchState() {
		if (this.alarmState) {
			findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);
			this.setSecondHandVisible(false);
			this.updateCenterLayer(true);
			this.pendingAlarmAngle = this.alarmAngle;
			this.setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp
					.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			this.updateCenterLayer(false);
			this.setSecondHandVisible(true);
			this.setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
		}
	}

	/**
	 * Runs at the start of every tick, so the countdown text is refreshed about every 16 ms and
	 * the block lifts by itself once time runs out.
	 */
	private void updateLockoutCountdown() {
		if (System.currentTimeMillis() < this.lockoutUntil) {
			// Rounds up: 59,500 ms left gives 59 + 1 = 60 seconds.
			int secondsLeft = (int) ((this.lockoutUntil - System
					.currentTimeMillis()) / 1000) + 1;
			TextView blockMsg = (TextView) findViewById(R.id.hackerBlock);

			// Skips setText when the number is unchanged, since it changes at most once per second
			// while this runs every frame.
			if (blockMsg.getText().toString()
					.equals(Integer.toString(secondsLeft)))
				return;

			blockMsg.setText(Integer.toString(secondsLeft));
		} else {
			((TextView) findViewById(R.id.hackerBlock)).setText("");
			setHackerBlocked(false);
		}
	}

	/**
	 * The centre button is the only control: the first tap starts editing and the next tap
	 * submits.
	 */
	private void toggleChangeMode() {
		if (this.changing)
			confirmChange();
		else
			enterChangeMode();
	}

	/**
	 * Makes the dial draggable and resets the hands to 00:00 through the zero-time step, which is
	 * the start point for every entry.
	 */
	private void enterChangeMode() {
		this.changing = true;
		findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);
		blinkSeparatorSwitch(false);
		this.updateCenterLayer(false);
		this.setSecondHandVisible(false);
		this.setPendingRequest(ClockRequest.RequestZeroTimeAnimation.ordinal());
	}

	private void updateCenterLayer(boolean alarmModeActive) {

	}

	/**
	 * Acts on passwordStatus from checkEnteredTime. Only status 1 leaves change mode for good;
	 * status 0 either resets the dial for another entry or restores the normal display.
	 */
	private void confirmChange() {
		// Only while the time is being changed
		if (this.changing) {
			checkEnteredTime();

			// New password accepted
			if (this.passwordStatus > 0) {
				// Reset the failure counters
				failedPasswordCount = 0;
				attemptCount = 0;
				lockoutUntil = 0;
				findViewById(R.id.clockBaseView).setOnTouchListener(null);
				// With changing now false, the next zero-time tick sees passwordStatus > 0 and
				// queues Finish, which closes the screen through onResetRequested.
				this.setPendingRequest(ClockRequest.RequestZeroTimeAnimation
						.ordinal());

				this.changing = false;
			} else if (this.passwordStatus == -2) {
				// 10:10 entered: reset
				setPendingRequest(ClockRequest.RESET.ordinal());
			} else if (this.passwordStatus == 0) {
				// An empty storedPassword means the new-code steps are still in progress, so the
				// dial returns to 00:00 for the next entry.
				if (isEmptyString(this.storedPassword))
					this.setPendingRequest(ClockRequest.RequestZeroTimeAnimation
							.ordinal());
				else {
					blinkSeparatorSwitch(true);

					if (this.alarmState) {
						this.updateCenterLayer(true);
						this.pendingAlarmAngle = this.alarmAngle;
						this.setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp
								.ordinal());
					} else {
						findViewById(R.id.clockBaseView).setOnTouchListener(
								null);
						this.setSecondHandVisible(true);
						this.setPendingRequest(ClockRequest.RequestUpdateTime
								.ordinal());
					}

					this.changing = false;
				}
			} else {
				// Wrong password
				handleWrongPassword();
			}
		}
	}

	/**
	 * When opened from the forgot flow, it also closes that flow's screens through their static
	 * instance fields. Sound 4 plays only when the safe sound setting is on.
	 */
	private void finishAll() {
		finish();
		if (fromForgot) {
			CForgetPasscodeActivity.instance.finish();
			CClockActivity6.instance.finish();
		}
		if (((ClockVaultApplication) getApplication()).isSoundSafeActive()) {
			playSound(4);
		}
	}

	/**
	 * Restores alarm-mode or live-time display and leaves change mode without touching the
	 * counters.
	 */
	private void cancelChange() {
		blinkSeparatorSwitch(true);

		if (this.alarmState) {
			this.updateCenterLayer(true);
			this.pendingAlarmAngle = this.alarmAngle;
			this.setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp
					.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			this.setSecondHandVisible(true);
			this.setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
		}

		this.changing = false;
	}

	/**
	 * Each wrong entry raises both counters, then either wipes data, warns and may take a photo,
	 * or starts a lockout whose length grows with attemptCount.
	 */
	private void handleWrongPassword() {

		// When It Is Blocked
		if (System.currentTimeMillis() < this.lockoutUntil) {
			Log.d("meobudebug", "shouldn't here!!!");
			setHackerBlocked(true);
			cancelChange();
		} else {
			// Wrong Assignment
			playSound(2);

			// Both counters persist in onPause, so closing and reopening the screen does not reset
			// the penalties.
			this.failedPasswordCount++;
			this.attemptCount++;

			// The wipe needs five failures plus two feature checks on the application; if either
			// check fails, the normal warning and lockout path runs instead.
			if ((this.failedPasswordCount >= 5)
					&& ((ClockVaultApplication) getApplication())
							.getSetting(FeatureKeys.KEYS[0])
					&& ((ClockVaultApplication) getApplication()).isSelfDestructionActive()) {
				this.setPendingRequest(ClockRequest.RequestZeroTimeAnimation
						.ordinal());
				new AlertDialog.Builder(this)
						.setTitle(
								R.string.clock_password_destruction_title)
						.setMessage(R.string.clock_password_destruction)
						.setNeutralButton(R.string.btn_ok1,
								new NoOpDialogListener()).create().show();
				// Delete all data
				failedPasswordCount = 0;
				// Blanks both the stored and pending keys, so onPause later saves an empty
				// passcode.
				storedPassword = "";
				this.newPassword = "";
				savePassword((ClockVaultApplication) getApplication(),
						storedPassword);
				// The wipe runs in the background while the dialog is showing.
				BaseActivity.executeTask(new SelfDestructTask());
			} else {
				// The first two wrong entries only warn. The third and later ones start a lockout.
				if (this.attemptCount < 3) {
					Toast.makeText(this, R.string.clock_password_fail,
							Toast.LENGTH_SHORT).show();

					// Lollipop and newer use FrontCameraCapture; older versions open the camera
					// here after a one-second delay.
					if (AppSettings.isBreakInPhotoEnabled(this) == true) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							FrontCameraCapture capture = new FrontCameraCapture();
							capture.takePhoto(this, this);
						} else {
							new Handler().postDelayed(
									new CameraStartRunnable(), 1000);
						}
					}
					this.setPendingRequest(ClockRequest.RequestZeroTimeAnimation
							.ordinal());
				} else {
					int seconds;

					// The third wrong entry locks for 60 s, the fourth for 120 s, the fifth for
					// 240 s, and every later one for 600 s; for example, the third sets
					// lockoutUntil to now + 60,000 ms.
					switch (this.attemptCount) {
					case 3:
						seconds = 60;
						break;
					case 4:
						seconds = 120;
						break;
					case 5:
						seconds = 240;
						break;
					default:
						seconds = 600;
					}

					// Block further attempts for a while
					this.lockoutUntil = System.currentTimeMillis()
							+ (seconds * 1000L);

					// The message format receives the lockout length in seconds.
					new AlertDialog.Builder(this)
							.setTitle(
									R.string.clock_password_hacker_protection_title)
							.setMessage(
									String.format(
											getString(R.string.clock_password_hacker_protection),
											seconds))
							.setNeutralButton(R.string.btn_ok1, null).create()
							.show();
					// Disables the centre button; updateLockoutCountdown enables it again once
					// lockoutUntil has passed.
					setHackerBlocked(true);
					cancelChange();
				}

				onPasscodeAccepted();
			}
		}

	}

	/**
	 * Only calls setHackerBlock on a real change, so the countdown loop can call this every frame
	 * without resetting the text or the button.
	 */
	private void setHackerBlocked(boolean blocked) {
		if (blocked != hackerBlocked)
			this.setHackerBlock(blocked);
	}

	/**
	 * Always applies the state. Blocking clears and shows the countdown view and disables the
	 * centre button; unblocking hides the view and enables the button.
	 */
	private void setHackerBlock(boolean blocked) {
		hackerBlocked = blocked;

		ImageView changeButton = (ImageView) findViewById(R.id.clockCenterButton);

		if (blocked) {
			TextView blockMsgView = (TextView) findViewById(R.id.hackerBlock);
			blockMsgView.setText("");
			blockMsgView.setVisibility(View.VISIBLE);
			changeButton.setEnabled(false);
		} else {
			findViewById(R.id.hackerBlock).setVisibility(View.GONE);
			changeButton.setEnabled(true);
		}
	}

	/**
	 * In change mode a drag moves whichever of the hour or minute hands was grabbed; in alarm mode
	 * it moves the alarm hand. Finger motion is measured relative to the touch-down angle and
	 * added to the hand's angle at that moment.
	 */
	class ClockTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				// Measured from the clock centre, so every angle is clockwise from twelve o'clock
				// as returned by angleOf.
				float touchPointAngle = angleOf(
						event.getX() - CChangeClockActivity.this.getCenterX(),
						event.getY() - CChangeClockActivity.this.getCenterY());

				touchStartAngle = touchPointAngle;

				if (CChangeClockActivity.this.changing) {
					float hourDegrees = ClockMath
							.hourToAngle(getTouchedTime().hourValue);
					float minuteDegrees = ClockMath
							.minuteToAngle(getTouchedTime().minuteValue);
					float hourDiff;
					float minuteDiff;

					// The + 360 term covers the wrap near twelve: hand at 5 degrees and touch at
					// 355 gives min(350, 10) = 10.
					hourDiff = Math.min(
							Math.abs(hourDegrees - touchPointAngle),
							Math.abs((hourDegrees - touchPointAngle) + 360));
					minuteDiff = Math.min(
							Math.abs(minuteDegrees - touchPointAngle),
							Math.abs((minuteDegrees - touchPointAngle) + 360));

					// The nearer hand wins. A touch more than 15 degrees from it returns false, so
					// the view gets no further events for that gesture.
					if (hourDiff < minuteDiff) {
						if (hourDiff > 15)
							return false;

						movingHour = true;
						touchStartOffset = hourDegrees;
					} else {
						if (minuteDiff > 15)
							return false;

						movingHour = false;
						touchStartOffset = minuteDegrees;

						// Grabbing the minute hand cancels any scheduled alarm.
						sendAlarmIntent(0);
					}

					getTouchedTime().isUserSet = false;
					// alarmTime becomes the live drag value shown by the moving step, while
					// touchedTime keeps the committed time until the finger lifts.
					getAlarmTime().copyFrom(getTouchedTime());
					CChangeClockActivity.this.setPendingRequest(ClockRequest.RequestCurrentTimeMoving
							.ordinal());

					return true;
				} else if (alarmState) {
					// The alarm hand's screen angle comes from its minute-scale position.
					float alarmDegrees = ClockMath
							.minuteToAngle(alarmAngle), alarmTouchDegreesDiff = Math
							.min(Math.abs(alarmDegrees - touchPointAngle), Math
									.abs((alarmDegrees - touchPointAngle) + 360));

					if (alarmTouchDegreesDiff > 15)
						return false;

					blinkSeparatorSwitch(false);

					touchStartOffset = alarmDegrees;
					pendingAlarmAngle = alarmAngle;
					setPendingRequest(ClockRequest.RequestCurrentAlarmMoving
							.ordinal());
					return true;
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float touchPointAngle = angleOf(
						event.getX() - CChangeClockActivity.this.getCenterX(),
						event.getY() - CChangeClockActivity.this.getCenterY());

				// Hand at 90 and touch-down at 100: moving the finger to 130 gives 130 - 100 + 90
				// = 120, so the hand follows the finger without jumping.
				touchPointAngle -= touchStartAngle;
				touchPointAngle += touchStartOffset;

				// Brings the sum back into 0 to 360 before converting it to hour or minute values.
				while (touchPointAngle < 0) {
					touchPointAngle += 360;
				}

				while (touchPointAngle >= 360) {
					touchPointAngle -= 360;
				}

				// Only the live value changes during a move; the committed value is written on
				// ACTION_UP.
				if (CChangeClockActivity.this.changing) {
					if (movingHour) {
						getAlarmTime().hourValue = ClockMath
								.angleToHour(touchPointAngle);
					} else {
						getAlarmTime().minuteValue = ClockMath
								.angleToMinute(touchPointAngle);
					}
				} else if (alarmState) {
					pendingAlarmAngle = ClockMath
							.angleToMinute(touchPointAngle);
				}

				return true;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				float touchPointAngle = angleOf(
						event.getX() - CChangeClockActivity.this.getCenterX(),
						event.getY() - CChangeClockActivity.this.getCenterY());

				touchPointAngle -= touchStartAngle;
				touchPointAngle += touchStartOffset;

				while (touchPointAngle < 0) {
					touchPointAngle += 360;
				}

				while (touchPointAngle >= 360) {
					touchPointAngle -= 360;
				}

				// On lift the final value is committed to touchedTime, and the touch-up step
				// rounds it and animates the hand into place.
				if (CChangeClockActivity.this.changing) {
					if (movingHour) {
						getTouchedTime().hourValue = ClockMath
								.angleToHour(touchPointAngle);
					} else {
						getTouchedTime().minuteValue = ClockMath
								.angleToMinute(touchPointAngle);
					}

					CChangeClockActivity.this.setPendingRequest(ClockRequest.RequestCurrentTimeTouchUp
							.ordinal());
				} else if (alarmState) {
					// Commits the alarm position; the touch-up step then rounds it, wraps it and
					// reschedules the alarm.
					alarmAngle = ClockMath
							.angleToMinute(touchPointAngle);
					CChangeClockActivity.this.setPendingRequest(ClockRequest.RequestCurrentAlarmTouchUp
							.ordinal());

					blinkSeparatorSwitch(true);
				}

				return true;
			}

			return false;
		}

	}

	/**
	 * Converts an offset from the centre, with screen y pointing down, into a clockwise angle from
	 * twelve o'clock. A touch exactly at the centre returns 0. Examples: (10, -10) gives 45, (10,
	 * 10) gives 135, (-10, 10) gives 225 and (-10, -10) gives 315.
	 */
	private static float angleOf(float x, float y) {
		if (x == 0) {
			if (y > 0) {
				return 180;
			} else {
				return 0;
			}
		}

		if (y == 0) {
			if (x > 0) {
				return 90;
			} else {
				return 270;
			}
		}

		if (x > 0 && y > 0) {
			return 90 + (float) Math.toDegrees(Math.atan(y / x));
		}

		if (x > 0 && y < 0) {
			return (float) Math.toDegrees(Math.atan(x / -y));
		}

		if (x < 0 && y > 0) {
			return 180 + (float) Math.toDegrees(Math.atan(-x / y));
		}

		return 270 + (float) Math.toDegrees(Math.atan(-y / -x));
	}

	/**
	 * A non-negative old angle means a committed change: the hand animates from the old position
	 * and the alarm is rescheduled. A negative one means a drag preview that only redraws or moves
	 * the hand.
	 */
	void moveAlarmTo(float alarmAngle, float oldAlarmAngle) {
		if (oldAlarmAngle >= 0) {
			animateRotation(alarmAngle, oldAlarmAngle);
			this.alarmAngle = alarmAngle;
			scheduleAlarm();
		} else {
			if (this.alarmAngle == alarmAngle) {
				refreshDrawing();
			} else {
				animateRotation(alarmAngle, -1);
				this.alarmAngle = alarmAngle;
			}
		}

		// Rounds only the local copy for the digits: 37.4 rounds to 37, which shows hour 7 and
		// minute 24.
		alarmAngle = Math.round(alarmAngle);
		getAlarmTime().isAm = true;
		getAlarmTime().hourValue = (float) Math.floor(alarmAngle / 5);
		getAlarmTime().minuteValue = (alarmAngle % 5) * 12;

		showTime(getAlarmTime());
	}

	/**
	 * Only replaces digit images that changed, which keeps the per-frame ticks cheap.
	 */
	void showDigits(int hour0, int hour1, int minute0, int minute1) {
		boolean digitChanged = false;

		if (hour0 != this.hour0Value) {
			setDigitImage((ImageView) findViewById(R.id.clockHour0), hour0);
			this.hour0Value = hour0;
			digitChanged = true;
		}

		if (hour1 != this.hour1Value) {
			setDigitImage((ImageView) findViewById(R.id.clockHour1), hour1);
			this.hour1Value = hour1;
			digitChanged = true;
		}

		if (minute0 != this.minute0Value) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute0), minute0);
			this.minute0Value = minute0;
			digitChanged = true;
		}

		if (minute1 != this.minute1Value) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute1), minute1);
			this.minute1Value = minute1;
			digitChanged = true;
		}

		// The tick sound plays only while the user drags a hand in change mode with the sound
		// indicator on, not during animations or alarm drags.
		if (digitChanged && soundOn
				&& this.changing
				&& (this.pendingRequest == ClockRequest.RequestCurrentTimeMoving
						.ordinal())) {
			playSound(1);

		}
	}

	/**
	 * The digit must be 0 to 9, since it indexes the drawable array directly.
	 */
	void setDigitImage(ImageView image, int digit) {
		image.setImageDrawable(getDigitDrawables()[digit]);
	}

	/**
	 * Turns a TimeValue into four digits on a 24-hour display: PM 3 shows 15, and an AM value that
	 * rounds to 12 shows 00. A minute that rounds to 60 shows 00, and the hour is not carried.
	 */
	void showTime(TimeValue time) {
		int hours = Math.round(time.hourValue);
		hours += time.isAm ? 0 : 12;

		if (time.isAm && (hours > 11)) {
			hours -= 12;
		}

		int minutes = Math.round(time.minuteValue);

		if (minutes > 59) {
			minutes -= 60;
		}

		showDigits(hours / 10, hours % 10, minutes / 10, minutes % 10);
	}

	/**
	 * Skips the animation when nothing would move and only schedules the next tick; otherwise it
	 * animates and records the start time as the new committed touchedTime.
	 */
	void animateTimeChange(TimeValue startTime, TimeValue finalTime) {
		if (startTime == null) {
			return;
		}

		if (finalTime == null) {
			if (getTouchedTime().sameAs(startTime)) {
				refreshDrawing();
			} else {
				animateTimeChangeSwitch(startTime, null);
				getTouchedTime().copyFrom(startTime);
			}
		} else {
			if (getTouchedTime().sameAs(startTime) && startTime.sameAs(finalTime)) {
				refreshDrawing();
			} else {
				animateTimeChangeSwitch(startTime, finalTime);
				getTouchedTime().copyFrom(startTime);
			}
		}
	}

	/**
	 * Every branch reaches blinkSeparator.
	 */
	void blinkSeparatorSwitch(boolean startBlink) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			blinkSeparator(startBlink);
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			blinkSeparatorCompat(startBlink);
		else
			blinkSeparatorLegacy(startBlink);
	}

	/**
	 * Every branch reaches animateToAngle.
	 */
	void animateRotation(float to, float baseAngle) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			animateToAngle(to, baseAngle);
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
			animateToAngleCompat(to, baseAngle);
		else
			animateToAngleHoneycomb(to, baseAngle);

	}

	/**
	 * Every branch reaches animateHands; the digits are then updated at once to the target time.
	 */
	void animateTimeChangeSwitch(TimeValue startAngle, TimeValue finalAngle) {
		if (startAngle == null) {
			return;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			animateHands(startAngle, finalAngle);
		else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1)
			animateHandsLegacy(startAngle, finalAngle);
		else
			animateHandsAlternate(startAngle, finalAngle);

		showTime(startAngle);
	}

	/**
	 * The only way the update loop continues: it posts the next tick with the current
	 * pendingRequest.
	 */
	void refreshDrawing() {
		postUpdate();
	}

	/**
	 * Fades the colon from full to none and back every 400 ms until cleared.
	 */
	void blinkSeparator(boolean startBlink) {
		if (startBlink) {
			Animation anim = new AlphaAnimation(1f, 0f);
			anim.setRepeatMode(Animation.REVERSE);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(400);

			findViewById(R.id.clockSeparator).startAnimation(anim);
		} else {
			findViewById(R.id.clockSeparator).clearAnimation();
		}
	}

	/**
	 * Rotates the second, minute and hour hands to startAngle, starting from finalAngle when that
	 * differs; the parameter names are used in reverse of their order. All angles carry the same
	 * 90-degree offset.
	 */
	void animateHands(TimeValue startAngle, TimeValue finalAngle) {
		if (startAngle == null)
			return;

		float secondDegrees = ClockMath
				.secondToAngle(startAngle.secondValue) + 90;
		float minuteDegrees = ClockMath
				.minuteToAngle(startAngle.minuteValue) + 90;
		float hourDegrees = ClockMath
				.hourToAngle(startAngle.hourValue) + 90;
		int animateDuration = 0;

		// User-set times let the minute and hour hands advance partway between marks.
		if (startAngle.isUserSet) {
			minuteDegrees = ClockMath.minuteSecondToAngle(startAngle.minuteValue,
					startAngle.secondValue) + 90;
			hourDegrees = ClockMath.hourMinuteToAngle(startAngle.hourValue,
					startAngle.minuteValue) + 90;
		}

		// Start from the previous time when there is one
		float secondFrom = secondDegrees;
		float minuteFrom = minuteDegrees;
		float hourFrom = hourDegrees;

		if ((finalAngle != null) && !finalAngle.sameAs(startAngle)) {
			// Each unit is 6 degrees and each hour 30. For 3:30 user-set, the hour start is 90 +
			// 90 + 15 = 195 degrees.
			secondFrom = (finalAngle.secondValue * 6) + 90;
			minuteFrom = (finalAngle.minuteValue * 6) + 90;
			hourFrom = ((finalAngle.hourValue * 5) * 6) + 90;

			if (finalAngle.isUserSet) {
				minuteFrom += (finalAngle.secondValue / 60f) * 6f;
				hourFrom += (finalAngle.minuteValue / 60f) * 5f * 6f;
			}

			// A real change animates over 300 ms; otherwise the duration stays 0 and the hands
			// jump.
			animateDuration = 300;
		}

		Animation primaryAnimation = createRotation(secondFrom,
				secondDegrees, this.getCenterX(), this.getCenterY(),
				animateDuration);
		Animation secondaryAnimation = createRotation(minuteFrom,
				minuteDegrees, this.getCenterX(), this.getCenterY(),
				animateDuration);
		Animation tertiaryAnimation = createRotation(hourFrom,
				hourDegrees, this.getCenterX(), this.getCenterY(),
				animateDuration);

		// Only the hour animation has the listener, so each frame ends in exactly one
		// refreshDrawing.
		tertiaryAnimation.setAnimationListener(animationEndListener);

		View second = findViewById(R.id.clockSecondView);

		// A GONE second hand is not animated; an INVISIBLE one still is.
		if (second.getVisibility() != View.GONE) {
			second.startAnimation(primaryAnimation);
		}

		findViewById(R.id.clockMinuteView).startAnimation(secondaryAnimation);
		findViewById(R.id.clockHourView).startAnimation(tertiaryAnimation);
	}

	/**
	 * True makes the view INVISIBLE and keeps its space; false stops its animation and makes it
	 * GONE.
	 */
	private void hideView(boolean visible, View view) {
		if (visible) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * Moves the hour-hand view to the alarm position; a negative from means no old position, so
	 * the move is instant.
	 */
	private void animateToAngle(float to, float from) {
		float toValue = ClockMath.minuteToAngle(to) + 90f;
		float fromValue = toValue;
		int duration = 0;

		if (from >= 0) {
			fromValue = ClockMath.minuteToAngle(from) + 90f;
			duration = 300;
		}

		Animation animate = createRotation(fromValue, toValue, this.getCenterX(),
				this.getCenterY(), duration);
		animate.setAnimationListener(animationEndListener);
		findViewById(R.id.clockHourView).startAnimation(animate);
	}

	void blinkSeparatorCompat(boolean startBlink) {
		this.blinkSeparator(startBlink);
	}

	void blinkSeparatorLegacy(boolean startBlink) {
		this.blinkSeparator(startBlink);
	}

	void animateHandsLegacy(TimeValue startAngle, TimeValue finalAngle) {
		this.animateHands(startAngle, finalAngle);
	}

	void animateHandsAlternate(TimeValue startAngle, TimeValue finalAngle) {
		this.animateHands(startAngle, finalAngle);
	}

	private void animateToAngleHoneycomb(float to, float from) {
		this.animateToAngle(to, from);
	}

	private void animateToAngleCompat(float to, float from) {
		this.animateToAngle(to, from);
	}

	/**
	 * Passes the flag to hideView unchanged.
	 */
	private void setSecondHandVisible(boolean isVisible) {
		updateViewVisibility(isVisible, findViewById(R.id.clockSecondView));
	}

	private void hideViewCompat(boolean visible, View view) {
		this.hideView(visible, view);
	}

	private void hideViewLegacy(boolean visible, View view) {
		this.hideView(visible, view);
	}

	/**
	 * Turns the entry into passwordStatus in stages: a lockout refuses it outright; otherwise the
	 * old time is checked first, then the new code is entered once and repeated, and only a
	 * matching repeat is stored. Stages that only move the flow forward can leave passwordStatus
	 * as it was.
	 */
	protected void checkEnteredTime() {

		// While locked out the dial is not read at all.
		if (System.currentTimeMillis() < this.lockoutUntil)
			this.passwordStatus = -1;
		else {

			newHour = (int) getTouchedTime().hourValue;
			newMinute = (int) getTouchedTime().minuteValue;

			String hourKey = buildTimeKey((int) getTouchedTime().hourValue,
					(int) getTouchedTime().minuteValue);

			String defaultTimeKey = buildTimeKey(defaultHour, defaultMinute);

			// The old time is compared as plain hour and minute from the default preferences, not
			// as a hashed key.
			if (!oldTimeVerified) {
				// Verify old time
				if ((int) (getTouchedTime().hourValue) == prefs
						.getInt("hour", 0)
						&& (int) (getTouchedTime().minuteValue) == prefs
								.getInt("minute", 0)) {

					oldTimeVerified = true;

					// Ask For New Password
					Toast.makeText(this, "Enter New Password",
							Toast.LENGTH_LONG).show();

				} else {
					Toast.makeText(this, "Enter correct old time",
							Toast.LENGTH_LONG).show();

					oldTimeVerified = false;

				}
			} else if (oldTimeVerified && isEmptyString(this.newPassword)) {
				// 10:10 is not accepted as a password
				if ((newHour == 10) && (newMinute == 10)) {
					Toast.makeText(getApplicationContext(),
							"Do not set 10:10", Toast.LENGTH_LONG).show();

				} else { // Ask for repetition
					Toast.makeText(this, R.string.clock_password_repeat,
							Toast.LENGTH_SHORT).show();

					// Holds the first entry's key; the next entry must give the same key.
					this.newPassword = hourKey;
					passwordStatus = 0;
				}
			} else if (isEmptyString(storedPassword)) {
				// Matching repeat: the key becomes the stored passcode and the plain time is saved
				// for the next old-time check.
				if (hourKey.equals(this.newPassword)) {
					Toast.makeText(this, "Time has been reset",
							Toast.LENGTH_SHORT).show();
					this.storedPassword = hourKey;

					passwordStatus = 1;
					((ClockVaultApplication) getApplication()).setPending(
							newHour, newMinute, storedPassword);
					prefsEditor.putInt("hour", newHour);
					prefsEditor.putInt("minute", newMinute);

					prefsEditor.commit();

				} else {
					// A mismatch discards the first entry, so both entries must be given again.
					this.newPassword = null;
					Toast.makeText(this, R.string.clock_password_retry,
							Toast.LENGTH_SHORT).show();
					passwordStatus = 0;
				}
			} else if (hourKey.equals(storedPassword)) {
				// Status 1 also passes the time and key to the application through setPending.
				passwordStatus = 1;
				((ClockVaultApplication) getApplication()).setPending(newHour,
						newMinute, storedPassword);
			} else if ((newHour == 10) && (newMinute == 10))
				passwordStatus = -2;
			else
				passwordStatus = -1;
		}
	}

	/**
	 * True for null or an empty string.
	 */
	private static boolean isEmptyString(String string) {
		return (string == null) || (string.isEmpty()) || (string.length() <= 0);
	}

	/**
	 * Closes the dialog and does nothing else.
	 */
	class NoOpDialogListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Request codes for the update loop, stored as ordinals in pendingRequest and mapped to steps
	 * by RequestActionMap.
	 */
	static enum ClockRequest {
		Nothing, RequestUpdateTime, RequestZeroTimeAnimation, RequestCurrentTimeMoving, RequestCurrentTimeTouchUp, RequestCurrentAlarmMoving, RequestCurrentAlarmTouchUp, Finish, RESET
	}

	/**
	 * The single tick handler: it reads the request captured at post time and runs one step. Every
	 * step except Finish and RESET ends in a redraw or an animation that posts the next tick.
	 */
	class ClockActionRunnable implements Runnable {

		int requestOrdinal;

		public void setRequestOrdinal(int requestOrdinal) {
			this.requestOrdinal = requestOrdinal;
		}

		@Override
		public void run() {
			// Runs on every tick, whatever the request.
			updateLockoutCountdown();

			// Turns the ordinal into a step number; Nothing maps to 0 and falls to default.
			switch (RequestActionMap.requestToStep[ClockRequest.values()[this.requestOrdinal]
					.ordinal()]) {
			case 1:
				// Shows the live time; user-set keeps the minute and hour hands moving between
				// marks.
				getCurrentTime().setFromCalendar(Calendar.getInstance(), true);
				animateTimeChange(getCurrentTime(), null);
				break;
			case 2:
				// Once confirmChange has left change mode, a positive or -2 status is turned into
				// Finish or RESET, and the status is reset to -1 so this happens only once.
				if ((changing == false)
						&& (passwordStatus > 0)) {
					passwordStatus = -1;
					setPendingRequest(ClockRequest.Finish.ordinal());
				}

				if ((changing == false)
						&& (passwordStatus == -2)) {
					passwordStatus = -1;
					setPendingRequest(ClockRequest.RESET.ordinal());
				}

				// Animates from the committed time back to 00:00 and makes 00:00 the new committed
				// time.
				animateTimeChange(getZeroTime(), getTouchedTime());
				break;
			case 3:
				animateTimeChange(getAlarmTime(), null);
				break;
			case 4:
				TimeValue rounded = getAlarmTime();

				// Rounds the dragged time to whole units and wraps 12 to 0 and 60 to 0 before
				// committing it.
				rounded.hourValue = Math.round(rounded.hourValue);
				if (rounded.hourValue > 11) {
					rounded.hourValue -= 12;
				}

				rounded.minuteValue = Math.round(rounded.minuteValue);
				if (rounded.minuteValue > 59) {
					rounded.minuteValue -= 60;
				}

				animateTimeChange(rounded, getTouchedTime());
				setPendingRequest(ClockRequest.RequestCurrentTimeMoving
						.ordinal());
				// Copying back after the animation makes the live and committed times equal, so
				// the next moving ticks just redraw.
				getAlarmTime().copyFrom(getTouchedTime());
				break;

			case 5:
				moveAlarmTo(pendingAlarmAngle, -1f);
				break;

			case 6:
				// 59.6 rounds to 60 and wraps to 0, which shows 00:00.
				int value = Math.round(pendingAlarmAngle);

				if (value > 59) {
					value -= 60;
				}

				moveAlarmTo(value, alarmAngle);
				setPendingRequest(ClockRequest.RequestUpdateTime.ordinal());
				break;
			case 7:
				// Finish closes the screen through onResetRequested.
				onResetRequested();

			default:
			}
		}

	}

	/**
	 * Maps ClockRequest ordinals to the step numbers used by ClockActionRunnable. Finish maps to 7
	 * and RESET to 8.
	 */
	static class RequestActionMap {
		static final int[] requestToStep = new int[ClockRequest.values().length];

		static {
			try {
				requestToStep[ClockRequest.RequestUpdateTime.ordinal()] = 1;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RequestZeroTimeAnimation.ordinal()] = 2;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RequestCurrentTimeMoving.ordinal()] = 3;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RequestCurrentTimeTouchUp.ordinal()] = 4;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RequestCurrentAlarmMoving.ordinal()] = 5;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RequestCurrentAlarmTouchUp.ordinal()] = 6;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.Finish.ordinal()] = 7;
			} catch (NoSuchFieldError ignored) {
			}
			try {
				requestToStep[ClockRequest.RESET.ordinal()] = 8;
			} catch (NoSuchFieldError ignored) {
			}
		}
	}

	/**
	 * A clock reading in float units, so hands can sit between marks during drags.
	 */
	static class TimeValue {
		public boolean isAm;
		public boolean isUserSet;
		public float hourValue;
		public float minuteValue;
		public float secondValue;

		void copyFrom(TimeValue newTime) {
			this.hourValue = newTime.hourValue;
			this.minuteValue = newTime.minuteValue;
			this.secondValue = newTime.secondValue;
			this.isAm = newTime.isAm;
			this.isUserSet = newTime.isUserSet;
		}

		void setFromCalendar(Calendar calendar, boolean userSet) {
			// Calendar.HOUR is 0 to 11, and AM_PM supplies the half of the day.
			this.hourValue = calendar.get(Calendar.HOUR);
			this.minuteValue = calendar.get(Calendar.MINUTE);
			this.secondValue = calendar.get(Calendar.SECOND);
			this.isAm = calendar.get(Calendar.AM_PM) == Calendar.AM;
			this.isUserSet = userSet;
		}

		/**
		 * Compares all five fields exactly, including isUserSet, so the same time with a different
		 * flag still counts as a change.
		 */
		boolean sameAs(TimeValue other) {
			return (this.hourValue == other.hourValue)
					&& (this.minuteValue == other.minuteValue)
					&& (this.secondValue == other.secondValue)
					&& (this.isAm == other.isAm)
					&& (this.isUserSet == other.isUserSet);
		}
	}

	private void setPendingRequest(int request) {
		this.pendingRequest = request;
	}

	/**
	 * Does nothing once stopRefresh has run, which is how the loop ends after onPause.
	 */
	private void postUpdate() {
		if (this.running) {
			// The request is captured now, so a later setPendingRequest only affects the tick
			// after this one.
			this.updateRunnable.setRequestOrdinal(this.pendingRequest);
			findViewById(R.id.clockBaseView).postDelayed(this.updateRunnable, 16); // a tick a frame, as on the clock screen
		}
	}

	private void stopRefresh() {
		this.running = false;
	}

	/**
	 * Resets the request to the live time before posting the first tick.
	 */
	private void startRefresh() {
		this.running = true;// Ensure is enabled
		this.pendingRequest = ClockRequest.RequestUpdateTime.ordinal();
		postUpdate();
	}

	/**
	 * Loaded once per activity and reused by every showDigits call.
	 */
	Drawable[] getDigitDrawables() {
		if (digitDrawables == null) {
			digitDrawables = new Drawable[digitDrawableIds.length];

			for (int i = 0; i < digitDrawableIds.length; i++) {
				digitDrawables[i] = getResources().getDrawable(
						digitDrawableIds[i]);
			}
		}

		return digitDrawables;
	}

	/**
	 * A shared 00:00:00 AM user-set value; the shown callers only read it.
	 */
	TimeValue getZeroTime() {
		if (zeroTime == null) {
			zeroTime = new TimeValue();
			zeroTime.hourValue = 0;
			zeroTime.minuteValue = 0;
			zeroTime.secondValue = 0;
			zeroTime.isAm = true;
			zeroTime.isUserSet = true;
		}

		return zeroTime;
	}

	protected void onPasscodeAccepted() {

	}

	/**
	 * Finish requests from the update loop end here.
	 */
	protected void onResetRequested() {

		finishAll();

	}

	@Override
	public void onTreeMapReceived(TreeMap map) {

	}

	class AnimationEndListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation arg) {
			// Ending a hand animation posts the next tick; this is what keeps the loop running.
			refreshDrawing();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * Opens the four data sources, each in its own try so one failure does not stop the rest,
	 * passes them to cleanAllData, then closes them. A source that failed to open stays null and
	 * its close error is caught.
	 */
	class SelfDestructTask extends AsyncTask<Void, Void, Integer> {

		protected Integer wipeInBackground(Void... params) {

			TimeLockContentsDataSource contentsSource = null;
			TimeLockDataSource timeLockSource = null;
			TimeLockFilesDataSource filesSource = null;
			TimeLockVoicesDataSource voicesSource = null;

			try {
				contentsSource = new TimeLockContentsDataSource(getApplicationContext());
				contentsSource.open();
			} catch (Exception e) {

			}

			try {
				timeLockSource = new TimeLockDataSource(getApplicationContext());
				timeLockSource.open();
			} catch (Exception e) {

			}

			try {
				filesSource = new TimeLockFilesDataSource(getApplicationContext());
				filesSource.open();
			} catch (Exception e) {

			}

			try {
				voicesSource = new TimeLockVoicesDataSource(getApplicationContext());
				voicesSource.open();
			} catch (Exception e) {

			}

			// Any failure while cleaning is swallowed; the task returns 0 either way.
			try {
				((ClockVaultApplication) getApplication()).cleanAllData(contentsSource,
						timeLockSource, filesSource, voicesSource);
			} catch (Exception e) {

			}

			try {
				contentsSource.close();
			} catch (Exception e) {

			}

			try {
				timeLockSource.close();
			} catch (Exception e) {

			}

			try {
				filesSource.close();
			} catch (Exception e) {

			}

			try {
				voicesSource.close();
			} catch (Exception e) {

			}

			return 0;
		}

		protected void onWiped(Integer result) {
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return wipeInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onWiped(result);
		}

	}

	/**
	 * Uses the z axis of the accelerometer to send the user back to the clock screen when the
	 * phone is laid face down.
	 */
	class AccelerometerListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			/**
			 * The z value is positive while the phone faces up; once it has
			 * faced up, turning it face down (z <= -8) returns to the clock
			 * screen
			 */
			float zaxis = event.values[2];
			Log.i("z_value", zaxis + "");

			// Facing up arms the trigger, and z at or below -8 fires it once; values between -8
			// and 0 change nothing.
			if (zaxis >= 0f)
				armed = true;
			else if ((zaxis <= -8.0f) && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && armed) {
				armed = false;
				// Clearing the task leaves only the clock screen; this screen also finishes
				// itself.
				Intent clockIntent = new Intent(getApplicationContext(),
						CClockActivity6.class);
				clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(clockIntent);
				finish();
			}
		}

	}

	class CameraStartRunnable implements Runnable {
		@Override
		public void run() {

			takeBreakinPhoto();
		}
	}

	/**
	 * Releases any earlier camera, opens the front camera with an offscreen SurfaceTexture as
	 * preview target and starts the preview before takePicture. Without a front camera nothing is
	 * taken, and any exception only shows a toast.
	 */
	private void takeBreakinPhoto() {
		try {

			SurfaceTexture surfaceTexture = new SurfaceTexture(0);

			if (camera != null) {
				camera.release();
				camera = null;

			}

			if (findFrontCameraId() >= 0) {
				camera = Camera.open(findFrontCameraId());

				try {
					camera.setPreviewTexture(surfaceTexture);
				} catch (IOException e) {
					e.printStackTrace();
				}

				camera.startPreview();
				camera.takePicture(null, null,
						new ClockBreakInCallback(this));
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Something Wrong!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns the index of the first front-facing camera, or -1 if there is none.
	 */
	private int findFrontCameraId() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Copies the image into the breakin folder under the app's files directory, deletes the file
	 * at path, and raises the stored break-in count by one.
	 */
	@Override
	public void saveBreakinPhoto(String path, byte[] data) {
		try {
			String filesFolderPath = getFilesDir().getAbsolutePath()
					+ File.separator
					+ getResources().getString(R.string.folder)
					+ File.separator + "breakin" + File.separator;

			// The name uses the time down to the second, so two captures in the same second write
			// the same file.
			FileOutputStream out = new FileOutputStream(filesFolderPath
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
							Locale.getDefault()).format(Calendar.getInstance()
							.getTime()) + "_breakin.jpg");
			out.write(data);
			out.close();
			new File(path).delete();
			int currentCount = AppSettings.getBreakInCount(this);
			int incrementedCount = currentCount + 1;
			AppSettings.setBreakInCount(this, incrementedCount);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
