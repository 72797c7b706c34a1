/*
 * Tests CDownloadsActivity, the vault grid over the hidden ".download" folder. It covers listing
 * files by type, the single-tap sheet actions (unhide, delete, open, share), multi-selection by
 * long press, the add button that starts the browser for a result and relists on return, the
 * one-time tutorial, and the face-down lock. setUp creates the folder, points
 * AppUtils.selectedItem at it, makes AsyncTasks run inline and forgets FileProvider roots;
 * tearDown undoes each of these static changes, so the order of tests does not matter. File
 * helpers and the sheet tap come from CNotesActivityTest.
 */
package avalon.clockvault.clockvault;

import static android.os.Looper.getMainLooper;
import static avalon.clockvault.clockvault.CNotesActivityTest.decorChildren;
import static avalon.clockvault.clockvault.CNotesActivityTest.read;
import static avalon.clockvault.clockvault.CNotesActivityTest.tapSheet;
import static avalon.clockvault.clockvault.CNotesActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;

import avalon.clockvault.clockvault.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CDownloadsActivityTest {
    private Context ctx;
    /**
     * The hidden folder that the screen lists; unhidden is where the unhide action moves files.
     */
    private File dir;
    private File unhidden;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        String folder = ctx.getString(R.string.folder);
        // the folder the vault home names and the browser saves into
        dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + ctx.getPackageName() + "/" + folder + "/.download");
        dir.mkdirs();
        // The screen lists this folder; tearDown sets it back to null.
        AppUtils.selectedItem = dir.getAbsolutePath();
        // The unhide target is the same folder name under external storage, in "download" without
        // the leading dot.
        unhidden = new File(Environment.getExternalStorageDirectory(), folder + "/download");
        AppSettings.setTutorialShown(ctx, true);
        // AsyncTasks run at once on the calling thread, so moves and deletes have finished when
        // the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Called in both setUp and tearDown, so no test starts with FileProvider roots left over
        // from another test.
        CNotesActivityTest.forgetFileProviderRoots();
    }

    @After
    public void tearDown() {
        AppUtils.selectedItem = null;
        ShadowPausedAsyncTask.reset();
        CNotesActivityTest.forgetFileProviderRoots();
        CHomeActivity.homeInstance = null;
    }

    private CDownloadsActivity open(String... names) throws Exception {
        for (String name : names) {
            // Each file holds its own name, so read() can show which file ended up where.
            write(new File(dir, name), name);
        }
        CDownloadsActivity a = Robolectric.buildActivity(CDownloadsActivity.class).setup().get();
        // Idling lets the listing work posted during setup finish before the grid is checked.
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static int indexOf(CDownloadsActivity a, String name) {
        // Grid order is not assumed, so positions are looked up by name; a missing name fails with
        // that name.
        for (int i = 0; i < a.items.size(); i++) {
            if (a.items.get(i).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    private static void tap(CDownloadsActivity a, String name) {
        a.gridView.performItemClick(null, indexOf(a, name), 0);
        // The tap is followed by an idle so that whatever it posts, such as the action sheet, is
        // in place.
        shadowOf(getMainLooper()).idle();
    }

    private static void longPress(CDownloadsActivity a, String name) {
        // The listener is called directly because the grid has no long-click counterpart to
        // performItemClick.
        a.gridView.getOnItemLongClickListener().onItemLongClick(a.gridView, null, indexOf(a, name), 0);
    }

    @Test
    public void listsTheDownloadFolderByType() throws Exception {
        for (String name : new String[]{"song.mp3", "pic.jpg", "doc.pdf", "clip.mp4", "data.bin"}) {
            write(new File(dir, name), name);
        }
        AppUtils.selectedItem = null; // the vault home names the folder
        AppSettings.setShowInstruction(ctx, false);
        CHomeActivity home = Robolectric.buildActivity(CHomeActivity.class).setup().get();
        // The home screen's browser menu item starts the downloads screen, and that same intent is
        // used to build it.
        shadowOf(home).clickMenuItem(R.id.menu_browser);
        CDownloadsActivity a = Robolectric.buildActivity(CDownloadsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, VaultTestSupport.onScreen(a.gridView).getAdapter().getCount());
        VaultTestSupport.onScreen(a.findViewById(R.id.fab));
        // Types follow the extension: mp3 is audio, jpg is image, pdf is file, mp4 is video, and
        // anything else is other.
        assertEquals("audio", a.items.get(indexOf(a, "song.mp3")).type);
        assertEquals("image", a.items.get(indexOf(a, "pic.jpg")).type);
        assertEquals("file", a.items.get(indexOf(a, "doc.pdf")).type);
        assertEquals("video", a.items.get(indexOf(a, "clip.mp4")).type);
        assertEquals("other", a.items.get(indexOf(a, "data.bin")).type);
    }

    @Test
    public void unhideAndDeleteActOnTheTappedFile() throws Exception {
        CDownloadsActivity a = open("a.txt", "b.txt", "c.txt");
        tap(a, "b.txt");
        tapSheet(R.id.menu_unhide);
        // The moved file keeps its content, and it leaves both the hidden folder and the grid.
        assertEquals("b.txt", read(new File(unhidden, "b.txt")));
        assertFalse(new File(dir, "b.txt").exists());
        assertEquals(2, a.gridView.getAdapter().getCount());

        tap(a, "c.txt");
        tapSheet(R.id.menu_delete);
        assertFalse(new File(dir, "c.txt").exists());
        // Only the tapped file is deleted.
        assertTrue(new File(dir, "a.txt").exists());
        assertEquals(1, a.gridView.getAdapter().getCount());
    }

    @Test
    public void openAndShareTheTappedFile() throws Exception {
        CDownloadsActivity a = open("a.pdf", "b.pdf");
        tap(a, "b.pdf");
        tapSheet(R.id.menu_open);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().getPath().endsWith("/b.pdf"));
        // Open sends a file URI with a read grant to a viewer, and Share below sends its URI as
        // EXTRA_STREAM.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        tap(a, "a.pdf");
        tapSheet(R.id.menu_share);
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.getPath().endsWith("/a.pdf"));
    }

    @Test
    public void longPressSelectsManyForDelete() throws Exception {
        CDownloadsActivity a = open("a.txt", "b.txt", "c.txt");
        longPress(a, "a.txt");
        // A long press starts the action mode, and plain taps then toggle selection instead of
        // opening the sheet.
        assertNotNull(a.actionMode);
        tap(a, "c.txt");
        assertEquals("2 selected", a.actionMode.getTitle().toString());
        a.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        shadowOf(getMainLooper()).idle();
        // Deleting through the action mode also ends it, which leaves actionMode null.
        assertNull(a.actionMode);
        assertFalse(new File(dir, "a.txt").exists());
        assertFalse(new File(dir, "c.txt").exists());
        assertTrue(new File(dir, "b.txt").exists());
        assertEquals(1, a.gridView.getAdapter().getCount());
    }

    @Test
    public void multiSelectSharesAndUnhides() throws Exception {
        CDownloadsActivity a = open("a.txt", "b.txt", "c.txt");
        longPress(a, "a.txt");
        longPress(a, "b.txt");
        a.actionMode.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Intent share = shadowOf(a).getNextStartedActivity();
        // Two selected files are shared together through ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        longPress(a, "b.txt");
        longPress(a, "c.txt");
        // The result shows that b and c are selected after the second pair of long presses, while
        // a is not.
        a.actionMode.getMenu().performIdentifierAction(R.id.menu_unhide, 0);
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(unhidden, "b.txt").exists());
        assertTrue(new File(unhidden, "c.txt").exists());
        assertFalse(new File(dir, "c.txt").exists());
        assertTrue(new File(dir, "a.txt").exists());
        assertEquals(1, a.gridView.getAdapter().getCount());
    }

    @Test
    public void addButtonOpensThePrivateBrowserAndRelistsOnReturn() throws Exception {
        CDownloadsActivity a = open();
        a.fab.performClick();
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        // The browser is started for a result with request code 102 and an empty url, which
        // resolves to CBrowserActivity.
        assertEquals(102, next.requestCode);
        assertEquals("avalon.browser.OPEN_FIRST", next.intent.getAction());
        assertEquals("", next.intent.getStringExtra("url"));
        assertEquals("avalon.browser.ui.activities.CBrowserActivity",
                ctx.getPackageManager().resolveActivity(next.intent, 0).activityInfo.name);

        // A file appears while the browser is in front; the returned result must make the grid
        // list it again.
        write(new File(dir, "page.html"), "saved by the browser");
        shadowOf(a).receiveResult(next.intent, Activity.RESULT_OK, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(1, a.gridView.getAdapter().getCount());
    }

    @Test
    public void tutorialPromptShowsOnceThenStaysOff() throws Exception {
        CDownloadsActivity plain = open();
        AppSettings.setTutorialShown(ctx, false);
        CDownloadsActivity first = open();
        // The tutorial adds exactly one view to the decor, compared with a screen that opened
        // without it.
        assertEquals(decorChildren(plain) + 1, decorChildren(first));
        assertTrue(AppSettings.isTutorialShown(ctx));
        // Opening sets the flag, so the next screen is back to the plain view count.
        assertEquals(decorChildren(plain), decorChildren(open()));
    }

    @Test
    public void faceDownAfterFaceUpLocksToTheClock() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(AppSettings.KEY_FACE_DOWN, true).commit();
        ActivityController<CDownloadsActivity> c = Robolectric.buildActivity(CDownloadsActivity.class);
        SensorManager sm = (SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before setup, because the activity can only register with a
        // sensor that already exists at that point.
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        CDownloadsActivity a = c.setup().get();
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, -9.8f}).build());
        // Face down (z = -9.8) with no face up before it does nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, 9.8f}).build());
        // Face up (z = 9.8) followed by face down starts CClockActivity6 and finishes the
        // downloads screen.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0f, 0f, -9.8f}).build());
        Intent clock = shadowOf(a).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), clock.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
