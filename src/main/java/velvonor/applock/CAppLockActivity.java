/*
 * Reads the locked target from the intent extras and shows its icon and name. Digit keys build a
 * passcode in a StringBuilder whose length sets the dots shown. At four digits the code is
 * compared with the stored "password" preference, and either unlock() or wrongPasscode() runs. A
 * wrong code clears the entry and, for lock launches with break-in photos enabled, takes a
 * front-camera picture. Fingerprint authentication starts on every resume when enabled, and back
 * from a lock launch goes home first.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.github.ajalt.reprint.core.Reprint;

import java.io.File;

import avalon.applock.lockpattern.BreakInPhotoCallback;
import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.CForgetPasscodeActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.prefs.AppSettings;

/**
 * The passcode lock screen, the counterpart of CLockPatternActivity: four digits on a keypad (with the key
 * sound and vibration chosen in the app-lock settings) are compared with the app passcode ("password").
 * The right code unlocks as the pattern screen does; five wrong ones go to the home screen.
 */
public class CAppLockActivity extends Activity implements View.OnClickListener {

    /**
     * Each key's index in this array is the digit it enters, so the order must stay 0 to 9.
     */
    static final int[] KEY_IDS = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4,
            R.id.key5, R.id.key6, R.id.key7, R.id.key8, R.id.key9};
    /**
     * Counted per activity instance, starting from 0.
     */
    static final int MAX_RETRIES = 5;

    SharedPreferences prefs;
    String packageName;
    /**
     * fromAccess and isFromLock say how the screen was launched. wifiLock and btLock take
     * precedence over packageName for the icon and name shown.
     */
    boolean fromAccess, isFromLock, wifiLock, btLock;
    final StringBuilder entered = new StringBuilder();
    int failedAttempts;
    TextView infoText, dotsText;
    SoundPool soundPool;
    int soundId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_app_lock);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        packageName = getIntent().getStringExtra("packName");
        fromAccess = getIntent().getBooleanExtra("fromAccess", false);
        isFromLock = getIntent().getBooleanExtra("isFromLock", false);
        wifiLock = getIntent().getBooleanExtra("wifiLock", false);
        btLock = getIntent().getBooleanExtra("btLock", false);
        infoText = (TextView) findViewById(R.id.tvPasscodeInfo);
        dotsText = (TextView) findViewById(R.id.tvPasscodeDots);

        File wallpaper = new File(getFilesDir() + "/lock_bg.jpg");
        // The signature is the file's last-modified time, so Glide reloads after the wallpaper
        // changes. A missing file falls back to the lock_bg drawable.
        Glide.with(getApplicationContext()).load(wallpaper).centerCrop().dontAnimate().error(R.drawable.lock_bg)
                .signature(new StringSignature(String.valueOf(wallpaper.lastModified())))
                .into((ImageView) findViewById(R.id.imageView1));

        ImageView icon = (ImageView) findViewById(R.id.ivAppIcon);
        TextView name = (TextView) findViewById(R.id.tvAppName);
        if (wifiLock) {
            icon.setImageResource(R.drawable.wifi);
            name.setText("Wifi");
        } else if (btLock) {
            icon.setImageResource(R.drawable.bluetooth);
            name.setText("Bluetooth");
        } else if (packageName != null) {
            // A package that cannot be found leaves the layout's default icon and name.
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(packageName, 0);
                icon.setImageDrawable(info.loadIcon(getPackageManager()));
                name.setText(info.loadLabel(getPackageManager()));
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        for (int id : KEY_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.keyDel).setOnClickListener(this);
        findViewById(R.id.tvForgotPasscode).setOnClickListener(this);

        // One stream is enough, because each press plays the same single sound.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // The stored value is a raw resource id, and 0 means no sound. soundId stays 0 when sound
        // is off, and onClick checks for that before playing.
        int sound = prefs.getInt("keypad_sound", R.raw.click);
        if (prefs.getBoolean("sound_flag_app", true) && sound != 0) {
            soundId = soundPool.load(this, sound, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppSettings.isFingerprintEnabled(this)) {
            Reprint.initialize(this);
            // Runs on every resume. PasscodeFingerprintListener is given this activity so it can
            // act on the result.
            Reprint.authenticate(new PasscodeFingerprintListener(this));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvForgotPasscode) {
            Intent forget = new Intent(getApplicationContext(), CForgetPasscodeActivity.class);
            forget.putExtra("isFromReset", true);
            startActivity(forget);
            finish();
            return;
        }
        // Delete only trims the entry, with no sound or vibration. With nothing entered it just
        // redraws the dots.
        if (id == R.id.keyDel) {
            if (entered.length() > 0) {
                entered.setLength(entered.length() - 1);
            }
        } else {
            if (soundId != 0) {
                soundPool.play(soundId, 1, 1, 0, 0, 1);
            }
            if (prefs.getBoolean("vib_flag_app", false)) {
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(40);
            }
            for (int i = 0; i < KEY_IDS.length; i++) {
                if (KEY_IDS[i] == id) {
                    // Appends the digit whose key id matches; any other id adds nothing.
                    entered.append(i);
                }
            }
        }
        // Shows one dot per entered digit by cutting the four-dot string to the entry length; for
        // example, two digits show two dots.
        dotsText.setText("\u2022\u2022\u2022\u2022".substring(0, entered.length()));
        if (entered.length() == 4) {
            // The default "" can never equal four digits, so without a stored passcode no code
            // unlocks.
            if (entered.toString().equals(prefs.getString("password", ""))) {
                unlock();
            } else {
                wrongPasscode();
            }
        }
    }

    /** The same steps as the pattern screen's success: Wi-Fi/Bluetooth back on, the app unlocked, finish. */
    void unlock() {
        // Connectivity is restored before the app is marked unlocked. RESULT_OK then informs a
        // caller that started this screen for a result.
        CLockPatternActivity.restoreConnectivity(this, wifiLock, btLock);
        CLockPatternActivity.unlockApp(this, packageName, fromAccess);
        setResult(RESULT_OK);
        finish();
    }

    private void wrongPasscode() {
        failedAttempts++;
        // Cleared before either branch, so the next digit starts a new code.
        entered.setLength(0);
        dotsText.setText("");
        if (failedAttempts >= MAX_RETRIES) {
            Toast.makeText(getApplicationContext(), "Maximum Try Over", Toast.LENGTH_LONG).show();
            // For a lock launch this goes home; either way the superclass then finishes the
            // screen.
            onBackPressed();
            return;
        }
        infoText.setText("Wrong passcode, try again");
        if (isFromLock && AppSettings.isBreakInPhotoEnabled(this)) {
            takeBreakInPhoto();
        }
    }

    private void takeBreakInPhoto() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Uses the first front-facing camera found. If there is none, no photo is taken and
        // nothing is shown.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    Camera camera = Camera.open(i);
                    // A SurfaceTexture gives the camera a preview target without a visible view,
                    // and the preview is started before takePicture.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                    // BreakInPhotoCallback is passed as the JPEG callback, so it receives the
                    // encoded picture.
                    camera.takePicture(null, null, new BreakInPhotoCallback(this));
                } catch (Exception e) {
                    // Any failure while opening or starting the camera shows a toast, and the
                    // passcode screen carries on.
                    Toast.makeText(getApplicationContext(), "Something Wrong!", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only lock launches go home first; otherwise back just closes this screen.
        if (isFromLock) {
            CLockPatternActivity.goHome(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The pool was created in onCreate, so releasing it here frees the loaded sound as well.
        soundPool.release();
        super.onDestroy();
    }
}
