/*
 * Android activity that shows a pattern lock screen and serves three intent actions: recording a
 * new pattern, which is drawn twice and then encoded and optionally saved; comparing a drawn
 * pattern with the stored one to unlock an app, Wi-Fi or Bluetooth; and redrawing a random captcha
 * pattern. onCreate applies the theme, reads settings through readMetaData and builds the screen
 * with setupViews. The pattern view's listener sends each finished drawing, by action, to
 * handleCreatePattern or comparePattern, which start background tasks whose onPostExecute updates
 * the prompt and buttons or ends the activity through finishWithPattern or finishWithResult.
 * Between steps the intent's EXTRA_PATTERN extra holds the recorded encoded pattern or the captcha
 * pattern, stage tracks the create steps, and failedAttempts counts failed checks. A fingerprint
 * match through Reprint also ends the lock, and an optional fake crash screen can cover the lock.
 */
package avalon.applock.lockpattern;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import velvonor.applock.WindowChangeDetectingService;

import com.google.android.gms.ads.AdView;

import avalon.clockvault.clockvault.AdManager;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressLint("NewApi")
public class CLockPatternActivity extends Activity {

	/**
	 * Set in onCreate and read again from AppSettings on every onResume, so a change in settings
	 * takes effect the next time the screen comes back.
	 */
	boolean fingerprintEnabled = false;
	private final static String className = CLockPatternActivity.class
			.getName();

	/**
	 * Action and extra keys carry the full class name as a prefix, so they cannot clash with keys
	 * other components put in the same intent.
	 */
	public final static String ACTION_CREATE_PATTERN = className
			+ ".CREATE_PATTERN";
	public final static String ACTION_COMPARE_PATTERN = className
			+ ".COMPARE_PATTERN";
	public final static String ACTION_VERIFY_CAPTCHA = className
			+ ".VERIFY_CAPTCHA";
	public final static String EXTRA_RETRY_COUNT = className + ".RETRY_COUNT";
	public final static String EXTRA_THEME = className + ".THEME";

	public final static String EXTRA_PATTERN = className + ".PATTERN";
	public final static String EXTRA_RESULT_RECEIVER = className
			+ ".RESULT_RECEIVER";
	public final static String EXTRA_PENDING_INTENT_OK = className
			+ ".PENDING_INTENT_OK";
	public final static String EXTRA_PENDING_INTENT_CANCELLED = className
			+ ".PENDING_INTENT_CANCELLED";
	public final static String EXTRA_PENDING_INTENT_FORGOT_PATTERN = className
			+ ".PENDING_INTENT_FORGOT_PATTERN";

	/**
	 * Raised by one on each failed compare or captcha check and sent back as EXTRA_RETRY_COUNT;
	 * once it reaches maxRetries the activity ends with result code 2.
	 */
	private int failedAttempts = 0;
	/**
	 * The next four settings, plus stealthMode, are filled by readMetaData: manifest meta-data
	 * wins, otherwise the stored library settings are used.
	 */
	private boolean autoSavePattern;
	private int minWiredDots;
	private int maxRetries;
	private boolean stealthMode;
	private int captchaWiredDots;

	/**
	 * Null until setupViews runs for the create action and sets CONTINUE; the first confirm press
	 * moves it to DONE. Being a field, it survives the view rebuild on configuration changes.
	 */
	private DisplayStage stage;
	/**
	 * Made once in onCreate; every result path puts its extras here before setResult, and it is
	 * also the fill-in intent for the pending intents.
	 */
	private Intent resultIntent;
	private TextView infoTextView;
	private View footerView;
	private Button cancelButton;
	private Button confirmButton;

	private CLockPatternView patternView;
	private View progressView;

	/**
	 * Stays null unless readMetaData loads an encrypter class; when null, patterns are checked by
	 * comparing PatternCodec.hashPattern output as char arrays.
	 */
	private com.haibison.android.lockpattern.util.IEncrypter encrypter;

	private int screenWidth, screenHeight;
	String selfieDir;
	private Camera camera;
	/**
	 * fromAccess picks how unlockApp clears the lock; btLock and wifiLock mark a Bluetooth or
	 * Wi-Fi lock instead of an app lock.
	 */
	boolean fromAccess, btLock;
	/**
	 * Touch-down and touch-up x positions of a swipe on the fake cover's close button, read by
	 * SwipeTouchListener.
	 */
	protected int touchDownX;
	protected int touchUpX;
	boolean wifiLock;
	/**
	 * Swipe distance in pixels that dismisses the fake cover: 45% of the close button's width once
	 * laid out, or 200 when that is still under 50.
	 */
	private int buttonWidth;
	RelativeLayout rootLayout;

	int tryCount;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	/**
	 * True when the screen was opened by the lock itself; then Back leaves to the home screen and
	 * failed checks may take a break-in photo.
	 */
	boolean isFromLock;

	/**
	 * Picks the prompt text shown in compare mode.
	 */
	boolean fromReset;

	boolean isMute;
	/**
	 * Read from the "packName" extra in setupViews; null for Wi-Fi and Bluetooth locks, in which
	 * case unlockApp does nothing.
	 */
	String packageName;

	/**
	 * The last started check, record or redraw task, kept so onDestroy and the Back key can cancel
	 * it.
	 */
	private com.haibison.android.lockpattern.util.LoadingView currentTask;

	private final CLockPatternView.PatternListener patternListener = new PatternViewListener();
	private final View.OnClickListener cancelClickListener = new CancelClickListener();
	private final View.OnClickListener confirmClickListener = new ConfirmClickListener();
	/**
	 * Each listener and runnable is built once, so removeCallbacks(clearPatternRunnable) removes
	 * the very same instance that postDelayed queued earlier.
	 */
	private final Runnable clearPatternRunnable = new ClearPatternRunnable();
	private final View.OnClickListener noOpClickListener = new NoOpClickListener();

	/**
	 * Finishes the activity, reporting the result to the result receiver and
	 * the "cancelled" pending intent.
	 * 
	 * @param resultCode
	 *            activity result code
	 */
	private void finishWithResult(int resultCode) {
		// The retry count is only meaningful when comparing; create and captcha results carry no
		// extra here.
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			resultIntent.putExtra(EXTRA_RETRY_COUNT, failedAttempts);
		}

		// Set before finish so the calling activity receives this code; onCreate already set
		// RESULT_CANCELED as the default.
		setResult(resultCode, resultIntent);

		ResultReceiver receiver = getIntent().getParcelableExtra(
				EXTRA_RESULT_RECEIVER);

		if (receiver != null) {
			// Receivers of non-compare results get a null bundle.
			Bundle data = null;
			if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				data = new Bundle();
				data.putInt(EXTRA_RETRY_COUNT, failedAttempts);
			}
			receiver.send(resultCode, data);
		}

		// This pending intent gets every non-OK ending, including the custom codes 2 (too many
		// tries) and 3 (forgot pattern).
		PendingIntent pendingIntentCancelled = (PendingIntent) getIntent()
				.getParcelableExtra(EXTRA_PENDING_INTENT_CANCELLED);

		if (pendingIntentCancelled != null) {
			try {
				// A failing send is only logged, so the activity still finishes.
				pendingIntentCancelled.send(this, resultCode, resultIntent);
			} catch (Throwable ignored) {
				Log.e(className, "Error sending PendingIntent: "
						+ pendingIntentCancelled, ignored);
			}
		}
		finish();
	}

	void revealView(View rlRoot) {
		// get the center for the clipping circle
		int cx = rlRoot.getWidth() / 2;
		// The circle is centred on the bottom edge and shrinks from the larger side to zero; for a
		// 1080x1920 view it starts at (540, 1920) with radius 1920 and closes over 500 ms.
		int cy = rlRoot.getHeight();
		// get the final radius for the clipping circle
		int finalRadius = Math.max(rlRoot.getWidth(), rlRoot.getHeight());

		// create the animator for this view (the end radius is zero)
		Animator anim = ViewAnimationUtils.createCircularReveal(rlRoot, cx, cy,
				finalRadius, 0);
		// make the view visible and start the animation
		anim.setInterpolator(new OvershootInterpolator());
		anim.setDuration(500);
		rlRoot.setVisibility(View.VISIBLE);
		anim.start();
		// The listener is attached right after start; the 500 ms run leaves time for it to get the
		// end callback.
		anim.addListener(new FadeOutAnimatorListener(this));

	}

	/**
	 * Checks the drawn pattern in the background.
	 *
	 * @param pattern
	 */
	private void comparePattern(List pattern) {
		// A null pattern starts nothing; the outcome arrives in PatternCheckTask.onPostExecute.
		if (pattern != null) {
			currentTask = new PatternCheckTask(this, progressView, pattern);
			currentTask.execute(new Void[0]);
		}
	}

	/**
	 * Finishes the activity with a successful result.
	 *
	 * @param patternSha1
	 *            the recorded pattern, or {@code null} when comparing
	 */
	private void finishWithPattern(char[] patternSha1) {
		// Creating returns the encoded pattern; comparing returns no pattern but unlocks the
		// target.
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			resultIntent.putExtra(EXTRA_PATTERN, patternSha1);
		} else {
			// The successful try is counted too, so two misses and then a match report 3.
			resultIntent.putExtra(EXTRA_RETRY_COUNT, failedAttempts + 1);
			unlockApp(this, packageName, fromAccess);
		}

		setResult(RESULT_OK, resultIntent);

		ResultReceiver receiver = getIntent().getParcelableExtra(
				EXTRA_RESULT_RECEIVER);

		if (receiver != null) {
			Bundle data = new Bundle();
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				data.putCharArray(EXTRA_PATTERN, patternSha1);
			} else {
				data.putInt(EXTRA_RETRY_COUNT, failedAttempts + 1);
			}
			receiver.send(RESULT_OK, data);
		}

		PendingIntent pendingIntentOk = (PendingIntent) getIntent()
				.getParcelableExtra(EXTRA_PENDING_INTENT_OK);

		// Sent with RESULT_OK and resultIntent as fill-in; a send failure is only logged.
		if (pendingIntentOk != null) {
			try {
				pendingIntentOk.send(this, RESULT_OK, resultIntent);
			} catch (Throwable ignored) {
				Log.e(className, "Error sending PendingIntent: "
						+ pendingIntentOk, ignored);
			}
		}
		finish();
	}

	/** Marks the app unlocked for the lock service; the passcode lock screen unlocks the same way. */
	public static void unlockApp(Context context, String packageName, boolean fromAccess) {
		// A null package, as with Wi-Fi and Bluetooth locks, leaves everything unchanged.
		if (packageName != null) {
			// When opened from the accessibility path the package is dropped straight from the
			// service's static set; otherwise the removal is broadcast with the action "<this
			// app's package>.removeapp" and the package in "packName".
			if (fromAccess) {
				WindowChangeDetectingService.lockedPackages.remove(packageName);
			} else {
				Intent intent = new Intent(context.getPackageName() + ".removeapp");
				intent.putExtra("packName", packageName);
				context.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Handles a pattern drawn while creating a new pattern.
	 *
	 * @param pattern
	 */
	private void handleCreatePattern(List pattern) {
		// Too few dots, for example 3 when minWiredDots is 4, shows the drawing as wrong with a
		// plural message and clears it after one second.
		if (pattern.size() < minWiredDots) {
			patternView.setDisplayMode(CLockPatternView.DisplayMode.Wrong);
			infoTextView.setText(
					getResources()
							.getQuantityString(R.plurals.alp_42447968_pmsg_connect_x_dots,
									minWiredDots, minWiredDots));
			patternView.postDelayed(clearPatternRunnable, 1000);
		} else if (getIntent().hasExtra(EXTRA_PATTERN)) {
			currentTask = new PatternRedrawTask(this, progressView, pattern);
			currentTask.execute(new Void[0]);
		} else {
			currentTask = new PatternRecordTask(this, progressView, pattern);
			currentTask.execute(new Void[0]);
		}
	}

	private int findFrontCameraId() {// 判断是否有前置摄像头
		// Stays -1 when no camera faces the front; the loop keeps the first front-facing index.
		int mCameraID = -1;
		int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int index = 0; index < cameraCount; ++index) {
			Camera.getCameraInfo(index, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				mCameraID = index;
				break;
			}
		}
		return mCameraID;
	}

	private void takeSelfie() {
		try {
			// An off-screen texture gives the camera a preview target, since a picture is taken
			// only while a preview runs and nothing is shown on screen.
			SurfaceTexture surText = new SurfaceTexture(0);
			// A camera left over from an earlier attempt is released first, so Camera.open can get
			// the device again.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			if (findFrontCameraId() >= 0) {
				camera = Camera.open(findFrontCameraId());
				try {
					camera.setPreviewTexture(surText);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				camera.startPreview();
				// The third callback of takePicture receives the JPEG data; saving it is left to
				// BreakInPhotoCallback.
				camera.takePicture(null, null, new BreakInPhotoCallback(this));
			}
		} catch (Exception exception) {
			// Any failure while opening or shooting only shows a toast; the lock screen keeps
			// working.
			Toast.makeText(getApplicationContext(), "Something Wrong!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the settings from the activity meta-data, falling back to the
	 * stored settings.
	 */
	private void readMetaData() {
		Bundle data = null;

		try {
			// Meta-data comes from this activity's manifest entry; a lookup failure leaves data
			// null so every setting falls back to stored values.
			data = getPackageManager().getActivityInfo(getComponentName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException ignored) {
			ignored.printStackTrace();
		}

		// --- minWiredDots ---
		if (data != null && data.containsKey("minWiredDots")) {
			// Manifest values pass through the library's validate methods, stored values are read
			// as they are.
			minWiredDots = com.haibison.android.lockpattern.util.Settings.Display.validateMinWiredDots(this,
					data.getInt("minWiredDots"));
		} else {
			minWiredDots = com.haibison.android.lockpattern.util.Settings.Display
					.getMinWiredDots(this);
		}

		// --- maxRetries ---
		if (data != null && data.containsKey("maxRetries")) {
			maxRetries = com.haibison.android.lockpattern.util.Settings.Display.validateMaxRetries(this,
					data.getInt("maxRetries"));
		} else {
			maxRetries = com.haibison.android.lockpattern.util.Settings.Display.getMaxRetries(this);
		}

		// --- autoSavePattern ---
		if (data != null && data.containsKey("autoSavePattern")) {
			autoSavePattern = data.getBoolean("autoSavePattern");
		} else {
			autoSavePattern = com.haibison.android.lockpattern.util.Settings.Security
					.isAutoSavePattern(this);
		}

		// --- captchaWiredDots ---
		if (data != null && data.containsKey("captchaWiredDots")) {
			captchaWiredDots = com.haibison.android.lockpattern.util.Settings.Display.validateCaptchaWiredDots(this,
					data.getInt("captchaWiredDots"));
		} else {
			captchaWiredDots = com.haibison.android.lockpattern.util.Settings.Display.getCaptchaWiredDots(this);
		}

		// --- stealthMode ---
		if (data != null && data.containsKey("stealthMode")) {
			stealthMode = data.getBoolean("stealthMode");
		} else {
			stealthMode = com.haibison.android.lockpattern.util.Settings.Display.isStealthMode(this);
		}

		// --- encrypterClass ---
		char[] encrypterClass = null;

		// A class name from meta-data takes precedence over the one stored in the security
		// settings.
		if (data != null && data.containsKey("encrypterClass")) {
			encrypterClass = data.getString("encrypterClass").toCharArray();
		} else {
			encrypterClass = com.haibison.android.lockpattern.util.Settings.Security
					.getEncrypterClass(this);
		}

		if (encrypterClass != null) {
			try {
				ClassLoader classLoader = getClassLoader();
				// The class is loaded by name without being initialised, then created with its
				// no-argument constructor.
				Class clazz = Class.forName(new String(encrypterClass), false, classLoader);
				encrypter = (com.haibison.android.lockpattern.util.IEncrypter) clazz
						.newInstance();
			} catch (Throwable ignored) {
				// Any failure while loading or creating the encrypter becomes
				// InvalidEncrypterException, which leaves onCreate and stops the activity.
				throw new com.haibison.android.lockpattern.util.InvalidEncrypterException();
			}
		}
	}

	/**
	 * Inflates the layout and sets up the views for the current action.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupViews() {
		// setupViews also runs from onConfigurationChanged, so the prompt, confirm state, display
		// mode and drawn pattern are saved from the old views before setContentView replaces them;
		// on the first call all four are null.
		CharSequence infoText = (this.infoTextView != null) ? this.infoTextView
				.getText() : null;
		Boolean confirmEnabled = (this.confirmButton != null) ? this.confirmButton
				.isEnabled() : null;
		CLockPatternView.DisplayMode displayMode = (this.patternView != null) ? this.patternView
				.getDisplayMode() : null;
		List pattern = (this.patternView != null) ? this.patternView
				.getPattern() : null;

		setContentView(R.layout.c_alp_lock_pattern_activity);

		// The banner ad is loaded on every layout build.
		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));

		this.infoTextView = (TextView) this
				.findViewById(R.id.alp_42447968_textview_info);
		this.patternView = (CLockPatternView) this
				.findViewById(R.id.alp_42447968_view_lock_pattern);
		this.footerView = this
				.findViewById(R.id.alp_42447968_viewgroup_footer);
		this.cancelButton = (Button) this
				.findViewById(R.id.alp_42447968_button_cancel);
		this.confirmButton = (Button) this
				.findViewById(R.id.alp_42447968_button_confirm);
		this.progressView = this
				.findViewById(R.id.alp_42447968_view_group_progress_bar);
		// Giving the progress view a click listener makes it consume taps, so touches do not reach
		// the views under it while a task runs.
		this.progressView.setOnClickListener(noOpClickListener);

		// On Lollipop and later the window draws its own status bar background, which is set to
		// black.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.BLACK);
		}

		packageName = getIntent().getStringExtra("packName");

		// With a package the icon and name are loaded off the main thread; without one the app
		// info row is hidden.
		if (packageName != null) {
			new AppIconTask(packageName).execute(new Void[0]);
		} else {
			findViewById(R.id.llAppInfo).setVisibility(View.GONE);
		}

		com.haibison.android.lockpattern.util.UI.adjustDialogSizeForLargeScreens(this.getWindow());
		
		// The custom wallpaper is a file in app storage; if it is missing the lock_bg drawable is
		// shown instead.
		File wallpaper = new File(getFilesDir()+"/lock_bg.jpg");
		// The file's last-modified time is the cache signature, so a replaced wallpaper is loaded
		// again rather than taken from Glide's cache.
		com.bumptech.glide.Glide.with(getApplicationContext())
		.load(wallpaper)
		.centerCrop()
		.dontAnimate()
		.error(R.drawable.lock_bg)
		.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(wallpaper.lastModified())))
		.placeholder(new ColorDrawable(Color.DKGRAY))
		.into((ImageView)findViewById(R.id.imageView1));

		// On large and extra-large screens the pattern view gets a fixed square size from
		// resources instead of the layout's size.
		int screenLayoutSize = getResources().getConfiguration().screenLayout;
		switch (screenLayoutSize & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			int size = getResources().getDimensionPixelSize(
					R.dimen.alp_42447968_lockpatternview_size);
			ViewGroup.LayoutParams params = patternView.getLayoutParams();
			params.width = size;
			params.height = size;
			patternView.setLayoutParams(params);
			break;
		}

		boolean hapticEnabled;
		// Haptic feedback follows the system setting; any error reading it turns feedback off.
		try {
			hapticEnabled = Settings.System.getInt(getContentResolver(),
					Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
		} catch (Throwable ex) {
			ex.printStackTrace();
			hapticEnabled = false;
		}

		this.patternView.setTactileFeedbackEnabled(hapticEnabled);

		// In stealth mode the drawn path is hidden; the listener and any saved pattern are
		// restored here, and the action block after this if/else runs in both modes and sets the
		// final prompt and buttons.
		if (stealthMode) {
			if (!ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				this.patternView.setInStealthMode(true);
				this.patternView.setOnPatternListener(patternListener);
				if (pattern != null && displayMode != null) {
					if (!ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction()))
						this.patternView.setPattern(displayMode, pattern);
				}

				if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
					cancelButton.setOnClickListener(cancelClickListener);
					confirmButton.setOnClickListener(confirmClickListener);
					cancelButton.setVisibility(View.VISIBLE);
					footerView.setVisibility(View.VISIBLE);

					if (infoText == null) {
						infoTextView.setText(infoText);
					} else {
						infoTextView
								.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
					}

					if (stage == null) {
						stage = DisplayStage.CONTINUE;
					}

					switch (stage) {
					case CONTINUE:
						confirmButton
								.setText(R.string.alp_42447968_cmd_continue);
						break;
					case DONE:
						confirmButton.setText(R.string.alp_42447968_cmd_confirm);
						break;
					}

					if (confirmEnabled != null) {
						confirmButton.setEnabled(confirmEnabled);
					}
				} else if (ACTION_COMPARE_PATTERN.equals(getIntent()
						.getAction())) {

					if (TextUtils.isEmpty(infoText)) {
						infoTextView.setText(infoText);
					} else if (fromReset) {
						infoTextView
								.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
					} else {
						infoTextView
								.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
					}

					if (getIntent()
							.hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {

						confirmButton.setOnClickListener(confirmClickListener);
						confirmButton
								.setText(R.string.alp_42447968_cmd_forgot_pattern);
						confirmButton.setEnabled(true);
						footerView.setVisibility(View.VISIBLE);
					}
				} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {

					infoTextView
							.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);

					List capPattern;

					if (!getIntent().hasExtra(EXTRA_PATTERN)) {
						capPattern = PatternCodec.generateRandomPattern(this.captchaWiredDots);

						getIntent().putParcelableArrayListExtra(EXTRA_PATTERN,
								(ArrayList<? extends Parcelable>) capPattern);
					} else {
						capPattern = getIntent().getParcelableArrayListExtra(
								EXTRA_PATTERN);
					}

					patternView.setPattern(
							CLockPatternView.DisplayMode.Animate, capPattern);
				}

			}

		} else {
			// Without stealth mode the path is visible; the listener and any pattern saved before
			// a rebuild are restored.
			this.patternView.setInStealthMode(false);
			this.patternView.setOnPatternListener(patternListener);
			if (pattern != null && displayMode != null)
				this.patternView.setPattern(displayMode, pattern);
		}

		// Create mode shows the footer with Cancel and the Continue/Confirm button; the saved
		// prompt wins over the default text.
		if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
			cancelButton.setOnClickListener(cancelClickListener);
			confirmButton.setOnClickListener(confirmClickListener);
			cancelButton.setVisibility(View.VISIBLE);
			footerView.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(infoText)) {
				infoTextView
						.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
			} else {
				infoTextView.setText(infoText);
			}

			// Only the first setup starts at CONTINUE; later rebuilds keep the current step and
			// its button label.
			if (stage == null) {
				stage = DisplayStage.CONTINUE;
			}

			switch (stage) {
			case CONTINUE:
				confirmButton.setText(R.string.alp_42447968_cmd_continue);
				break;
			case DONE:
				confirmButton.setText(R.string.alp_42447968_cmd_confirm);
				break;
			}

			// Restores whether Confirm was enabled before a rebuild; on the first build its layout
			// state stays.
			if (confirmEnabled != null) {
				confirmButton.setEnabled(confirmEnabled);
			}
		} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {

			// A saved prompt is kept; otherwise fromReset picks "draw an old pattern" and the
			// normal case "draw pattern to unlock".
			if (!TextUtils.isEmpty(infoText)) {
				infoTextView.setText(infoText);
			} else if (fromReset) {
				infoTextView
						.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
			} else {
				infoTextView
						.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
			}

			// The confirm button turns into a "forgot pattern" button only when a pending intent
			// for it was given.
			if (getIntent().hasExtra(EXTRA_PENDING_INTENT_FORGOT_PATTERN)) {

				confirmButton.setOnClickListener(confirmClickListener);
				confirmButton
						.setText(R.string.alp_42447968_cmd_forgot_pattern);
				confirmButton.setEnabled(true);
				footerView.setVisibility(View.VISIBLE);
			}
		} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {

			infoTextView
					.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);

			List capPattern;

			// The first build makes a random pattern of captchaWiredDots dots and stores it in the
			// intent, so later rebuilds, clears and PatternCheckTask all use the same pattern.
			if (!getIntent().hasExtra(EXTRA_PATTERN)) {
				capPattern = PatternCodec.generateRandomPattern(this.captchaWiredDots);
				getIntent().putParcelableArrayListExtra(EXTRA_PATTERN,
						(ArrayList<? extends Parcelable>) capPattern);
			} else {
				capPattern = getIntent().getParcelableArrayListExtra(
						EXTRA_PATTERN);
			}

			// Animate mode plays the pattern for the user; onPatternDetected ignores input while
			// this mode is on.
			patternView.setPattern(CLockPatternView.DisplayMode.Animate,
					capPattern);
		}

	}

	private void restoreConnectivity() {
		// Wi-Fi or Bluetooth comes back first, then the finish step is posted to run after the
		// current UI work.
		restoreConnectivity(this, wifiLock, btLock);
		// FinishLockRunnable runs on the main thread once this fingerprint callback has returned.
		rootLayout.post(new FinishLockRunnable(this));
	}

	/** Wi-Fi or Bluetooth back on after its lock is passed; the passcode lock screen does the same. */
	public static void restoreConnectivity(Context context, boolean wifiLock, boolean btLock) {
		SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		try {
			// Wi-Fi wins when both flags are set; the stored "wifiDisabled" flag is cleared with a
			// blocking commit before Wi-Fi is switched on.
			if (wifiLock) {
				prefsEditor.putBoolean("wifiDisabled", false);
				prefsEditor.commit();

				WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
				wifiManager.setWifiEnabled(true);
			} else if (btLock) {
				// Same for Bluetooth with the "btDisabled" flag and the default adapter.
				prefsEditor.putBoolean("btDisabled", false);
				prefsEditor.commit();

				BluetoothAdapter bluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				bluetoothAdapter.enable();
			}

		} catch (Exception e) {
			// Any exception, from the system service or the adapter, only shows a toast naming the
			// radio that failed.
			Toast.makeText(
					context.getApplicationContext(),
					"not able to start " + (wifiLock ? "WiFi" : "Bluetooth"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 999 with RESULT_OK reloads the wallpaper; the new last-modified signature makes
		// Glide read the new file instead of its cached image.
		if (requestCode == 999 && resultCode == Activity.RESULT_OK) {

			File wallpaper = new File(getFilesDir() + "/lock_bg.jpg");

			com.bumptech.glide.Glide.with(getApplicationContext())
					.load(wallpaper)
					.centerCrop()
					.dontAnimate()
					.placeholder(new ColorDrawable(Color.DKGRAY))
					.signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(wallpaper.lastModified())))
					.error(R.drawable.lock_bg)
					.into((ImageView) findViewById(R.id.imageView1));

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When the lock opened this screen the home screen is launched first, so the locked app
		// does not show behind it; super then closes the activity.
		if (isFromLock) {
			goHome(this);
		}
		super.onBackPressed();
	}

	/** Back on a lock screen opened by the lock goes home; the passcode lock screen does the same. */
	public static void goHome(Context context) {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		// NEW_TASK is required because the context passed in need not be an activity.
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(homeIntent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt for the new configuration; setupViews carries the prompt, button
		// state and drawing over.
		setupViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme from the extra is set before super.onCreate and before any view is built,
		// since later setTheme calls do not restyle views already made.
		if (getIntent().hasExtra(EXTRA_THEME)) {
			setTheme(getIntent().getIntExtra(EXTRA_THEME,
					R.style.Alp_42447968_Theme_Dark));
		}
		fromAccess = getIntent().getBooleanExtra("fromAccess", false);
		// The theme must define the theme-resources attribute; a result of 0 means it is missing
		// and the activity refuses to start.
		int themeRes = com.haibison.android.lockpattern.util.ResourceUtils.resolveAttribute(this,
				R.attr.alp_42447968_theme_resources);

		if (themeRes == 0) {
			throw new RuntimeException(
					"Please provide theme resource via attribute `alp_42447968_theme_resources`. "
							+ "For example: <item name=\"alp_42447968_theme_resources\">@style/Alp_42447968.ThemeResources.Light</item>");
		}

		Resources.Theme theme = getTheme();
		// Passing true forces the theme-resource values to override those already in the theme.
		theme.applyStyle(themeRes, true);

		super.onCreate(savedInstanceState);

		// Auto-save is forced on in the stored settings before readMetaData reads it, so only
		// meta-data setting autoSavePattern to false keeps a confirmed pattern from being saved.
		com.haibison.android.lockpattern.util.Settings.Security.setAutoSavePattern(this, true);

		// set the stealth mode
		boolean isStealthMode = getIntent().getBooleanExtra("isStealthMode",
				false);
		isFromLock = getIntent().getBooleanExtra("isFromLock", false);
		fromReset = getIntent().getBooleanExtra("fromReset", false);
		// The stealth extra is written to the settings first so readMetaData picks it up unless
		// meta-data overrides it.
		com.haibison.android.lockpattern.util.Settings.Display.setStealthMode(this, isStealthMode);
		readMetaData();

		resultIntent = new Intent();
		// Leaving the screen by any path that does not set a result reports a cancel.
		setResult(RESULT_CANCELED, resultIntent);

		// Read before setupViews, whose AppIconTask shows the Wi-Fi or Bluetooth icon based on
		// these flags.
		wifiLock = getIntent().getBooleanExtra("wifiLock", false);
		btLock = getIntent().getBooleanExtra("btLock", false);

		setupViews();
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

		isMute = prefs.getBoolean("isMute", true);
		prefsEditor = prefs.edit();

		selfieDir = getFilesDir() + "/selfieVault/";
		// Defaults to 1 when no count has been stored.
		tryCount = prefs.getInt("tryCount", 1);

		rootLayout = (RelativeLayout) findViewById(R.id.rll_main);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;

		// When fingerprint unlock is on, a successful match restores connectivity and finishes, in
		// parallel with pattern input.
		if (AppSettings.isFingerprintEnabled(this)) {
			com.github.ajalt.reprint.core.Reprint.initialize(this);
			com.github.ajalt.reprint.core.Reprint
					.authenticate(new ConnectivityRestoreListener());
			fingerprintEnabled = true;
		}

		// The fake crash cover appears only for lock-opened screens with the "isFakeCover"
		// preference set.
		if (prefs.getBoolean("isFakeCover", false) && isFromLock) {
			ViewStub stub = (ViewStub) findViewById(R.id.stub1);
			View inflated = stub.inflate();

			// The label becomes Wifi, Bluetooth or the locked app's name; if the app cannot be
			// found it stays "App".
			String label = "App";

			if (wifiLock) {
				label = "Wifi";
			} else if (btLock) {
				label = "Bluetooth";
			} else {

				try {
					label = (String) getPackageManager().getApplicationInfo(
							packageName, 0).loadLabel(getPackageManager());
				} catch (PackageManager.NameNotFoundException e) {
				}
			}

			((TextView) inflated.findViewById(R.id.textView1))
					.setText("Unfortunately, " + label + " has stopped");

			final Button btClose = (Button) inflated
					.findViewById(R.id.button1);

			// Posted so the width is read after layout; before that getWidth returns 0.
			btClose.post(new ButtonWidthRunnable(btClose));

			btClose.setOnClickListener(new FakeButtonClickListener(this));
			// A long enough swipe on the close button hides the cover and shows the lock; plain
			// taps reach FakeButtonClickListener.
			btClose.setOnTouchListener(new SwipeTouchListener(inflated));

		}
		findViewById(R.id.rlThemeIcon).setOnClickListener(
				new OpenBackgroundsClickListener(this));

	}

	@Override
	protected void onDestroy() {
		// A running check, record or redraw task is cancelled when the activity is destroyed.
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;

		// Back while comparing cancels the check, goes home when opened by the lock, and reports
		// RESULT_CANCELED with the retry count.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			if (currentTask != null) {
				currentTask.cancel(true);
			}
			if (isFromLock) {
				onBackPressed();
			}
			// Runs even after onBackPressed, so the result receiver and cancel pending intent are
			// still notified.
			finishWithResult(RESULT_CANCELED);

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		// Leaving the screen plays the lock fade-out; the enter animation is turned off in
		// onResume.
		overridePendingTransition(0, R.anim.lock_fade_out);
		super.onPause();
	}

	@Override
	protected void onResume() {
		overridePendingTransition(0, 0);

		// Fingerprint listening starts again on every resume with the current setting; a match
		// restores connectivity and finishes.
		fingerprintEnabled = AppSettings.isFingerprintEnabled(this);

		if (fingerprintEnabled) {

			com.github.ajalt.reprint.core.Reprint.initialize(this);
			com.github.ajalt.reprint.core.Reprint
					.authenticate(new ConnectivityRetryListener());
		}

		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Only before Honeycomb: a tap outside the window bounds plus the touch slop cancels, e.g.
		// with slop 16 a tap at x = -20 is outside, x = -10 is not.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (getWindow().peekDecorView() != null) {
					int x = (int) event.getX();
					int y = (int) event.getY();
					int slop = ViewConfiguration.get(this)
							.getScaledWindowTouchSlop();
					View decorView = getWindow().getDecorView();
					boolean isOutsideView = x < -slop || y < -slop
							|| x > decorView.getWidth() + slop
							|| y > decorView.getHeight() + slop;
					if (isOutsideView) {
						finishWithResult(RESULT_CANCELED);
						handled = true;
					}
				}
			}
		}
		if (!handled) {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Stages of creating a new pattern.
	 */
	private enum DisplayStage {
		/**
		 * The shown code assigns only CONTINUE and DONE.
		 */
		CONTINUE, FORGOT_PATTERN, DONE
	}

	/**
	 * Success restores Wi-Fi or Bluetooth and finishes the lock; failures are ignored so the
	 * pattern stays usable.
	 */
	class ConnectivityRetryListener implements com.github.ajalt.reprint.core.AuthenticationListener {

		@Override
		public void onSuccess(int moduleTag) {
			restoreConnectivity();
		}

		@Override
		public void onFailure(com.github.ajalt.reprint.core.AuthenticationFailureReason failureReason, boolean fatal,
				CharSequence errorMessage, int moduleTag, int errorCode) {

		}
	}

	/**
	 * Same handling as ConnectivityRetryListener, used for the authentication started in onCreate.
	 */
	class ConnectivityRestoreListener implements com.github.ajalt.reprint.core.AuthenticationListener {

		@Override
		public void onSuccess(int moduleTag) {
			restoreConnectivity();
		}

		@Override
		public void onFailure(com.github.ajalt.reprint.core.AuthenticationFailureReason failureReason, boolean fatal,
				CharSequence errorMessage, int moduleTag, int errorCode) {

		}
	}

	class ButtonWidthRunnable implements Runnable {

		private final Button button;

		ButtonWidthRunnable(Button button) {
			this.button = button;
		}

		@Override
		public void run() {
			// Integer 45 percent of the width, e.g. 400 px gives 180 px of swipe distance.
			buttonWidth = (button.getWidth() * 45) / 100;
		}
	}

	class SwipeTouchListener implements View.OnTouchListener {

		private final View view;

		SwipeTouchListener(View view) {
			this.view = view;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only touch-down and touch-up matter; move events fall through and return false.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownX = (int) event.getX();
				// A width still under 50, such as 0 before layout, falls back to 200 px.
				if (buttonWidth < 50)
					buttonWidth = 200;
				break;
			case MotionEvent.ACTION_UP:
				touchUpX = (int) event.getX();
				// With buttonWidth 180, a 200 px right swipe hides the cover, a 100 px swipe is
				// consumed without a click, and a 20 px move returns false so the click still
				// happens.
				if ((touchUpX - touchDownX) >= buttonWidth) {
					view.setVisibility(View.GONE);
					return true;
				} else if ((touchUpX - touchDownX) >= 50) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * Loads the icon for the app info row off the main thread and shows it with the name when
	 * done.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private class AppIconTask extends AsyncTask {

		String packageName;

		public AppIconTask(String packageName) {
			super();
			this.packageName = packageName;
		}

		protected void showIcon(Drawable icon) {

			if (icon != null) {
				// Before Jelly Bean only setBackgroundDrawable exists; newer versions use
				// setBackground.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					((ImageView) findViewById(R.id.ivAppIcon))
							.setBackgroundDrawable(icon);
				} else
					((ImageView) findViewById(R.id.ivAppIcon))
							.setBackground(icon);

			}

			// Wi-Fi and Bluetooth locks show a fixed name; app names are set by
			// LabelUpdateRunnable.
			if (wifiLock) {
				((TextView) findViewById(R.id.tvAppName)).setText("Wifi");
			} else if (btLock) {
				((TextView) findViewById(R.id.tvAppName)).setText("Bluetooth");
			}

			super.onPostExecute(icon);
		}

		/**
		 * Runs in doInBackground: fixed drawables for Wi-Fi and Bluetooth, otherwise the package's
		 * own icon.
		 */
		protected Drawable loadIconInBackground(Void... voids) {

			Drawable appIcon = null;
			if (wifiLock) {
				appIcon = getResources().getDrawable(R.drawable.wifi);
			} else if (btLock) {
				appIcon = getResources().getDrawable(R.drawable.bluetooth);
			} else {
				try {
					ApplicationInfo appInfo = getPackageManager()
							.getApplicationInfo(this.packageName, 0);
					// The label is set through runOnUiThread because views may only be changed on
					// the main thread.
					runOnUiThread(new LabelUpdateRunnable(appInfo));
					appIcon = appInfo.loadIcon(getPackageManager());
				} catch (PackageManager.NameNotFoundException e) {
					// An unknown package yields no icon, and showIcon then leaves the image
					// unchanged.
					appIcon = null;
				}

			}

			return appIcon;
		}

		class LabelUpdateRunnable implements Runnable {

			private final ApplicationInfo appInfo;

			LabelUpdateRunnable(ApplicationInfo appInfo) {
				this.appInfo = appInfo;
			}

			@Override
			public void run() {
				
				String appName = wifiLock ? "Wifi" : btLock ? "Bluetooth" : (String) appInfo
						.loadLabel(getPackageManager());
				((TextView) findViewById(R.id.tvAppName)).setText(appName);
			}
		}

		@Override
		protected Object doInBackground(Object... voids) {
			// The raw AsyncTask hands over an Object array; the cast lets the typed helper do the
			// work.
			return loadIconInBackground((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object icon) {
			showIcon((Drawable) icon);
		}
	}

	/**
	 * Checks a drawn pattern in the background for the compare and captcha actions and handles
	 * success or failure on the main thread.
	 */
	class PatternCheckTask extends com.haibison.android.lockpattern.util.LoadingView {

		private final List patterns;

		PatternCheckTask(Context context, View progressBarView,
				List patterns) {
			super(context, progressBarView);
			this.patterns = patterns;
		}

		protected Object checkPattern(Void... voids) {

			// The stored pattern comes from the intent first and from the security settings
			// otherwise.
			if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				char[] patternSha1 = getIntent().getCharArrayExtra(
						EXTRA_PATTERN);

				if (patternSha1 == null) {
					patternSha1 = com.haibison.android.lockpattern.util.Settings.Security
							.getPattern(CLockPatternActivity.this);
				}

				// With no stored pattern anywhere the check falls through to false, so every
				// attempt counts as a failure.
				if (patternSha1 != null) {
					// With an encrypter the stored value is decrypted and compared as a list;
					// without one the drawing is hashed and compared character by character.
					return (encrypter != null) ? patterns.equals(encrypter.decrypt(
							CLockPatternActivity.this, patternSha1)) : Arrays
							.equals(patternSha1, PatternCodec.hashPattern(
									patterns).toCharArray());
				}
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				// For the captcha the drawing must equal the pattern list stored in the intent by
				// setupViews.
				return patterns.equals(getIntent().getParcelableArrayListExtra(
						EXTRA_PATTERN));
			}

			return false;
		}

		@Override
		protected Object doInBackground(Object... voids) {
			return checkPattern((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object status) {
			super.onPostExecute(status);

			// On success Wi-Fi or Bluetooth is restored as in the static restoreConnectivity, then
			// finishWithPattern(null) ends with RESULT_OK.
			if ((Boolean) status) {
				try {
					if (wifiLock) {
						prefsEditor.putBoolean("wifiDisabled", false);
						prefsEditor.commit();

						WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
						wifiManager.setWifiEnabled(true);
					} else if (btLock) {
						prefsEditor.putBoolean("btDisabled", false);
						prefsEditor.commit();

						BluetoothAdapter bluetoothAdapter = BluetoothAdapter
								.getDefaultAdapter();
						bluetoothAdapter.enable();
					}

				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							"not able to start "
									+ (wifiLock ? "WiFi" : "Bluetooth"),
							Toast.LENGTH_SHORT).show();
				}
				finishWithPattern(null);
			} else {
				// The count also goes into resultIntent at once, so any later ending reports it.
				failedAttempts++;
				resultIntent.putExtra(EXTRA_RETRY_COUNT, failedAttempts);

				// With maxRetries 5, the fifth failure shows a toast and ends with code 2 instead
				// of showing the wrong pattern.
				if (failedAttempts >= maxRetries) {
					Toast.makeText(getApplicationContext(),
							"Maximum Try Over", Toast.LENGTH_LONG).show();
					// onBackPressed goes home first when the lock opened the screen, then
					// finishWithResult reports the code.
					onBackPressed();

					finishWithResult(2);
				} else {

					// A break-in photo is taken only when the setting is on and the lock opened
					// the screen, one second after the failure.
					if (AppSettings.isBreakInPhotoEnabled(CLockPatternActivity.this)) {
						if (isFromLock) {
							new Handler().postDelayed(new CaptureRetryRunnable(),
									1000);
						}
					}

					// The drawing turns red with a retry prompt and is cleared after one second
					// unless the user starts again first.
					patternView.setDisplayMode(CLockPatternView.DisplayMode.Wrong);
					infoTextView
							.setText(R.string.alp_42447968_msg_try_again);
					patternView.postDelayed(clearPatternRunnable, 1000);
				}
			}
		}
	}

	class CaptureRetryRunnable implements Runnable {

		@Override
		public void run() {
			takeSelfie();
		}
	}

	/**
	 * Checks the confirming redraw in create mode against the pattern recorded in EXTRA_PATTERN.
	 */
	class PatternRedrawTask extends com.haibison.android.lockpattern.util.LoadingView {

		private final List patterns;

		PatternRedrawTask(Context context, View progressBarView,
				List patterns) {
			super(context, progressBarView);
			this.patterns = patterns;
		}

		protected Object checkRedrawnPattern(Void... voids) {
			// With an encrypter the recorded value is decrypted and compared as a list; otherwise
			// the redraw is hashed and compared with the recorded chars.
			return (encrypter != null) ? patterns.equals(encrypter.decrypt(
					CLockPatternActivity.this, getIntent()
							.getCharArrayExtra(EXTRA_PATTERN)))
					: Arrays.equals(getIntent().getCharArrayExtra(EXTRA_PATTERN),
							PatternCodec.hashPattern(patterns).toCharArray());
		}

		@Override
		protected Object doInBackground(Object... voids) {
			return checkRedrawnPattern((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object status) {
			super.onPostExecute(status);

			// A match enables Confirm; a mismatch keeps it disabled and shows the drawing as wrong
			// until it clears after one second.
			if ((Boolean) status) {
				infoTextView
						.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
				confirmButton.setEnabled(true);
			} else {
				infoTextView
						.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
				confirmButton.setEnabled(false);
				patternView.setDisplayMode(CLockPatternView.DisplayMode.Wrong);
				patternView.postDelayed(clearPatternRunnable, 1000);
			}
		}
	}

	/**
	 * Encodes the first drawing in create mode in the background.
	 */
	class PatternRecordTask extends com.haibison.android.lockpattern.util.LoadingView {

		private final List patterns;

		PatternRecordTask(Context context, View progressBarView,
				List patterns) {
			super(context, progressBarView);
			this.patterns = patterns;
		}

		protected Object encryptPattern(Void... voids) {
			// The encrypter's output is used when one is loaded, otherwise the hash from
			// PatternCodec as chars.
			return (encrypter != null) ? encrypter.encrypt(
					CLockPatternActivity.this, patterns) : PatternCodec
					.hashPattern(patterns).toCharArray();
		}

		@Override
		protected Object doInBackground(Object... voids) {
			return encryptPattern((Void[]) voids);
		}

		@Override
		protected void onPostExecute(Object status) {
			super.onPostExecute(status);

			// Kept in the intent so handleCreatePattern knows a drawing was recorded and
			// PatternRedrawTask and the confirm button can read it.
			getIntent().putExtra(EXTRA_PATTERN, (char[]) status);

			infoTextView
					.setText(R.string.alp_42447968_msg_pattern_recorded);
			confirmButton.setEnabled(true);
		}
	}

	/**
	 * Posted one second after a wrong or too-short drawing.
	 */
	class ClearPatternRunnable implements Runnable {

		@Override
		public void run() {
			patternView.clearPattern();
			// The listener's cleared handler is called directly so the prompt, display mode and
			// buttons reset together with the view.
			patternListener.onPatternCleared();
		}
	}

	class CancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			finishWithResult(RESULT_CANCELED);
		}
	}

	/**
	 * In create mode the first press moves to the redraw step and the second saves and returns the
	 * pattern; in compare mode the button acts as "forgot pattern".
	 */
	class ConfirmClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {

				// Confirm stays disabled after the step change until PatternRedrawTask sees a
				// matching redraw.
				if (stage == DisplayStage.CONTINUE) {
					stage = DisplayStage.DONE;

					patternView.clearPattern();
					infoTextView
							.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
					confirmButton.setText(R.string.alp_42447968_cmd_confirm);
					confirmButton.setEnabled(false);

				} else {
					// This is the encoded value PatternRecordTask stored.
					char[] patternSha1 = getIntent().getCharArrayExtra(
							EXTRA_PATTERN);

					// Stored in the settings only when auto-save is on; the caller always gets the
					// value in the result.
					if (autoSavePattern) {
						com.haibison.android.lockpattern.util.Settings.Security
								.setPattern(CLockPatternActivity.this, patternSha1);
					}
					finishWithPattern(patternSha1);
				}
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				// The forgot-pattern intent is sent if present, failures are logged, and the
				// activity always ends with code 3.
				PendingIntent pendingIntent = null;

				try {
					pendingIntent = getIntent().getParcelableExtra(
							EXTRA_PENDING_INTENT_FORGOT_PATTERN);
					if (pendingIntent != null) {
						pendingIntent.send();
					}
				} catch (Throwable ignored) {
					Log.e(className, "Error sending pending intent: "
							+ pendingIntent, ignored);
				}
				finishWithResult(3);
			}
		}
	}

	class NoOpClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// no-op
		}
	}

	/**
	 * Reacts to the pattern view: resets prompts when drawing starts or is cleared, and dispatches
	 * finished drawings by action.
	 */
	class PatternViewListener implements CLockPatternView.PatternListener {

		@Override
		public void onPatternStart() {
			// A pending clear from an earlier wrong drawing is cancelled so it cannot wipe the new
			// stroke.
			patternView.removeCallbacks(clearPatternRunnable);
			patternView.setDisplayMode(CLockPatternView.DisplayMode.Correct);

			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				infoTextView
						.setText(R.string.alp_42447968_msg_release_finger_when_done);
				confirmButton.setEnabled(false);
				// In the first create step a new drawing discards the recorded one; in the DONE
				// step it stays as the reference for the redraw.
				if (stage == DisplayStage.CONTINUE)
					getIntent().removeExtra(EXTRA_PATTERN);
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				if (fromReset) {
					infoTextView
							.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
				} else {
					infoTextView
							.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
				}
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {
				infoTextView
						.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
			}
		}

		@Override
		public void onPatternDetected(List pattern) {
			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				handleCreatePattern(pattern);
			} else if (ACTION_COMPARE_PATTERN
					.equals(getIntent().getAction())) {
				comparePattern(pattern);
			} else if (ACTION_VERIFY_CAPTCHA
					.equals(getIntent().getAction())) {
				// Input is ignored while the captcha is still being animated.
				if (!CLockPatternView.DisplayMode.Animate.equals(patternView
						.getDisplayMode())) {
					comparePattern(pattern);
				}
			}
		}

		@Override
		public void onPatternCleared() {
			// Drops any queued clear, since the view is already clear.
			patternView.removeCallbacks(clearPatternRunnable);

			if (ACTION_CREATE_PATTERN.equals(getIntent().getAction())) {
				patternView.setDisplayMode(CLockPatternView.DisplayMode.Correct);
				confirmButton.setEnabled(false);

				// Back in the first step the recorded pattern is removed, so the next drawing
				// starts over.
				if (stage == DisplayStage.CONTINUE) {
					getIntent().removeExtra(EXTRA_PATTERN);
					infoTextView
							.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
				} else {
					infoTextView
							.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
				}
			} else if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
				patternView.setDisplayMode(CLockPatternView.DisplayMode.Correct);

				if (fromReset) {
					infoTextView
							.setText(R.string.alp_42447968_msg_draw_an_old_pattern);
				} else {
					infoTextView
							.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
				}
			} else if (ACTION_VERIFY_CAPTCHA.equals(getIntent().getAction())) {

				infoTextView
						.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);

				// The captcha pattern stored in the intent is played again after every clear.
				List capPattern = getIntent()
						.getParcelableArrayListExtra(EXTRA_PATTERN);

				patternView.setPattern(CLockPatternView.DisplayMode.Animate,
						capPattern);
			}
		}

		/**
		 * Single added cells need no handling; only finished drawings are checked.
		 */
		@Override
		public void onPatternCellAdded(List pattern) {
			// no-op
		}
	}

}
