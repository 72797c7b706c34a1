/*
 * Robolectric tests check that a background picked in CBackGroundsActivity ends up written to
 * lock_bg.jpg. setUp builds a folder tree under a temporary root holding one image, sea.png,
 * copied from a bundled asset. It then starts the process returned by SettingsTestSupport.standIn
 * on that root. tearDown destroys that process and resets ServiceCredentials.serviceHost to null.
 * Each test opens the activity through open, picks grid items through tap, and checks the file,
 * whether the activity is finishing and the result code.
 */
package velvonor.applock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import avalon.clockvault.clockvault.CCropBgActivity;
import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.SettingsTestSupport;
import avalon.media.AppImageEntry;
import avalon.webservice.config.ServiceCredentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: lock backgrounds from the bundled set, the gallery (through the crop screen) and the wallpaper service. */
public class CBackGroundsActivityTest extends LockTestBase {

    /**
     * JUnit gives each test a fresh root and deletes it afterwards; both the served tree and the
     * "mails" file live in it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    File lockBg;
    Process standIn;

    /** The wallpaper service is the stand-in in stubs/server, serving one background, sea.png. */
    @Before
    public void setUp() throws IOException {
        // A length above zero on this file is the tests' proof that a background was applied.
        lockBg = new File(context.getFilesDir(), "lock_bg.jpg");
        // The served layout is admin/apps/<ServiceCredentials.packageId>/Background/sea.png, with
        // the same file under Thumb.
        File apps = new File(tmp.getRoot(), "admin/apps/" + ServiceCredentials.packageId);
        InputStream in = context.getAssets().open("bg/wallpaper1.jpg");
        // The asset is read in one call into a buffer sized by available(), and the same bytes
        // become both the full image and the thumbnail.
        byte[] image = new byte[in.available()];
        in.read(image);
        for (String folder : new String[]{"Background", "Thumb"}) {
            new File(apps, folder).mkdirs();
            FileOutputStream out = new FileOutputStream(new File(apps, folder + "/sea.png"));
            out.write(image);
            out.close();
        }
        // The returned Process is kept so that tearDown can destroy it and it does not outlive the
        // test.
        standIn = SettingsTestSupport.standIn(tmp.getRoot(), tmp.newFile("mails"));
    }

    @After
    public void tearDown() {
        standIn.destroy();
        ServiceCredentials.serviceHost = null;
    }

    /**
     * setup() runs create, start and resume with the fromLock extra; the following idle runs the
     * main-looper work those steps posted, so loaded items are in the grid on return.
     */
    CBackGroundsActivity open(boolean fromLock) {
        CBackGroundsActivity activity = Robolectric.buildActivity(CBackGroundsActivity.class,
                new Intent(context, CBackGroundsActivity.class).putExtra("fromLock", fromLock)).setup().get();
        idle();
        return activity;
    }

    /**
     * The click passes a null view and uses the position as the id; idle then runs whatever the
     * click handler posted.
     */
    static void tap(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void bundledBackgroundBecomesLockBackground() {
        CBackGroundsActivity backgrounds = open(true);
        // Position 0 is the first bundled background, so this test needs no served data.
        tap(backgrounds, 0);
        assertTrue(lockBg.length() > 0);
        assertTrue(backgrounds.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
    }

    @Test
    public void galleryPictureGoesThroughCropScreen() {
        CBackGroundsActivity backgrounds = open(false);
        // The gallery button starts an ACTION_PICK for a result, and the test answers it with a
        // file Uri.
        backgrounds.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(backgrounds).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        // A picked picture is not applied directly: the activity passes its file path to
        // CCropBgActivity, and only an OK result from the crop, even one with null data, finishes
        // it.
        ShadowActivity.IntentForResult crop = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(CCropBgActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", crop.intent.getStringExtra("path"));
        shadowOf(backgrounds).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(backgrounds.isFinishing());
    }

    @Test
    public void serviceBackgroundIsDownloadedThenApplied() throws Exception {
        CBackGroundsActivity backgrounds = open(false);
        GridView grid = (GridView) backgrounds.findViewById(R.id.gridView1);
        // Served entries come after the bundled ones, one per file under assets/bg.
        int bundled = context.getAssets().list("bg").length;
        // The served list arrives asynchronously, so the loop polls up to 100 times at 50 ms each
        // (about 5 s) and stops as soon as the count moves past the bundled count.
        for (int i = 0; i < 100 && grid.getAdapter().getCount() == bundled; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(bundled + 1, grid.getAdapter().getCount());
        int position = bundled;
        // sea is the adapter's own entry object, so the checks below show that the activity
        // updates it in place.
        AppImageEntry sea = (AppImageEntry) grid.getAdapter().getItem(position);

        // The first tap on an entry that has not been downloaded only saves sea.png into
        // backgroundDir and records downloaded and path on the entry.
        tap(backgrounds, position);
        File downloaded = new File(CBackGroundsActivity.backgroundDir, "sea.png");
        assertTrue(downloaded.length() > 0);
        assertTrue(sea.downloaded);
        assertEquals(downloaded.getPath(), sea.path);

        // The second tap on the now downloaded entry applies it and finishes.
        tap(backgrounds, position);
        assertTrue(lockBg.length() > 0);
        assertTrue(backgrounds.isFinishing());
    }
}
