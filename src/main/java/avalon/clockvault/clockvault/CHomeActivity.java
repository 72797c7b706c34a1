/*
 * Home screen of the vault. On create and on every resume it makes sure the private folder tree in
 * app-internal storage and a matching tree on external storage exist. It then counts entries in
 * either the real folders or the decoy "fake" folders, chosen by the FakePasscode intent extra.
 * That same flag hides the settings menu item and the break-in alert card, and it is forwarded to
 * the image and video vault screens. When face-down lock is enabled and an accelerometer exists, a
 * sensor listener is registered in onResume and unregistered in onStop.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import avalon.clockvault.clockvault.settings.CBreakInAlertActivity;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.prefs.ContactRepository;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.List;

public class CHomeActivity extends android.support.v7.app.AppCompatActivity {
    public static CHomeActivity homeInstance;
    File externalAudioDir;
    File externalNotesDir;
    File externalFileDir;
    File externalImageDir;
    File externalVideoDir;
    File externalDownloadDir;
    /**
     * Entry counts of the active vault folders, kept as decimal strings; recomputed in both
     * onCreate and onResume from directory listings and the contact repository.
     */
    String imageCount;
    String videoCount;
    String audioCount;
    String fileCount;
    String contactCount;
    Sensor accelerometer;
    /**
     * Gates both registerListener and unregisterListener, so the sensor listener is only touched
     * on devices that reported an accelerometer.
     */
    boolean hasSensor;
    ImageButton imageButton;
    ImageButton videoButton;
    ImageButton socialMediaButton;
    ImageButton atmButton;
    ImageButton audioButton;
    ImageButton contactsButton;
    ImageButton fileButton;
    ImageButton appLockButton;
    Toolbar toolbar;
    File rootDir;
    File imagesDir;
    File videoDir;
    File audioDir;
    File notesDir;
    File fileDir;
    File downloadDir;
    File externalRootDir;
    File breakInDir;
    ContactRepository vaultStats;
    /**
     * False unless the launching intent carries FakePasscode=true. When set, it selects the decoy
     * folders and decoy contact count, hides settings and break-in alerts, and is passed on to the
     * image and video vault screens.
     */
    boolean fakePasscode = false;
    File fakeImagesDir;
    File fakeVideoDir;
    File fakeAudioDir;
    File fakeFileDir;
    SensorManager sensorManager;
    /**
     * Built once per activity instance so that onStop passes the identical object to
     * unregisterListener that onResume registered; a new instance would not be unregistered.
     */
    private SensorEventListener sensorListener = new HomeSensorListener(this);
    CardView breakInAlertCard;
    TextView breakInAlertText;
    /**
     * Starts true but is overwritten from the stored setting in onCreate before it is used.
     */
    boolean showInstruction = true;
    boolean faceUp = false;

    /**
     * Assigns every folder field and creates each missing folder with a single-level mkdir, so
     * each parent block must come before its children (root before images, external root before
     * its subfolders). Existing folders are left as they are, which keeps repeat calls from
     * onCreate and onResume harmless. The internal root under getFilesDir() holds real and decoy
     * media folders plus download, notes and breakin.
     */
    private void createFolders() {
        rootDir = new File(getFilesDir(), getResources().getString(R.string.folder));
        if (!rootDir.exists()) {
            rootDir.mkdir();
        }

        imagesDir = new File(rootDir, "images");
        if (!imagesDir.exists()) {
            imagesDir.mkdir();
        }

        videoDir = new File(rootDir, "video");
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }

        audioDir = new File(rootDir, "audio");
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }

        downloadDir = new File(rootDir, "download");
        if (!downloadDir.exists()) {
            downloadDir.mkdir();
        }

        fileDir = new File(rootDir, "file");
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }

        notesDir = new File(rootDir, "notes");
        if (!notesDir.exists()) {
            notesDir.mkdir();
        }

        // Decoy counterparts of the real media folders; in decoy mode the counts are read from
        // these instead of from images, video, audio and file.
        fakeImagesDir = new File(rootDir, "fakeimages");
        if (!fakeImagesDir.exists()) {
            fakeImagesDir.mkdir();
        }

        fakeVideoDir = new File(rootDir, "fakevideo");
        if (!fakeVideoDir.exists()) {
            fakeVideoDir.mkdir();
        }

        fakeAudioDir = new File(rootDir, "fakeaudio");
        if (!fakeAudioDir.exists()) {
            fakeAudioDir.mkdir();
        }

        fakeFileDir = new File(rootDir, "fakefile");
        if (!fakeFileDir.exists()) {
            fakeFileDir.mkdir();
        }

        // Parallel tree on primary external storage using the same folder name. Its image
        // subfolder is named "image" (singular), which is the target the image viewer's unhide
        // task writes to.
        externalRootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.folder));
        if (!externalRootDir.exists()) {
            externalRootDir.mkdir();
        }

        externalImageDir = new File(externalRootDir, "image");
        if (!externalImageDir.exists()) {
            externalImageDir.mkdir();
        }

        externalVideoDir = new File(externalRootDir, "video");
        if (!externalVideoDir.exists()) {
            externalVideoDir.mkdir();
        }
        externalAudioDir = new File(externalRootDir, "audio");
        if (!externalAudioDir.exists()) {
            externalAudioDir.mkdir();
        }

        externalDownloadDir = new File(externalRootDir, "download");
        if (!externalDownloadDir.exists()) {
            externalDownloadDir.mkdir();
        }

        externalFileDir = new File(externalRootDir, "file");
        if (!externalFileDir.exists()) {
            externalFileDir.mkdir();
        }

        externalNotesDir = new File(externalRootDir, "notes");
        if (!externalNotesDir.exists()) {
            externalNotesDir.mkdir();
        }

        // Break-in folder lives in the internal root, not in the external tree.
        breakInDir = new File(rootDir, "breakin");
        if (!breakInDir.exists()) {
            breakInDir.mkdir();
        }
    }

    /**
     * Back does not leave the screen directly: super.onBackPressed is never called, and a rating
     * dialog is shown instead. Its two buttons are handled by listeners that receive this
     * activity.
     */
    @Override
    public void onBackPressed() {

        new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(this)
                .setTitle("Rate 5 Star")
                .withIconAnimation(true)
                .setDescription("We're glad you're enjoying using our app! Whould you mind giving us a rating and review? It really help us out! Thanks for your support :)")
                .setHeaderDrawable(R.drawable.img_ratenow_background)
                .setPositiveText("Rate now")
                .setNegativeText("Exit")
                .withDialogAnimation(true)
                .onPositive(new RatePositiveListener(this))
                .onNegative(new HomeExitDialogCallback(this))
                .show();


    }

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static reference to the most recently created instance. Every onCreate replaces it, and
        // onDestroy clears it while it still points at this screen.
        homeInstance = this;
        // Layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.c_activity_home);
        AdManager.loadInterstitial(this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        // Must run before the count block further down, which lists the directory fields assigned
        // here.
        createFolders();
        // With no extra present the flag keeps its false default, so the screen opens in real
        // mode.
        if (getIntent().hasExtra("FakePasscode")) {
            fakePasscode = getIntent().getBooleanExtra("FakePasscode", false);
        }
        showInstruction = AppSettings.shouldShowInstruction(this);
        // The instruction dialog keeps appearing on each onCreate until OK is pressed, because
        // InstructionDialogCallback is what stores false.
        if (showInstruction) {
            new com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog.Builder(this)
                    .setTitle("Instruction")
                    .withIconAnimation(false)
                    .setScrollable(true, 50)
                    .setDescription(getResources().getString(R.string.instruction) + getResources().getString(R.string.device_admin_description))
                    .setPositiveText("OK")
                    .setStyle(com.github.javiersantos.materialstyleddialogs.enums.Style.HEADER_WITH_TITLE)
                    .withDialogAnimation(true)
                    .setHeaderColor(R.color.top_color)
                    .onPositive(new InstructionDialogCallback())

                    .show();
        }
        // Only the sensor is looked up here; the listener is attached in onResume so it follows
        // the visible lifecycle.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);

        // if there is at least one accelerometer on the device, take the first one
        if (sensors.size() > 0) {
            hasSensor = true;
            accelerometer = sensors.get(0);
        } else {
            hasSensor = false;
        }
        vaultStats = new ContactRepository(this);
        // Example: in decoy mode with 3 entries in fakeimages, imageCount becomes "3" no matter
        // how many files the real images folder holds.
        if (fakePasscode) {
            imageCount = String.valueOf(fakeImagesDir.list().length);
            videoCount = String.valueOf(fakeVideoDir.list().length);
            audioCount = String.valueOf(fakeAudioDir.list().length);
            fileCount = String.valueOf(fakeFileDir.list().length);
            contactCount = String.valueOf(vaultStats.getFakeContactCount());
        } else {
            imageCount = String.valueOf(imagesDir.list().length);
            videoCount = String.valueOf(videoDir.list().length);
            audioCount = String.valueOf(audioDir.list().length);
            fileCount = String.valueOf(fileDir.list().length);
            contactCount = String.valueOf(vaultStats.getContactCount());
        }
        breakInAlertText = (TextView) findViewById(R.id.txt_breakin_alert_home);
        imageButton = (ImageButton) findViewById(R.id.img_maingrid_image);
        videoButton = (ImageButton) findViewById(R.id.img_maingrid_video);
        socialMediaButton=(ImageButton)findViewById(R.id.img_maingrid_social_media);
        atmButton=(ImageButton)findViewById(R.id.img_maingrid_atm);
        audioButton = (ImageButton) findViewById(R.id.img_maingrid_audio);
        fileButton = (ImageButton) findViewById(R.id.img_maingrid_file);
        contactsButton = (ImageButton) findViewById(R.id.img_maingrid_contacts);
        appLockButton = (ImageButton) findViewById(R.id.img_maingrid_applock);
        breakInAlertCard = (CardView) findViewById(R.id.btn_breakinalert);
        // Decoy sessions never see break-in alerts. In real mode the card shows the stored count,
        // for example 2 gives "2 new Break-In Alert", and a count of 0 hides it.
        if (fakePasscode) {
            breakInAlertCard.setVisibility(View.GONE);

        } else {
            int breakins = AppSettings.getBreakInCount(getApplicationContext());
            if (breakins > 0) {
                breakInAlertCard.setVisibility(View.VISIBLE);
                breakInAlertText.setText(breakins + " new Break-In Alert");
            } else {
                breakInAlertCard.setVisibility(View.GONE);
            }
        }


        // Stores a path to a dot-prefixed ".download" folder under Android/data/<package>/<folder>
        // on external storage into the shared static AppUtils.selectedItem.
        AppUtils.selectedItem = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android/data/" + getPackageName() + File.separator + getResources().getString(R.string.folder) + File.separator + ".download";
        // Image and video listeners are inner classes that read fakePasscode directly; the others
        // receive this activity through their constructors.
        breakInAlertCard.setOnClickListener(new BreakInAlertClickListener());
        imageButton.setOnClickListener(new ImageClickListener());
        videoButton.setOnClickListener(new VideoClickListener());
        audioButton.setOnClickListener(new AudioVaultClickListener(this));
        fileButton.setOnClickListener(new FileVaultClickListener(this));
        contactsButton.setOnClickListener(new ContactVaultClickListener(this));
        appLockButton.setOnClickListener(new AppListClickListener(this));
        socialMediaButton.setOnClickListener(new SocialMediaClickListener(this));
        atmButton.setOnClickListener(new NotesClickListener(this));

    }

    /**
     * The browser item is always shown, while settings are hidden in decoy mode so a decoy session
     * cannot open the settings screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.action_menu_home, menu);
        MenuItem settings = menu.findItem(R.id.menu_setting);
        menu.findItem(R.id.menu_browser).setVisible(true);
        if (fakePasscode) {
            settings.setVisible(false);

        } else {
            settings.setVisible(true);
        }
        return true;
    }

    /**
     * Routes the browser item to the downloads screen and the settings item to the settings
     * screen; any other id falls through to the superclass, which handles items such as Up.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_browser:
                startActivity(new Intent(CHomeActivity.this, CDownloadsActivity.class));
                result = true;
                break;
            case R.id.menu_setting:
                startActivity(new Intent(getApplicationContext(), CSettingsActivity.class));
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Repeats onCreate's folder and count work so the counts reflect files added or removed in the
     * vault screens before returning here. The repository is recreated only if it was lost.
     */
    @Override
    protected void onResume() {
        super.onResume();
        createFolders();
        if (vaultStats == null) {
            vaultStats = new ContactRepository(this);
        }
        if (fakePasscode) {
            imageCount = String.valueOf(fakeImagesDir.list().length);
            videoCount = String.valueOf(fakeVideoDir.list().length);
            audioCount = String.valueOf(fakeAudioDir.list().length);
            fileCount = String.valueOf(fakeFileDir.list().length);
            contactCount = String.valueOf(vaultStats.getFakeContactCount());
        } else {
            imageCount = String.valueOf(imagesDir.list().length);
            videoCount = String.valueOf(videoDir.list().length);
            audioCount = String.valueOf(audioDir.list().length);
            fileCount = String.valueOf(fileDir.list().length);
            contactCount = String.valueOf(vaultStats.getContactCount());
        }
        // The setting is read afresh on each resume, so enabling face-down lock in settings takes
        // effect when this screen comes back into view.
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // Refreshed on each resume so that a count reset by tapping the card hides the card when
        // the user returns from the alert screen.
        if (fakePasscode) {
            breakInAlertCard.setVisibility(View.GONE);
        } else {
            if (breakInAlertCard != null && breakInAlertText != null) {
                int breakins = AppSettings.getBreakInCount(getApplicationContext());
                if (breakins > 0) {
                    breakInAlertCard.setVisibility(View.VISIBLE);
                    breakInAlertText.setText(breakins + " new Break-In Alert");
                } else {
                    breakInAlertCard.setVisibility(View.GONE);
                }
            } else {
                breakInAlertCard.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Counterpart of the registration in onResume, under the same two conditions, so sensor events
     * stop while the screen is not visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Compared before clearing so that destroying an older instance after a newer one has run
        // onCreate leaves the newer reference in place.
        if (homeInstance == this) {
            homeInstance = null;
        }
    }

    /**
     * Opens the vault screen in image mode and forwards the current fakePasscode, so the vault
     * receives the same real or decoy mode as this screen.
     */
    class ImageClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            Intent imageIntent = new Intent(CHomeActivity.this, CVaultActivity.class);
            imageIntent.putExtra("Type", "Image");
            imageIntent.putExtra("FakePasscode", fakePasscode);
            startActivity(imageIntent);
        }

    }

    /**
     * Same as the image listener but with Type "Video".
     */
    class VideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent videoIntent = new Intent(CHomeActivity.this, CVaultActivity.class);
            videoIntent.putExtra("Type", "Video");
            videoIntent.putExtra("FakePasscode", fakePasscode);
            startActivity(videoIntent);
        }

    }



    /**
     * Stores false so that later onCreate calls skip the instruction dialog, then closes it.
     */
    class InstructionDialogCallback implements com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback {

        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
            AppSettings.setShowInstruction(getApplicationContext(), false);
            dialog.dismiss();
        }
    }

    class BreakInAlertClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            startActivity(new Intent(CHomeActivity.this, CBreakInAlertActivity.class));
            // The count is cleared as soon as the alert screen is started, so when this screen
            // resumes the card is hidden.
            AppSettings.setBreakInCount(getApplicationContext(), 0);
        }
    }

}
