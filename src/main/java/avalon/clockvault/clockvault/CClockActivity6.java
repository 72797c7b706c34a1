/*
 * A lock screen drawn as an analog clock with digital digits: the user drags the hour and minute
 * hands to a secret time, and the center button switches between showing the time and setting the
 * hands. ClockTicker, posted about every 16 ms while timeUpdating, runs the action stored in
 * state, so touch handlers and checks steer the clock only through setState. checkEnteredTime
 * hashes the set time with randomDigest and compares it with the stored value; finishSettingTime
 * then opens the home screen, starts a reset, or counts a failure with lockouts, photos and an
 * optional wipe. Counters and alarm survive onPause and onResume.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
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
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.lib.deskclock.DeskClock;
import avalon.projectstar.clock.android.alarm.AlarmService;
import avalon.projectstar.clock.android.common.ClockMath;
import avalon.projectstar.clock.android.common.FeatureKeys;
import avalon.projectstar.clock.android.data.TimeLockVoicesDataSource;
import avalon.projectstar.clock.android.data.TimeLockContentsDataSource;
import avalon.projectstar.clock.android.data.TimeLockDataSource;
import avalon.projectstar.clock.android.data.TimeLockFilesDataSource;
import velvonor.applock.AppLockUtils;
import com.github.ajalt.reprint.core.AuthenticationFailureReason;
import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Random;

@SuppressLint("NewApi")
public class CClockActivity6 extends BaseActivity {
	// layout
	private final Animation.AnimationListener animationListener = new HandAnimationListener();
	/**
	 * Cached rotation pivot; a value of 0 or less means not yet measured, see getCenterX.
	 */
	private float centerX = -1.0F;
	private float centerY = -1.0F;
	private final View.OnTouchListener touchListener = new ClockTouchListener();
	private final ClockTicker clockTicker = new ClockTicker();
	/**
	 * Only while true does postClockUpdate schedule the ticker; onPause clears it.
	 */
	protected boolean timeUpdating;

	// The current state of the activity.
	protected int state;

	// Alarm state.
	boolean alarmEnabled;
	/**
	 * Alarm position in minute-dial units 0 to 59, not degrees; setAlarmAngle shows it as hour
	 * floor(angle / 5) and minute (angle % 5) × 12, e.g. 37 gives 7:24.
	 */
	private float alarmAngle;
	/**
	 * Alarm position while it is dragged; the ticker shows it without scheduling the alarm until
	 * touch up.
	 */
	private float pendingAlarmAngle;
	ClockTime alarmTime;

	// Time setting state
	protected boolean settingTime = false;
	boolean hackerBlocked = false;
	/**
	 * Time the digits and hands follow while a hand is being dragged.
	 */
	private ClockTime displayTime;
	/**
	 * Refreshed from the system clock on each RequestUpdateTime tick.
	 */
	private ClockTime calendarTime;
	/**
	 * The time moveToTime last animated to. It also holds the hands' set position, so
	 * checkEnteredTime reads the entry from it.
	 */
	private ClockTime targetTime;

	private Camera camera;
	int placeholderHour = 10;
	int placeholderMinute = 10;

	// Cached resources
	Drawable[] digitDrawableCache;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	// For touching of the clock hands
	float touchStartAngle;
	/**
	 * Angle of the grabbed hand at ACTION_DOWN; moves add the finger's turn since then to it, so
	 * the hand keeps its offset from the finger.
	 */
	float touchOffsetAngle;
	boolean movingHour;

	boolean fingerprintEnabled = false;

	static final int[] digitImageIds = { R.drawable.num_0, R.drawable.num_1, R.drawable.num_2, R.drawable.num_3,
			R.drawable.num_4, R.drawable.num_5, R.drawable.num_6, R.drawable.num_7, R.drawable.num_8, R.drawable.num_9, };

	/**
	 * Result of checkEnteredTime: 1 accepted, 0 an entry while a new passcode is being set, -1
	 * wrong or locked out, -2 the 10:10 reset request. The ticker sets 1 and -2 back to -1 once it
	 * acts on them.
	 */
	int passwordStatus;
	private String storedPassword;
	private String pendingPassword;
	/**
	 * Whole hour and minute of the last checked entry; openHome sends them as extras.
	 */
	int unlockHour;
	int unlockMinute;

	/**
	 * Set when this screen hands off to the home, reset or launcher screen; the fingerprint
	 * callbacks open the home screen and take photos only while it is false.
	 */
	public static boolean skipHome = false;
	public static CClockActivity6 instance;
	public static boolean isActive;

	// sounds
	int soundId;
	/**
	 * Stream of the sound now playing, so the next sound and onDestroy can stop it.
	 */
	int streamId;
	SoundPool soundPool;
	float volume;
	/**
	 * Digits now on screen; -1 forces all four to be drawn by the first updateDigits.
	 */
	private int lastHour0 = -1;
	private int lastHour1 = -1;
	private int lastMinute0 = -1;
	private int lastMinute1 = -1;

	// Wrong passcode counters and the lockout end time.
	private int failedPasswordCount;
	/**
	 * Failures that drive the lockout length; failedPasswordCount drives the wipe. Both are
	 * cleared on success and saved in onPause.
	 */
	private int attemptCount;
	/**
	 * Wall-clock milliseconds until which entries are refused; 0 means no lockout.
	 */
	private long lockoutUntil;
	/**
	 * Copied from app.isSoundIndicatorActive in onResume; gates the click sound of changing
	 * digits.
	 */
	private boolean soundOn = false;

	/**
	 * Runs the wipe off the main thread: it opens the four data sources, passes them to
	 * cleanAllData and closes them. Each step has its own try, so a source that fails to open or
	 * close does not stop the others; one that failed to construct stays null and is passed on as
	 * null. It always yields 0.
	 */
	class SelfDestructTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... voids) {
			return wipeInBackground(voids);
		}

		@Override
		protected void onPostExecute(Integer result) {
			onWiped(result);
		}

		protected Integer wipeInBackground(Void... voids) {
			TimeLockContentsDataSource contentsSource = null;
			TimeLockDataSource timeLockSource = null;
			TimeLockFilesDataSource filesSource = null;
			TimeLockVoicesDataSource voicesSource = null;

			try {
				contentsSource = new TimeLockContentsDataSource(getApplicationContext());
				contentsSource.open();
			}
			catch (Exception ignored) {
			}

			try {
				timeLockSource = new TimeLockDataSource(getApplicationContext());
				timeLockSource.open();
			}
			catch (Exception ignored) {
			}

			try {
				filesSource = new TimeLockFilesDataSource(getApplicationContext());
				filesSource.open();
			}
			catch (Exception ignored) {
			}

			try {
				voicesSource = new TimeLockVoicesDataSource(getApplicationContext());
				voicesSource.open();
			}
			catch (Exception ignored) {
			}

			try {
				((ClockVaultApplication) getApplication()).cleanAllData(contentsSource, timeLockSource, filesSource, voicesSource);
			}
			catch (Exception ignored) {
			}

			try {
				contentsSource.close();
			}
			catch (Exception ignored) {
			}

			try {
				timeLockSource.close();
			}
			catch (Exception ignored) {
			}

			try {
				filesSource.close();
			}
			catch (Exception ignored) {
			}

			try {
				voicesSource.close();
			}
			catch (Exception ignored) {
			}
			return 0;
		}

		/**
		 * Empty hook; runs on the main thread after the wipe.
		 */
		protected void onWiped(Integer result) {
		}
	}

	/**
	 * Actions the ticker can run. state stores their ordinal and ClockTicker maps it back with
	 * values(), so the order of the constants is the stored encoding.
	 */
	enum ClockEvent {
		Nothing, RequestUpdateTime, RequestZeroTimeAnimation, RequestCurrentTimeMoving, RequestCurrentTimeTouchUp, RequestCurrentAlarmMoving, RequestCurrentAlarmTouchUp, Finish,
		RESET;

	}

	/**
	 * One instance is reposted over and over; action is copied from state when it is posted, not
	 * when it runs.
	 */
	class ClockTicker implements Runnable {
		int action;

		public void setAction(int actionSet) {
			this.action = actionSet;
		}

		/**
		 * Every action ends in moveToTime or setAlarmAngle, which either call refreshClock
		 * directly or start a hand animation whose end calls it, and that keeps the loop going.
		 * Finish, RESET and Nothing repost nothing, so the loop stops there.
		 */
		@Override
		public void run() {

			// Refresh the lockout countdown.
			updateLockoutCountdown();

			switch (ClockEvent.values()[this.action]) {
				case RequestUpdateTime:
					// Marked live, so the hands also show the share of the passing minute and
					// second.
					getCalendarTime().setFromCalendar(Calendar.getInstance(), true);
					moveToTime(getCalendarTime(), null);
					break;
				case RequestZeroTimeAnimation:
					// After an accepted entry (status above 0) the next zero-time tick switches to
					// Finish, and -2 switches to RESET; status goes back to -1 first so each fires
					// once. Both need settingTime to be false.
					if (!settingTime && passwordStatus > 0) {
						passwordStatus = -1;
						setState(ClockEvent.Finish.ordinal());
					}
					if (!settingTime && passwordStatus == -2) {
						passwordStatus = -1;
						setState(ClockEvent.RESET.ordinal());
					}
					// Animates from the current target to the alarm time, 0:00 by default, so
					// entering setting mode spins the hands to twelve.
					moveToTime(getAlarmTime(), getTargetTime());
					break;
				case RequestCurrentTimeMoving:
					moveToTime(getDisplayTime(), null);
					break;
				case RequestCurrentTimeTouchUp:
					ClockTime moveTo = getDisplayTime();
					// Snaps the released hands to whole units and wraps, e.g. hour 11.6 rounds to
					// 12 and becomes 0, minute 59.7 rounds to 60 and becomes 0. moveTo is
					// displayTime itself, not a copy.
					moveTo.hour = Math.round(moveTo.hour);
					if (moveTo.hour > 11) {
						moveTo.hour -= 12;
					}
					moveTo.minute = Math.round(moveTo.minute);
					if (moveTo.minute > 59) {
						moveTo.minute -= 60;
					}
					moveToTime(moveTo, getTargetTime());
					// Afterwards the ticker follows displayTime again, which now equals the
					// snapped target.
					setState(ClockEvent.RequestCurrentTimeMoving.ordinal());
					getDisplayTime().copyFrom(getTargetTime());
					break;
				case RequestCurrentAlarmMoving:
					setAlarmAngle(pendingAlarmAngle, -1.0F);
					break;
				case RequestCurrentAlarmTouchUp:
					// Snaps the dropped alarm to a whole step; 59.6 rounds to 60 and wraps to 0.
					// Passing the old angle makes setAlarmAngle animate and schedule the alarm.
					int moveToInt = Math.round(pendingAlarmAngle);
					if (moveToInt > 59) {
						moveToInt -= 60;
					}
					setAlarmAngle(moveToInt, alarmAngle);
					setState(ClockEvent.RequestUpdateTime.ordinal());
					break;
				case Finish:
					onPasscodeAccepted();
					break;
				case RESET:
					forgetPasscode();
					break;
				default:
					break;
			}
		}
	}

	private void setState(int newState) {
		this.state = newState;
	}

	// --------------------------
	// OS version bound handlers.
	private void setSecondHandVisible(boolean visible) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			applyViewVisibility(visible, findViewById(R.id.clockSecondView));
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			fadeView(visible, findViewById(R.id.clockSecondView));
		} else {
			animateView(visible, findViewById(R.id.clockSecondView));
		}
	}

	/**
	 * Has no body, so calls leave the hour hand as it is.
	 */
	private void setHourHandVisible(boolean visible) {
	}

	void setSeparatorBlink(boolean visible) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			blinkSeparator(visible);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			blinkSeparatorCompat(visible);
		} else {
			blinkSeparatorModern(visible);
		}
	}

	/**
	 * Angles are minute-dial units, not degrees; every branch ends in animateHandToAngle.
	 */
	void animateHandByVersion(float endAngle, float startAngle) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			animateHandToAngle(endAngle, startAngle);
		} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
			animateHand(endAngle, startAngle);
		} else {
			animateAlarmHand(endAngle, startAngle);
		}
	}

	/**
	 * A null end time does nothing. Otherwise every branch ends in animateTimeLegacy, and the
	 * digits change at once, before the hands finish turning.
	 */
	void animateTimeChange(ClockTime endTime, ClockTime startTime) {
		if (endTime != null) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				animateTimeLegacy(endTime, startTime);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
				animateTimeCompat(endTime, startTime);
			} else {
				animateTimeModern(endTime, startTime);
			}
			showTime(endTime);
		}
	}

	/**
	 * Schedules the next tick; the loop depends on this being reached after each action.
	 */
	void refreshClock() {
		postClockUpdate();
	}

	/**
	 * An enabled alarm is scheduled at its next occurrence; otherwise 0 makes startAlarmService
	 * send CANCEL.
	 */
	private void refreshAlarm() {
		if (alarmEnabled) {
			long alarmTimeInt = computeAlarmTime((int) alarmAngle);
			startAlarmService(alarmTimeInt);
		} else {
			startAlarmService(0L);
		}
	}

	// ------------------------------
	// Clock spin / rotate animations

	// The rotation from the start angle to the end angle happens over this number
	// of milliseconds.
	private static final int DURATION_ROTATION_MILLIS = 300;

	private static final int DURATION_WAKE_ANIM_MILLIS = 300;

	/**
	 * Converts minute-dial values to degrees with ClockMath and adds the same 90° offset every
	 * hand rotation here uses. A negative start means no animation: start becomes the end and the
	 * duration stays 0.
	 */
	private void animateHandToAngle(float endAngle, float startAngle) {
		endAngle = ClockMath.minuteToAngle(endAngle);
		endAngle += 90.0F;

		int duration = 0;
		if (startAngle >= 0.0F) {
			startAngle = ClockMath.minuteToAngle(startAngle);
			startAngle += 90.0F;
			duration = DURATION_WAKE_ANIM_MILLIS;
		} else {
			startAngle = endAngle;
		}

		Animation rotate = createRotation(startAngle, endAngle, getCenterX(), getCenterY(), duration);
		rotate.setAnimationListener(animationListener);
		findViewById(R.id.clockHourView).startAnimation(rotate);
	}

	/**
	 * Showing empties the countdown text until the next tick fills in seconds and disables the
	 * center button, so no entry can start; hiding enables it again.
	 */
	private void showHackerBlock(boolean visible) {
		hackerBlocked = visible;
		final ImageView button = (ImageView) findViewById(R.id.clockCenterButton);
		if (visible) {
			TextView hacker = (TextView) findViewById(R.id.hackerBlock);
			hacker.setText("");
			hacker.setVisibility(View.VISIBLE);
			button.setEnabled(false);
		} else {
			findViewById(R.id.hackerBlock).setVisibility(View.GONE);
			button.setEnabled(true);
		}
	}

	/**
	 * Acts only on a change, so the per-tick call does not empty the countdown text every 16 ms.
	 */
	private void setHackerBlock(boolean visible) {
		if (visible != hackerBlocked) {
			showHackerBlock(visible);
		}
	}

	/**
	 * Hand positions as floats so dragged hands can sit between marks. hour runs 0 to 11 with isAm
	 * for the half day, and isLive makes animateTimeLegacy add the minute and second fractions.
	 */
	static class ClockTime {
		public float hour;
		public float minute;
		public float second;
		public boolean isAm;
		public boolean isLive;

		void setFromCalendar(Calendar cal, boolean live) {
			// Calendar.HOUR is already 0 to 11.
			this.hour = cal.get(Calendar.HOUR);
			this.minute = cal.get(Calendar.MINUTE);
			this.second = cal.get(Calendar.SECOND);
			this.isAm = cal.get(Calendar.AM_PM) == Calendar.AM;
			this.isLive = live;
		}

		void copyFrom(ClockTime other) {
			this.hour = other.hour;
			this.minute = other.minute;
			this.second = other.second;
			this.isAm = other.isAm;
			this.isLive = other.isLive;
		}

		/**
		 * Exact float comparison; moveToTime uses it to skip animations that would not move
		 * anything.
		 */
		boolean sameAs(ClockTime other) {
			return this.hour == other.hour && this.minute == other.minute && this.second == other.second
					&& this.isAm == other.isAm && this.isLive == other.isLive;
		}
	}

	/**
	 * These getters create their object on first use and return the same one afterwards, so
	 * callers that change it change the shared state.
	 */
	private ClockTime getDisplayTime() {

		if (displayTime == null) {
			displayTime = new ClockTime();
		}
		return displayTime;
	}

	private ClockTime getCalendarTime() {

		if (calendarTime == null) {
			calendarTime = new ClockTime();
		}
		return calendarTime;
	}

	private ClockTime getTargetTime() {

		if (targetTime == null) {
			targetTime = new ClockTime();
		}
		return targetTime;
	}

	/**
	 * Defaults to 0:00:00 AM, live; this is the zero position the hands spin to when setting
	 * starts.
	 */
	ClockTime getAlarmTime() {
		if (alarmTime == null) {
			alarmTime = new ClockTime();
			alarmTime.hour = 0.0F;
			alarmTime.minute = 0.0F;
			alarmTime.second = 0.0F;
			alarmTime.isAm = true;
			alarmTime.isLive = true;
		}
		return alarmTime;
	}

	private void initViews() {
	}

	/**
	 * Index of the first front-facing camera, or -1 when there is none.
	 */
	private int findFrontCameraId() {
		int cameraCount = Camera.getNumberOfCameras();
		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			Camera.getCameraInfo(camIdx, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				return camIdx;
			}
		}
		return -1;
	}

	/**
	 * Callers post it through a Handler with a 1000 ms delay.
	 */
	class CameraShotRunnable implements Runnable {
		@Override
		public void run() {
			takeFrontCameraPhoto();
		}
	}

	/**
	 * Releases any earlier camera, opens the front one with a throwaway SurfaceTexture as preview
	 * target, starts the preview and hands the picture to VaultBreakInCallback. Without a front
	 * camera nothing happens; any exception shows a toast.
	 */
	private void takeFrontCameraPhoto() {
		try {
			SurfaceTexture mPreviewTexture = new SurfaceTexture(0);

			if (camera != null) {
				camera.release();
				camera = null;
			}
			if (findFrontCameraId() >= 0) {
				camera = Camera.open(findFrontCameraId());

				try {
					camera.setPreviewTexture(mPreviewTexture);
				}
				catch (IOException t) {
					t.printStackTrace();
				}
				camera.startPreview();

				camera.takePicture(null, null, new VaultBreakInCallback(this));
			}
		}
		catch (Exception e) {
			Toast.makeText(getApplicationContext(), "Something Wrong!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * With an alarm, the base view takes touches and the ticker snaps the alarm hand to
	 * alarmAngle; without one, touches are dropped and live time runs.
	 */
	private void restoreHands() {
		if (alarmEnabled) {
			findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);
			setSecondHandVisible(false);
			setHourHandVisible(true);
			pendingAlarmAngle = alarmAngle;
			setState(ClockEvent.RequestCurrentAlarmTouchUp.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setHourHandVisible(false);
			setSecondHandVisible(true);
			setState(ClockEvent.RequestUpdateTime.ordinal());
		}
	}

	protected void onPasswordEntered() {
	}

	/**
	 * Sends the unlocked hour and minute as extras; plays the open sound unless "playsound" is
	 * off.
	 */
	private void openHome() {
		Intent homeIntent = new Intent(this, CHomeActivity.class);
		homeIntent.putExtra("intent_cache_passcode1", unlockHour);
		homeIntent.putExtra("intent_cache_passcode2", unlockMinute);

		startActivity(homeIntent);
		if (prefs.getBoolean("playsound", true)) {
			playSound2(R.raw.open);
		}
	}

	/**
	 * skipHome stops the fingerprint callbacks from also opening the home screen after this screen
	 * finishes.
	 */
	final void forgetPasscode() {
		skipHome = true;
		startActivity(new Intent(this, CForgetPasscodeActivity.class));
		finish();
		if (prefs.getBoolean("playsound", true)) {
			playSound2(R.raw.open);
		}
	}

	// -----------------
	// Setting the time

	private void updateLockoutCountdown() {
		if (System.currentTimeMillis() < lockoutUntil) {
			// Seconds left, rounded up by adding 1 to the whole seconds; e.g. 4500 ms left gives 4
			// + 1 = 5.
			int timeLeft = (int) ((lockoutUntil - System.currentTimeMillis()) / 1000 + 1);

			TextView hacker = (TextView) findViewById(R.id.hackerBlock);
			// The text is set only when the number changes.
			if (!hacker.getText().toString().equals(Integer.toString(timeLeft))) {
				hacker.setText(Integer.toString(timeLeft));
			}
		} else {
			((TextView) findViewById(R.id.hackerBlock)).setText("");
			// After the lockout the view is emptied each tick; setHackerBlock makes the hide a
			// no-op once hidden.
			setHackerBlock(false);
		}
	}

	private void toggleSetting() {
		if (settingTime) {
			finishSettingTime();
		} else {
			startSettingTime();
		}
	}

	private void startSettingTime() {
		// Enables dragging and stops the blink; the zero-time action then spins the hands to 0:00
		// as the starting point of an entry.
		settingTime = true;
		findViewById(R.id.clockBaseView).setOnTouchListener(touchListener);

		setSeparatorBlink(false);
		setHourHandVisible(false);
		setSecondHandVisible(false);
		setState(ClockEvent.RequestZeroTimeAnimation.ordinal());
	}

	private void finishSettingTime() {
		if (settingTime) {
			checkEnteredTime();
			if (passwordStatus > 0) {
				// Accepted: counters are cleared and setting mode ends, which the zero-time tick
				// needs before it switches to Finish.
				findViewById(R.id.clockBaseView).setOnTouchListener(null);

				failedPasswordCount = 0;
				attemptCount = 0;
				lockoutUntil = 0;
				setState(ClockEvent.RequestZeroTimeAnimation.ordinal());
				settingTime = false;
			}
			// Passcode reset requested.
			else if (passwordStatus == -2) {
				// RESET runs forgetPasscode on the next tick.
				setState(ClockEvent.RESET.ordinal());
			}
			// Failed case
			else if (passwordStatus != 0) {
				// Here the status can only be -1.
				handleWrongPassword();
			}
			// Initial setting case.
			else if (isEmptyString(storedPassword)) {
				// Status 0 with no stored passcode: one entry of a new passcode is done, so the
				// hands spin back to zero for the next.
				setState(ClockEvent.RequestZeroTimeAnimation.ordinal());
			}
			// Typical switch back from setting case.
			else {
				// Otherwise leaves setting mode for the alarm or live-time display.
				setSeparatorBlink(true);
				if (alarmEnabled) {
					setHourHandVisible(true);
					pendingAlarmAngle = alarmAngle;
					setState(ClockEvent.RequestCurrentAlarmTouchUp.ordinal());
				} else {
					findViewById(R.id.clockBaseView).setOnTouchListener(null);
					setSecondHandVisible(true);
					setState(ClockEvent.RequestUpdateTime.ordinal());
				}
				settingTime = false;
			}
		}
	}

	private void handleWrongPassword() {
		// Still locked out.
		if (System.currentTimeMillis() < lockoutUntil) {
			// checkEnteredTime sets -1 during a lockout, which leads here; the block is shown
			// again and the hands leave setting mode.
			Log.d("vaultdebug", "shouldn't here!!!");
			setHackerBlock(true);
			resetHandState();
		}
		// Normal case but failed to unlock
		else {
			if (prefs.getBoolean("playsound", true)) {
				playSound2(R.raw.wrongpass);
			}
			failedPasswordCount += 1;
			attemptCount += 1;
			// A wipe needs five failures with both the feature key and the self-destruction switch
			// on; the counter resets, so another wipe needs five more.
			if (failedPasswordCount >= 5
					&& ((ClockVaultApplication) getApplication()).getSetting(FeatureKeys.KEYS[0])
					&& ((ClockVaultApplication) getApplication()).isSelfDestructionActive()) {
				// Destroy password
				setState(ClockEvent.RequestZeroTimeAnimation.ordinal());
				new AlertDialog.Builder(this)
						.setTitle(R.string.clock_password_destruction_title)
						.setMessage(R.string.clock_password_destruction)
						.setNeutralButton(R.string.btn_ok1, new DialogDismissListener())
						.create().show();
				failedPasswordCount = 0;
				// Both hashes are cleared and saved empty, so the next onResume asks for a new
				// passcode; the data wipe then runs on SelfDestructTask.
				storedPassword = "";
				pendingPassword = "";
				ClockVaultApplication vaultApp = (ClockVaultApplication) getApplication();
				savePassword(vaultApp, storedPassword);
				executeTask(new SelfDestructTask());
			} else {
				// First and second failures: a toast, a spin back to zero for another try, and a
				// front-camera photo a second later if enabled.
				if (attemptCount < 3) {
					Toast.makeText(this, R.string.clock_password_fail, Toast.LENGTH_SHORT).show();
					setState(ClockEvent.RequestZeroTimeAnimation.ordinal());
					if (AppSettings.isBreakInPhotoEnabled(this)) {
						new Handler().postDelayed(new CameraShotRunnable(),
								1000);
					}
				} else {
					int delaySeed;

					// Delay reaction based on failure count.
					switch (attemptCount) {
						case 3:
							delaySeed = 60;
							break;
						case 4:
							delaySeed = 120;
							break;
						case 5:
							delaySeed = 240;
							break;
						default:
							delaySeed = 600;
							break;
					}
					// Cast to long before multiplying; 600 s sets lockoutUntil to now plus 600000
					// ms.
					lockoutUntil = System.currentTimeMillis() + ((long) delaySeed * 1000);
					new AlertDialog.Builder(this)
							.setTitle(R.string.clock_password_hacker_protection_title)
							.setMessage(String.format(getString(R.string.clock_password_hacker_protection), delaySeed))
							.setNeutralButton(R.string.btn_ok1, null)
							.create().show();
					setHackerBlock(true);
					resetHandState();
				}
				// Empty hook here; reached after the toast and lockout cases, not after a wipe.
				onPasswordEntered();
			}
		}
	}

	/**
	 * Same exit as finishSettingTime's normal case: blink on, alarm or live display, setting mode
	 * off.
	 */
	private void resetHandState() {
		setSeparatorBlink(true);
		if (alarmEnabled) {
			setHourHandVisible(true);
			pendingAlarmAngle = alarmAngle;
			setState(ClockEvent.RequestCurrentAlarmTouchUp.ordinal());
		} else {
			findViewById(R.id.clockBaseView).setOnTouchListener(null);
			setSecondHandVisible(true);
			setState(ClockEvent.RequestUpdateTime.ordinal());
		}
		settingTime = false;
	}

	protected void checkEnteredTime() {
		// Still locked out.
		if (System.currentTimeMillis() < lockoutUntil) {
			passwordStatus = -1;
		} else {
			// Hands are truncated to whole numbers; the touch-up tick has already rounded them.
			unlockHour = (int) getTargetTime().hour;
			unlockMinute = (int) getTargetTime().minute;

			// 10:10 cannot be chosen before a first passcode is saved ("isFirstTimesetTime" still
			// false); the status is left as it was.
			if (unlockHour == 10 && unlockMinute == 10 && !prefs.getBoolean("isFirstTimesetTime", false)) {
				Toast.makeText(getApplicationContext(), "Do not set 10:10", Toast.LENGTH_LONG).show();
			}
			else {
				// The entry is compared only as randomDigest output, the same form saved as
				// storedPassword.
				String pendingPhrase = randomDigest((int) getTargetTime().hour, (int) getTargetTime().minute);
				randomDigest(placeholderHour, placeholderMinute);

				// Different states of this being successful.
				if (isEmptyString(pendingPassword)) {
					// An empty pending value means this is the first of the two entries that set a
					// new passcode; onResume sets pending equal to stored whenever one exists.
					Toast.makeText(this, R.string.clock_password_repeat, Toast.LENGTH_SHORT).show();
					pendingPassword = pendingPhrase;
					passwordStatus = 0;
				}
				else if (isEmptyString(storedPassword)) {
					// Good, the double-set was good.
					if (pendingPhrase.equals(pendingPassword)) {
						// The second entry matched: it is stored, handed to the application with
						// the time, and the time and first-time flag go to the default
						// preferences.
						Toast.makeText(this, R.string.clock_password_success, Toast.LENGTH_SHORT).show();
						storedPassword = pendingPhrase;
						passwordStatus = 1;
						((ClockVaultApplication) getApplication()).setPending(unlockHour, unlockMinute, storedPassword);
						prefsEditor.putInt("hour", unlockHour);
						prefsEditor.putInt("minute", unlockMinute);
						prefsEditor.putBoolean("isFirstTimesetTime", true);
						prefsEditor.commit();
					} else {
						// A mismatch clears pending, so the next entry starts over as the first.
						pendingPassword = null;
						Toast.makeText(this, R.string.clock_password_retry, Toast.LENGTH_SHORT).show();
						passwordStatus = 0;
					}
				}
				// Standard base case
				else if (pendingPhrase.equals(storedPassword)) {
					// skipHome keeps the fingerprint path from also opening the home screen.
					passwordStatus = 1;
					skipHome = true;
					((ClockVaultApplication) getApplication()).setPending(unlockHour, unlockMinute, storedPassword);
				}
				// 10:10 requests a passcode reset.
				else if (unlockHour == 10 && unlockMinute == 10) {
					// Checked after the match, so 10:10 resets only when it is not the stored
					// time.
					passwordStatus = -2;
				}
				// Wrong passcode.
				else {
					passwordStatus = -1;
				}
			}
		}
	}

	/**
	 * Run by the Finish tick; it is protected, so a subclass can replace where an accepted entry
	 * leads.
	 */
	protected void onPasscodeAccepted() {
		openHome();
	}

	// ---------------
	// alarm

	// Clockwise angle of (x, y) around the clock center, 0 at twelve o'clock.
	private static float angleOf(float x, float y) {
		float angle = 0.0F;
		// Screen y grows downward. Worked cases: (10, -10) up-right gives atan(1) = 45°; (10, 10)
		// gives 45 + 90 = 135°; (-10, 10) gives 225°; (-10, -10) gives 315°.
		if (x != 0.0F && y != 0.0F) {
			if (x > 0.0F && y > 0.0F) {
				angle = (float) Math.toDegrees(Math.atan(y / x)) + 90.0F;
			} else if (x > 0.0F && y < 0.0F) {
				angle = (float) Math.toDegrees(Math.atan(x / -y));
			} else if (!(x >= 0.0F) && !(y <= 0.0F)) {
				angle = (float) Math.toDegrees(Math.atan(-x / y)) + 180.0F;
			} else {
				angle = (float) Math.toDegrees(Math.atan(-y / -x)) + 270.0F;
			}
		} else if (x == 0.0F) {
			if (!(y <= 0.0F)) {
				angle = 180.0F;
			}
		} else {
			angle = x >= 0.0F ? 90.0F : 270.0F;
		}
		return angle;
	}

	void setAlarmAngle(float newAlarmAngle, float oldAlarmAngle) {
		// A non-negative old angle animates from it, stores the new angle and reschedules the
		// alarm. -1 marks a drag in progress: the hand animates without scheduling, or the ticker
		// just reposts when nothing changed.
		if (oldAlarmAngle >= 0) {
			animateHandByVersion(newAlarmAngle, oldAlarmAngle);
			alarmAngle = newAlarmAngle;
			refreshAlarm();
		} else {
			if (alarmAngle == newAlarmAngle) {
				refreshClock();
			} else {
				animateHandByVersion(newAlarmAngle, -1.0F);
				alarmAngle = newAlarmAngle;
			}
		}

		newAlarmAngle = Math.round(newAlarmAngle);
		getDisplayTime().isAm = true;
		// The digits show the alarm as hour and minute; e.g. 12 gives 2:24.
		getDisplayTime().hour = (float) Math.floor(newAlarmAngle / 5);
		getDisplayTime().minute = (newAlarmAngle % 5) * 12;
		showTime(getDisplayTime());
	}

	private long computeAlarmTime(int alarmAngle) {
		// Splits alarmAngle like setAlarmAngle, then tries today at that hour, twelve hours later,
		// and tomorrow; e.g. 35 gives 7:00, and at 09:00 the 19:00 slot is chosen.
		int alarmHour = (int) Math.floor(this.alarmAngle / 5);
		int alarmMinute = (int) (this.alarmAngle % 5) * 12;

		Calendar timeToSet = Calendar.getInstance();
		timeToSet.set(Calendar.MINUTE, alarmMinute);
		timeToSet.set(Calendar.HOUR_OF_DAY, alarmHour);
		timeToSet.set(Calendar.SECOND, 0);
		timeToSet.set(Calendar.MILLISECOND, 0);

		// Pick the next occurrence: this morning, this evening or tomorrow.
		long timeToSetInt = timeToSet.getTimeInMillis();
		if (timeToSetInt < System.currentTimeMillis()) {
			timeToSet.set(Calendar.HOUR_OF_DAY, alarmHour + 12);
			timeToSetInt = timeToSet.getTimeInMillis();
			if (timeToSetInt < System.currentTimeMillis()) {
				timeToSet.set(Calendar.HOUR_OF_DAY, alarmHour);
				// Tomorrow is today's time plus a fixed 24 hours in milliseconds.
				timeToSetInt = timeToSet.getTimeInMillis() + (24 * 60 * 60 * 1000);
			}
		}
		return timeToSetInt;
	}

	private void startAlarmService(long alarmTime) {
		final Intent intent = new Intent(this, AlarmService.class);
		// Zero or less sends CANCEL, anything else CREATE; the time goes along as
		// "notificationDate" in both cases.
		if (alarmTime <= 0L) {
			intent.setAction("CANCEL");
		} else {
			intent.setAction("CREATE");
		}
		intent.putExtra("notificationDate", alarmTime);
		startService(intent);

	}

	// -----------
	// Image view refresh

	private Animation buildRotateAnimation(float start, float end, final float parentWidth,
			final float parentHeight, int duration) {
		// The pivot is in absolute pixels; fill-after keeps the hand at its end angle once the
		// animation stops.
		final Animation rotate = new RotateAnimation(start, end, parentWidth, parentHeight);
		rotate.setFillAfter(true);
		rotate.setDuration(duration);
		return rotate;
	}

	private Animation createRotation(float startAngle, float endAngle, final float parentWidth,
			final float parentHeight, int duration) {
		// Take the shorter way around.
		if (startAngle - endAngle > 360.0F - (startAngle - endAngle)) {
			startAngle -= 360.0F;
		}
		return buildRotateAnimation(startAngle, endAngle, parentWidth, parentHeight, duration);
	}

	final void showPermissionDialog() {
		// Both button listeners get this activity.
		new AlertDialog.Builder(this)
				.setTitle("Permisson")
				.setMessage("" + getString(R.string.modify_per))
				.setCancelable(true)
				.setPositiveButton("ENABLE", new DialogConfirmListener(this))
				.setNegativeButton("CANCEL", new DialogCancelListener(this))
				.create().show();
	}

	final void requestWriteSettings() {
		// Opens the system write-settings page for this package; the answer comes back in
		// onActivityResult with request code 111.
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		intent.setData( Uri.parse( "package:" + getApplicationContext().getPackageName() ) );
		startActivityForResult(intent, 111);
	}

	// An invisible view still draws while it has an animation; a gone one does not.
	private void applyViewVisibility(boolean visible, View view) {
		if (visible) {
			view.setVisibility(View.INVISIBLE);
		} else {
			view.clearAnimation();
			view.setVisibility(View.GONE);
		}
	}

	private void fadeView(boolean visible, View view) {
		applyViewVisibility(visible, view);
	}

	private void animateView(boolean visible, View view) {
		applyViewVisibility(visible, view);
	}

	void blinkSeparator(boolean blink) {
		if (blink) {
			// Fades from 1 to 0 over 400 ms and back, forever, so one on-off cycle takes 800 ms;
			// false clears the animation.
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setRepeatMode(AlphaAnimation.REVERSE);
			animation.setRepeatCount(AlphaAnimation.INFINITE);
			animation.setDuration(400);
			findViewById(R.id.clockSeparator).startAnimation(animation);
		} else {
			findViewById(R.id.clockSeparator).clearAnimation();
		}
	}

	void blinkSeparatorCompat(boolean blink) {
		blinkSeparator(blink);
	}

	void blinkSeparatorModern(boolean blink) {
		blinkSeparator(blink);
	}

	private void animateHand(float endAngle, float startAngle) {
		animateHandToAngle(endAngle, startAngle);
	}

	private void animateAlarmHand(float endAngle, float startAngle) {
		animateHandToAngle(endAngle, startAngle);
	}
	// ---------------
	// layout

	public static void layoutClockViews(Activity activity) {
		int statusBarId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// Status bar height from the platform dimension, or 0 when it is absent.
		int statusBarHeight = statusBarId > 0 ? activity.getResources().getDimensionPixelSize(statusBarId) : 0;
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		// Padding is the shorter side in inches times ten, floored; e.g. 1080 px at 480 dpi gives
		// 2.25 × 10, so 22 px.
		float padding = (float) Math.floor((displayMetrics.widthPixels < displayMetrics.heightPixels
				? displayMetrics.widthPixels * 1.0F / displayMetrics.densityDpi
				: displayMetrics.heightPixels * 1.0F / displayMetrics.densityDpi) * 10.0F);
		setViewPadding(activity.findViewById(R.id.clockPage), padding, padding, padding, padding);
		// Layout sizes are designed for a 640 pixel wide clock.
		float scale = (displayMetrics.widthPixels < displayMetrics.heightPixels
				? displayMetrics.widthPixels - padding * 2.0F
				: displayMetrics.heightPixels - padding * 2.0F - statusBarHeight) / 640.0F;
		// With 1080 px width and 22 px padding, scale is (1080 - 44) / 640, about 1.62, so the
		// center is about 145 px square. Landscape also subtracts the status bar.
		setViewSize(activity.findViewById(R.id.clockCenter), 90.0F * scale, 90.0F * scale);
		setViewSize(activity.findViewById(R.id.clockCenterButton), 90.0F * scale, 90.0F * scale);
		// setViewMargins takes top first, so this is a 20-unit top margin.
		setViewMargins(activity.findViewById(R.id.clockNumbers), 20.0F * scale, 0.0F, 0.0F, 0.0F);
		float digitWidth = 47.0F * scale;
		float digitHeight = 63.0F * scale;
		setViewSize(activity.findViewById(R.id.clockSeparator), 24.0F * scale, scale * 70.0F);
		setViewSize(activity.findViewById(R.id.clockHour0), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockHour1), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute0), digitWidth, digitHeight);
		setViewSize(activity.findViewById(R.id.clockMinute1), digitWidth, digitHeight);
	}

	public static void setViewSize(View view, float width, float height) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = (int) width;
		layoutParams.height = (int) height;
		view.setLayoutParams(layoutParams);
	}

	public static void setViewPadding(View view, float left, float top, float right, float bottom) {
		view.setPadding((int) left, (int) top, (int) right, (int) bottom);
	}

	/**
	 * The order is top, left, bottom, right, unlike View.setPadding.
	 */
	public static void setViewMargins(View view, float top, float left, float bottom, float right) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		layoutParams.topMargin = (int) top;
		layoutParams.leftMargin = (int) left;
		layoutParams.bottomMargin = (int) bottom;
		layoutParams.rightMargin = (int) right;
		view.setLayoutParams(layoutParams);
	}

	// ---------------
	// time change

	public static void savePassword(ClockVaultApplication context, String password) {
		// Kept in its own "passcode" preferences, where onResume reads it; commit writes before
		// returning.
		SharedPreferences sp = context.getSharedPreferences("passcode", Activity.MODE_PRIVATE);
		sp.edit().putString("storedPassword", password).commit();
	}

	private static boolean isEmptyString(String val) {
		// True for null or an empty string.
		return val == null || val.isEmpty() || val.length() <= 0;
	}

	void saveLockBackground(Context context, Bitmap bitmap) {
		// Compressing and writing happen off the main thread; onCreate calls this only when
		// lock_bg.jpg is missing.
		new SaveBackgroundTask(bitmap).execute();
	}

	class SaveBackgroundTask extends AsyncTask<Void, Void, Void> {
		private final Bitmap bitmap;

		SaveBackgroundTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				File file = new File(getFilesDir() + "/lock_bg.jpg");
				FileOutputStream fos = new FileOutputStream(file);
				try {
					// JPEG at quality 100 into lock_bg.jpg in the app's files directory; the
					// finally closes the stream even when compress throws.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					fos.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	void setDigitImage(ImageView buffer, int digitNumber) {
		// digitNumber must be 0 to 9.
		buffer.setImageDrawable(getDigitDrawables()[digitNumber]);
	}

	Drawable[] getDigitDrawables() {
		// All ten digit drawables are loaded once and reused.
		if (digitDrawableCache == null) {
			digitDrawableCache = new Drawable[digitImageIds.length];
			for (int index = 0; index < digitImageIds.length; index += 1) {
				digitDrawableCache[index] = getResources().getDrawable(digitImageIds[index]);
			}
		}
		return digitDrawableCache;
	}

	/**
	 * Redraws only the digits that changed. The click plays only while the time hands are dragged
	 * (setting mode, RequestCurrentTimeMoving), the sound indicator is on and "playsound" is not
	 * off.
	 */
	void updateDigits(int digit0, int digit1, int digit2, int digit3) {
		// Need to update the clock
		boolean tick = false;

		if (digit0 != lastHour0) {
			setDigitImage((ImageView) findViewById(R.id.clockHour0), digit0);
			lastHour0 = digit0;
			tick = true;
		}

		if (digit1 != lastHour1) {
			setDigitImage((ImageView) findViewById(R.id.clockHour1), digit1);
			lastHour1 = digit1;
			tick = true;
		}

		if (digit2 != lastMinute0) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute0), digit2);
			lastMinute0 = digit2;
			tick = true;
		}

		if (digit3 != lastMinute1) {
			setDigitImage((ImageView) findViewById(R.id.clockMinute1), digit3);
			lastMinute1 = digit3;
			tick = true;
		}

		if (tick && soundOn && settingTime && state == ClockEvent.RequestCurrentTimeMoving.ordinal()) {
			if(prefs.getBoolean("playsound", true)) {
				playSound2(R.raw.click);
			}
		}
	}

	void showTime(ClockTime timeOfDay) {
		// Goes to 0 to 23 first, then folds AM times to 0 to 11; e.g. PM hour 3.6 gives 4 + 12 =
		// 16, digits 1 and 6.
		int hour = Math.round(timeOfDay.hour);
		hour += timeOfDay.isAm ? 0 : 12;
		if (timeOfDay.isAm && hour > 11) {
			hour -= 12;
		}

		// e.g. minute 59.7 rounds to 60 and shows as 0.
		int minute = Math.round(timeOfDay.minute);
		if (minute > 59) {
			minute -= 60;
		}

		updateDigits(hour / 10, hour % 10, minute / 10, minute % 10);
	}

	void moveToTime(ClockTime timeToTick, ClockTime timeToTock) {
		if (timeToTick != null) {
			// Without a start time it animates only when the target changes; with one, also when
			// the start differs. The other case reposts the ticker directly, so the loop goes on
			// either way.
			if (timeToTock == null) {
				if (getTargetTime().sameAs(timeToTick)) {
					refreshClock();
				} else {
					animateTimeChange(timeToTick, null);
					getTargetTime().copyFrom(timeToTick);
				}
			} else {
				if (!getTargetTime().sameAs(timeToTick) || !timeToTick.sameAs(timeToTock)) {
					animateTimeChange(timeToTick, timeToTock);
					getTargetTime().copyFrom(timeToTick);
				} else {
					refreshClock();
				}
			}
		}
	}

	void animateTimeModern(ClockTime now, ClockTime pending) {
		animateTimeLegacy(now, pending);
	}

	void animateTimeCompat(ClockTime now, ClockTime pending) {
		animateTimeLegacy(now, pending);
	}

	/**
	 * Attached to the hour hand only; its end posts the next tick, so the loop waits for each
	 * animation to finish.
	 */
	class HandAnimationListener implements Animation.AnimationListener {
		public void onAnimationEnd(Animation animation) {
			refreshClock();
		}

		@SuppressWarnings("UnnecessaryReturnStatement")
		public void onAnimationRepeat(Animation animation) {
			return;
		}

		@SuppressWarnings("UnnecessaryReturnStatement")
		public void onAnimationStart(Animation animation) {
			return;
		}
	}

	void animateTimeLegacy(ClockTime timeOfDay, ClockTime startTime) {
		if (timeOfDay == null) {
			return;
		}
		float currentSecondAngle = ClockMath.secondToAngle(timeOfDay.second) + 90.0F;
		float currentMinuteAngle = ClockMath.minuteToAngle(timeOfDay.minute) + 90.0F;
		float currentHourAngle = ClockMath.hourToAngle(timeOfDay.hour) + 90.0F;

		// Live times add the share of the passing second to the minute hand and of the passing
		// minute to the hour hand.
		if (timeOfDay.isLive) {
			currentMinuteAngle = ClockMath.minuteSecondToAngle(timeOfDay.minute, timeOfDay.second) + 90.0F;
			currentHourAngle = ClockMath.hourMinuteToAngle(timeOfDay.hour, timeOfDay.minute) + 90.0F;
		}

		float priorSecondAngle;
		float priorMinuteAngle;
		float priorHourAngle;

		int duration = 0;
		if (startTime == null || startTime.sameAs(timeOfDay)) {
			priorSecondAngle = currentSecondAngle;
			priorMinuteAngle = currentMinuteAngle;
			priorHourAngle = currentHourAngle;
		} else {
			// Start angles use 6° per second or minute and 30° per hour, plus the 90° offset; e.g.
			// start minute 15 gives 180°.
			priorSecondAngle = 90.0F + startTime.second * 6;
			priorMinuteAngle = 90.0F + startTime.minute * 6;
			priorHourAngle = 90.0F + startTime.hour * 5.0F * 6.0F;

			if (startTime.isLive) {
				priorMinuteAngle += startTime.second / 60 * 6;
				priorHourAngle += startTime.minute / 60 * 5.0F * 6.0F;
			}

			// Only a start time that differs animates; otherwise the duration stays 0 and the
			// hands jump.
			duration = DURATION_ROTATION_MILLIS;
		}

		Animation rotateSecond = createRotation(priorSecondAngle, currentSecondAngle, getCenterX(), getCenterY(),
				duration);
		Animation rotateMinute = createRotation(priorMinuteAngle, currentMinuteAngle, getCenterX(), getCenterY(),
				duration);
		Animation rotateHour = createRotation(priorHourAngle, currentHourAngle, getCenterX(), getCenterY(), duration);
		rotateHour.setAnimationListener(animationListener);

		final View second = findViewById(R.id.clockSecondView);
		// The second hand is skipped while gone, as setSecondHandVisible(false) leaves it.
		if (second.getVisibility() != View.GONE) {
			second.startAnimation(rotateSecond);
		}
		findViewById(R.id.clockMinuteView).startAnimation(rotateMinute);
		findViewById(R.id.clockHourView).startAnimation(rotateHour);
	}

	public static String randomDigest(int range1, int range2) {
		// Turns two ints into a 32-character hex string: the first nextInt of a Random seeded with
		// each, joined as decimal text, then MD5. A Random with a given seed always yields the
		// same value, so the same hour and minute always give the same digest.
		Random random = new Random(range1);
		String r1 = Integer.toString(random.nextInt());
		random = new Random(range2);
		String r2 = Integer.toString(random.nextInt());
		return md5Hex(r1 + r2);
	}

	// MD5 as lowercase hex
	public static final String md5Hex(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Each byte becomes two hex digits, with a leading zero when needed; any failure
				// returns an empty string.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2) {
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		}
		catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// -------------------
	// lifecycle

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// DeskClock opens only if the permission was granted on return.
		if (requestCode == 111 && Settings.System.canWrite(getApplicationContext())) {
			startActivity(new Intent(this, DeskClock.class));
		}
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, the launcher opens as a new task; skipHome keeps the
		// fingerprint callbacks from opening the home screen.
		super.onBackPressed();
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMain);
		skipHome = true;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void initSoundPool() {
		// Up to 6 streams, with game usage and sonification content.
		SoundPool.Builder builder = new SoundPool.Builder();
		AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
		audioAttributes.setUsage(AudioAttributes.USAGE_GAME);
		audioAttributes.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
		builder.setAudioAttributes(audioAttributes.build());
		builder.setMaxStreams(6);
		soundPool = builder.build();
	}

	protected void initLegacySoundPool() {
		// Before API 21: up to 10 streams on the music stream.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;

		// Cleared so the fingerprint callbacks may open the home screen again.
		skipHome = false;
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefsEditor = prefs.edit();

		fingerprintEnabled = AppSettings.isFingerprintEnabled(this);

		String current_password = prefs.getString("password", "000");
		// Without a four-character "password" in the default preferences (default "000"), a
		// default background at screen size is saved if none exists yet.
		if (current_password.length() != 4) {
			File backgroundFile = new File(getFilesDir() + "/lock_bg.jpg");
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);

			if (!backgroundFile.exists()) {
				saveLockBackground(this, AppLockUtils.loadAssetBitmap(this, "bg/wallpaper1.jpg", dm.widthPixels, dm.heightPixels));
			}
		}

		// Fingerprint listening starts here and again in onResume.
		if (fingerprintEnabled) {
			Reprint.initialize(this);
			Reprint.authenticate(new FingerprintListener());
		}

		// Setup runs in order: intro, security question, recovery email; the first missing step
		// opens and this screen finishes. The "isfromchange" extra instead opens
		// CChangeClockActivity on top.
		if (!AppSettings.isIntroCompleted(getApplicationContext())) {
			startActivity(new Intent(getApplicationContext(), CAppIntroActivity.class));
			finish();
		} else if (AppSettings.getSecurityQuestion(getApplicationContext()) == null) {
			startActivity(new Intent(getApplicationContext(), CSecurityQuestionActivity.class));
			finish();
		} else if (AppSettings.getRecoveryEmail(getApplicationContext()).equals(
				"")) {
			Intent emailIntent = new Intent(getApplicationContext(), CLockerSetEmailActivity.class);
			emailIntent.putExtra("fromReset", false);
			startActivity(emailIntent);
			finish();
		} else if (getIntent().getBooleanExtra("isfromchange", false)) {
			startActivity(new Intent(this, CChangeClockActivity.class).putExtra("isForgot", true));
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Portrait and landscape use different layouts.
		if (dm.widthPixels < dm.heightPixels) {
			setContentView(R.layout.c_activity_clock);
		} else {
			setContentView(R.layout.c_activity_clockh);
		}
		layoutClockViews(this);
		initViews();

		findViewById(R.id.clockCenterButton).setOnClickListener(new CenterClickListener());

		findViewById(R.id.btn_alarm).setOnClickListener(new WriteSettingsClickListener(this));

		findViewById(R.id.btn_setfrgt).setOnClickListener(new ForwardClickListener(this));

		findViewById(R.id.btn_privacy).setOnClickListener(new PrivacyPolicyClickListener(this));

		AudioManager audioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);
		final float volumeVal = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		final float maxVolumeVal = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Sounds play at the music stream's current share of its maximum, e.g. 9 of 15 gives 0.6.
		volume = volumeVal / maxVolumeVal;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			initSoundPool();
		}
		else {
			initLegacySoundPool();
		}

		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

	}

	public void playSound2(int rawId) {
		// Stop sounds still playing.
		soundPool.autoPause();
		soundPool.stop(streamId);

		soundId = soundPool.load(this, rawId, 1);
		soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
	}

	class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
		final CClockActivity6 activity;

		SoundLoadListener(CClockActivity6 activity) {
			this.activity = activity;
		}

		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Same volume on both channels, priority 1, no loop, normal rate; the stream id is
			// kept so the next sound can stop it.
			this.activity.streamId = this.activity.soundPool.play(this.activity.soundId,
					this.activity.volume, this.activity.volume, 1, 0, 1.0F);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops any sound and releases the pool before the activity goes.
		if (soundPool != null) {
			soundPool.autoPause();
			soundPool.stop(streamId);
			soundPool.release();
		}
		super.onDestroy();
	}

	private float getCenterX() {
		// Measured lazily because sizes are 0 before layout; a 0 result is measured again on the
		// next call. X comes from the base view's width, Y from the hour view's height.
		if (centerX <= 0.0F) {
			centerX = findViewById(R.id.clockBaseView).getWidth() / 2.0F;
		}
		return centerX;
	}

	private float getCenterY() {
		if (centerY <= 0.0F) {
			centerY = findViewById(R.id.clockHourView).getHeight() / 2.0F;
		}
		return centerY;
	}

	class ClockTouchListener implements View.OnTouchListener {
		@SuppressWarnings("UnnecessaryLocalVariable")
		public boolean onTouch(View view, MotionEvent event) {
			boolean handled = true;
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				float touchX = event.getX();
				float deltaX = touchX - getCenterX();
				float touchY = event.getY();
				float deltaY = touchY - getCenterY();
				// Angle of the touch around the clock center.
				float angle = angleOf(deltaX, deltaY);
				touchStartAngle = angle;

				// In setting mode the hand nearer the touch is grabbed, but only within 15°;
				// farther touches return false and are not taken.
				if (settingTime) {
					float aHour = ClockMath.hourToAngle(getTargetTime().hour);
					float aMinute = ClockMath.minuteToAngle(getTargetTime().minute);

					float distHour = Math.min(Math.abs(aHour - angle), Math.abs(aHour - angle + 360));
					float distMinute = Math.min(Math.abs(aMinute - angle), Math.abs(aMinute - angle + 360));

					if (distHour < distMinute) {
						if (distHour > 15.0F) {
							handled = false;
						} else {
							movingHour = true;
							touchOffsetAngle = aHour;
						}
					} else {
						if (distMinute > 15.0F) {
							handled = false;
						} else {
							movingHour = false;
							touchOffsetAngle = aMinute;
							// Grabbing the minute hand sends CANCEL to AlarmService.
							startAlarmService(0L);
						}
					}
					if (!handled) {
						return false;
					}
					// The target drops isLive so dragged hands show exact positions, and the
					// ticker follows displayTime from now on.
					getTargetTime().isLive = false;
					getDisplayTime().copyFrom(getTargetTime());
					setState(ClockEvent.RequestCurrentTimeMoving.ordinal());
				} else if (alarmEnabled) {
					// Outside setting mode only the alarm hand can be grabbed, within 15° of it.
					float avgAngle = ClockMath.minuteToAngle(alarmAngle);
					if (Math.min(Math.abs(avgAngle - angle), Math.abs(avgAngle - angle + 360)) > 15.0F) {
						return false;
					}
					setSeparatorBlink(false);
					touchOffsetAngle = avgAngle;
					pendingAlarmAngle = alarmAngle;
					setState(ClockEvent.RequestCurrentAlarmMoving.ordinal());
				} else {
					handled = false;
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				float newX = event.getX();
				float dx = newX - getCenterX();
				float newY = event.getY();
				float dy = newY - getCenterY();
				// The hand turns by the finger's change of angle since ACTION_DOWN, from where the
				// hand was; e.g. hand at 100°, touch at 110°, finger now at 140° gives 130°. The
				// loops then wrap into 0 to 360.
				float newAngle = angleOf(dx, dy) - touchStartAngle + touchOffsetAngle;
				for (; newAngle < 0.0F; newAngle += 360.0F) {
				}
				for (; newAngle >= 360.0F; newAngle -= 360.0F) {
				}
				if (settingTime) {
					if (movingHour) {
						// Drags change only displayTime; targetTime is set on release.
						getDisplayTime().hour = ClockMath.angleToHour(newAngle);
					} else {
						getDisplayTime().minute = ClockMath.angleToMinute(newAngle);
					}
				} else if (alarmEnabled) {
					pendingAlarmAngle = ClockMath.angleToMinute(newAngle);
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				float newX = event.getX();
				float dx = newX - getCenterX();
				float newY = event.getY();
				float dy = newY - getCenterY();
				float newAngle = angleOf(dx, dy) - touchStartAngle + touchOffsetAngle;
				for (; newAngle < 0.0F; newAngle += 360.0F) {
				}
				for (; newAngle >= 360.0F; newAngle -= 360.0F) {
				}
				if (settingTime) {
					if (movingHour) {
						// Release commits to targetTime, and the touch-up tick snaps it to whole
						// units.
						getTargetTime().hour = ClockMath.angleToHour(newAngle);
					} else {
						getTargetTime().minute = ClockMath.angleToMinute(newAngle);
					}
					setState(ClockEvent.RequestCurrentTimeTouchUp.ordinal());
				} else if (alarmEnabled) {
					// Release stores the alarm at once; the touch-up tick rounds it and schedules
					// it.
					alarmAngle = ClockMath.angleToMinute(newAngle);
					setState(ClockEvent.RequestCurrentAlarmTouchUp.ordinal());
					setSeparatorBlink(true);
				}
			} else {
				// Any other action, such as a cancel, is not taken.
				handled = false;
			}
			return handled;
		}
	}

	class CenterClickListener implements View.OnClickListener {
		public void onClick(View view) {
			toggleSetting();
		}
	}

	class DialogDismissListener implements DialogInterface.OnClickListener {
		/**
		 * Empty; a click on the button closes the dialog by itself.
		 */
		public void onClick(DialogInterface dialog, int whichButton) {
		}
	}

	// -----------------------
	// clock updates
	private void startTimeUpdating() {
		timeUpdating = true;
		// The first tick is posted in live-time mode; states set later in onResume take effect
		// from the following post.
		state = ClockEvent.RequestUpdateTime.ordinal();
		postClockUpdate();
	}

	private void stopTimeUpdating() {
		timeUpdating = false;
	}

	private void postClockUpdate() {
		if (timeUpdating) {
			// The action is copied now, when the tick is posted.
			clockTicker.setAction(state);
			findViewById(R.id.clockBaseView).postDelayed(clockTicker, 16); // a tick a frame: an immediate post kept the main thread busy
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		skipHome = false;
		((ClockVaultApplication) getApplication()).startPreload();
		((ClockVaultApplication) getApplication()).getSoundManager();

		startTimeUpdating();
		// Preliminary setup of necessary disk-based data.
		alarmEnabled = getSharedPreferences("alarm", MODE_PRIVATE).getBoolean("alarmState", false);
		alarmAngle = getSharedPreferences("alarm", MODE_PRIVATE).getFloat("alarmCurrentValue", 0.0F);
		restoreHands();
		refreshAlarm();

		storedPassword = getSharedPreferences("passcode", MODE_PRIVATE).getString("storedPassword", "");
		// The counters and lockout end persist in the same file, so a lockout survives leaving the
		// screen.
		failedPasswordCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordFailCount", 0);
		attemptCount = getSharedPreferences("alarm", MODE_PRIVATE).getInt("passwordAttemptCount4Delay", 0);
		lockoutUntil = getSharedPreferences("alarm", MODE_PRIVATE).getLong("passwordAttemptDate4Delay", 0);
		ClockVaultApplication app = (ClockVaultApplication) getApplication();

		if (isEmptyString(storedPassword)) {
			Toast.makeText(this, R.string.clock_password_require, Toast.LENGTH_SHORT).show();
			// No passcode yet: both hashes are null, so the next entry becomes the pending first
			// entry.
			pendingPassword = null;
			storedPassword = null;
			startSettingTime();
		} else {
			// With a passcode, pending equals stored, so checkEnteredTime skips both setup
			// branches and compares with stored.
			pendingPassword = storedPassword;
			setSeparatorBlink(true);

			// A lockout still running shows the countdown block at once.
			if (System.currentTimeMillis() < lockoutUntil) {
				showHackerBlock(true);
			}
		}

		soundOn = app.isSoundIndicatorActive();

		fingerprintEnabled = AppSettings.isFingerprintEnabled(this);
		if (fingerprintEnabled) {
			Reprint.initialize(CClockActivity6.this);
			Reprint.authenticate(new ResumedFingerprintListener());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimeUpdating();

		// A null passcode is saved as an empty string.
		if (isEmptyString(storedPassword)) {
			storedPassword = "";
		}

		// Alarm, counters and lockout end are written before returning; setting mode and blinking
		// then stop.
		getSharedPreferences("alarm", MODE_PRIVATE).edit()
				.putBoolean("alarmState", alarmEnabled)
				.putFloat("alarmCurrentValue", alarmAngle)
				.putInt("passwordFailCount", failedPasswordCount)
				.putInt("passwordAttemptCount4Delay", attemptCount)
				.putLong("passwordAttemptDate4Delay", lockoutUntil)
				.commit();
		savePassword((ClockVaultApplication) getApplication(), storedPassword);
		settingTime = false;
		setSeparatorBlink(false);
	}

	/**
	 * Any failure schedules a front-camera photo a second later when enabled and no hand-off is
	 * under way; success opens the home screen with "FakePasscode" false unless skipHome is set.
	 */
	class FingerprintListener implements AuthenticationListener {
		@Override
		public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
			if (AppSettings.isBreakInPhotoEnabled(CClockActivity6.this) && !skipHome) {
				new Handler().postDelayed(new CameraShotRunnable(),
						1000);
			}
		}

		@Override
		public void onSuccess(int moduleTag) {
			if (!skipHome) {
				Intent homeIntent = new Intent(CClockActivity6.this, CHomeActivity.class);
				homeIntent.putExtra("FakePasscode", false);
				startActivity(homeIntent);
			}
		}
	}

	/**
	 * Same behaviour as FingerprintListener, registered from onResume.
	 */
	class ResumedFingerprintListener implements AuthenticationListener {
		@Override
		public void onFailure(AuthenticationFailureReason failureReason, boolean fatal, CharSequence errorMessage, int moduleTag, int errorCode) {
			if (AppSettings.isBreakInPhotoEnabled(CClockActivity6.this) && !skipHome) {
				new Handler().postDelayed(new CameraShotRunnable(),
						1000);
			}
		}

		@Override
		public void onSuccess(int moduleTag) {
			if (!skipHome) {
				Intent homeIntent = new Intent(CClockActivity6.this, CHomeActivity.class);
				homeIntent.putExtra("FakePasscode", false);
				startActivity(homeIntent);
			}
		}
	}
}
