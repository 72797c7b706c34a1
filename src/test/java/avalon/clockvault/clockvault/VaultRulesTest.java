/*
 * Checks the rules the vault jobs depend on: decoy mode, the first-run instruction dialog, locking
 * when the phone is turned face down, selection, the picker, and the order of break-in photos.
 * Each test builds screens directly or through openFrom from VaultTestSupport. It drives them with
 * clicks, menu items, sensor events or dialog buttons, and asserts on stored settings, files,
 * views and started intents.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CBreakInAlertActivity;
import avalon.clockvault.imagepicker.CImagePickerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;

import static android.content.Context.SENSOR_SERVICE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the vault jobs rest on: decoy mode, the first-run dialog, face-down lock, selection, picker, ordering. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest extends VaultTestSupport {

    @Test
    public void decoyModeHidesBreakInsAndSettingsAndOpensOnlyDecoyFolders() throws Exception {
        // Three unseen break-ins and a real image exist, so hiding the card and listing only the
        // decoy image are both real outcomes, not empty ones.
        AppSettings.setBreakInCount(app(), 3);
        write(new File(root(), "images"), "real.jpg");
        write(new File(root(), "fakeimages"), "decoy.jpg");
        // visible() attaches the window so the toolbar menu exists; the idle then runs work home
        // posted during setup.
        CHomeActivity home = Robolectric.buildActivity(CHomeActivity.class, new Intent().putExtra("FakePasscode", true)).setup().visible().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.btn_breakinalert).getVisibility());
        Menu menu = ((Toolbar) home.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.menu_setting).isVisible());
        assertTrue(menu.findItem(R.id.menu_browser).isVisible());

        CVaultActivity vault = openFrom(home, home.findViewById(R.id.img_maingrid_image), CVaultActivity.class);
        // With FakePasscode true the image vault reads only fakeimages, so real.jpg is absent.
        assertEquals(1, vault.vaultFiles.length);
        assertEquals("decoy.jpg", vault.vaultFiles[0].getName());
        ((GridView) vault.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // The decoy flag is passed on to the screen the item opens.
        assertTrue(shadowOf(vault).getNextStartedActivity().getBooleanExtra("FakePasscode", false));
    }

    @Test
    public void instructionShowsUntilOkIsPressedAndRateNowOpensTheStorePage() {
        AppSettings.setShowInstruction(app(), true);
        CHomeActivity home = home(false);
        MaterialDialog instruction = (MaterialDialog) ShadowDialog.getLatestDialog();
        // OK clears the stored flag; ShadowDialog.reset then wipes the record, so a null latest
        // dialog after the rebuild proves none was shown.
        instruction.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(AppSettings.shouldShowInstruction(app()));
        ShadowDialog.reset();
        home = home(false);
        assertNull(ShadowDialog.getLatestDialog());

        home.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("id=" + app().getPackageName()));
        assertFalse(home.isFinishing());
    }

    @Test
    public void faceDownLocksOnlyWhenEnabledAndAfterFaceUp() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) app().getSystemService(SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer must be registered before home starts, or home has no sensor to listen
        // to.
        sensors.addSensor(accelerometer);

        CHomeActivity off = home(false);
        // With the setting off, home registers no listener at all.
        assertTrue(sensors.getListeners().isEmpty());

        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(AppSettings.KEY_FACE_DOWN, true).commit();
        CHomeActivity home = home(false);
        // A z of -9.8 means face down; a first reading that is already face down must not lock,
        // because the phone has to be seen face up first.
        tilt(sensors, accelerometer, -9.8f); // already face down: no lock yet
        assertNull(shadowOf(home).getNextStartedActivity());
        tilt(sensors, accelerometer, 9.8f);
        tilt(sensors, accelerometer, -9.8f);
        Intent lock = shadowOf(home).getNextStartedActivity();
        assertEquals(CClockActivity6.class.getName(), lock.getComponent().getClassName());
        // CLEAR_TASK clears the existing task, vault screens included, when the clock lock opens.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(home.isFinishing());

        // The vault screen listens too, so a fresh face-up then face-down flip finishes it.
        CVaultActivity vault = Robolectric.buildActivity(CVaultActivity.class,
                new Intent().putExtra("Type", "Video")).setup().get();
        tilt(sensors, accelerometer, 9.8f);
        tilt(sensors, accelerometer, -9.8f);
        assertTrue(vault.isFinishing());
    }

    @Test
    public void secondTapOnTheOnlySelectedItemEndsSelectionAndUnhideSelectedMovesAll() throws Exception {
        write(new File(root(), "video"), "v1.mp4");
        write(new File(root(), "video"), "v2.mp4");
        CHomeActivity home = home(false);
        CVaultActivity vault = openFrom(home, home.findViewById(R.id.img_maingrid_video), CVaultActivity.class);
        GridView grid = vault.findViewById(R.id.gridview);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        assertEquals("1 selected", vault.actionMode.getTitle().toString());
        // Tapping the only selected item deselects it, and an empty selection ends the action
        // mode.
        grid.performItemClick(null, 0, 0);
        assertNull(vault.actionMode);

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        // A long click during selection adds item 1, so unhide moves both videos.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        vault.actionMode.getMenu().performIdentifierAction(R.id.menu_unhide, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, external("video").list().length);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void pickerTapOnAChosenImageUnchoosesItAndVideosUseTheirOwnStore() throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "Movies");
        FakeMediaProvider.paths.add(write(dir, "m1.mp4").getPath());
        FakeMediaProvider.paths.add(write(dir, "m2.mp4").getPath());
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        CImagePickerActivity picker = Robolectric.buildActivity(CImagePickerActivity.class,
                new Intent().putExtra("Type", "Video")).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // At first only the Movies folder is listed; tapping it shows its two videos.
        assertEquals(1, list.getAdapter().getItemCount());
        tap(list, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // The taps select m2, select m1, then unselect m2, so the result holds m1 alone.
        tap(list, 1);
        tap(list, 0);
        tap(list, 1);
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertEquals(1, shadowOf(picker).getResultIntent().getStringArrayListExtra("paths").size());
        assertTrue(shadowOf(picker).getResultIntent().getStringArrayListExtra("paths").get(0).endsWith("m1.mp4"));
    }

    @Test
    public void breakInListShowsTheNewestPhotoFirst() throws Exception {
        // Home is opened first so the breakin folder exists before files are written into it.
        home(false);
        write(new File(root(), "breakin"), "2024-01-02 10:00:00_breakin.jpg");
        // The names differ only in their date-time prefix, and the later one must come out as row
        // 0.
        write(new File(root(), "breakin"), "2024-03-05 08:30:00_breakin.jpg");
        CBreakInAlertActivity list = Robolectric.buildActivity(CBreakInAlertActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.list_breakin);
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("2024-03-05 08:30:00", ((TextView) first.findViewById(R.id.txt_breakinalert_datetime)).getText().toString());
    }

    static void tilt(ShadowSensorManager sensors, Sensor sensor, float z) {
        // Only z is set and x and y are 0, so the sign of z alone tells face up from face down.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, z}).build());
    }
}
