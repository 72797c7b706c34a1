/*
 * Runs each main job of the vault end to end: home setup and its menu, moving picked images into
 * the vault, the audio and file vaults' actions and multi-select, the image viewer, and break-in
 * photos. Every test opens CHomeActivity as it appears after unlock and reaches the screen under
 * test through openFrom, which clicks a control and builds the activity from the intent that click
 * started. Files are made with write under root() or external storage, and FakeMediaProvider
 * answers media queries so the picker lists exactly the paths a test adds.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.settings.CBreakInAlertActivity;
import avalon.clockvault.imagepicker.CImagePickerActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cocosw.bottomsheet.BottomSheet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** One test per job of the vault (issue 4), each started from the vault home as the app opens it after unlock. */
@RunWith(RobolectricTestRunner.class)
public class VaultJobsTest extends VaultTestSupport {

    @Test
    public void homeMakesFoldersShowsBreakInCardOpensMenuAndExits() {
        // The count is stored before home is built, since home reads it while setting up the
        // break-in card.
        AppSettings.setBreakInCount(app(), 2);
        CHomeActivity home = home(false);
        // Opening home alone must create every vault folder under root(), real and decoy alike.
        for (String d : new String[]{"images", "video", "audio", "file", "notes", "breakin", "fakeimages", "fakefile"}) {
            assertTrue(d, new File(root(), d).isDirectory());
        }
        assertTrue(external("image").isDirectory());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_breakinalert).getVisibility());
        assertEquals("2 new Break-In Alert", ((TextView) home.findViewById(R.id.txt_breakin_alert_home)).getText().toString());

        // Each menu click is checked right after it, because getNextStartedActivity consumes the
        // recorded intent.
        shadowOf(home).clickMenuItem(R.id.menu_setting);
        assertEquals(CSettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_browser);
        assertEquals(CDownloadsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Back does not finish home at once; it shows a dialog, and only that dialog's negative
        // button exits.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void imagesChosenInThePickerMoveIntoTheVault() throws Exception {
        // external("") is ClockVault under external storage, so its parent is the storage root and
        // the photo lands in DCIM/Camera there.
        File photo = write(new File(external("").getParentFile(), "DCIM/Camera"), "p1.jpg");
        FakeMediaProvider.paths.add(photo.getPath());
        // The provider is registered under the "media" authority after the path is added, so the
        // picker's query returns this one photo.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        CHomeActivity home = home(false);
        CVaultActivity vault = openFrom(home, onScreen(home.findViewById(R.id.img_maingrid_image)), CVaultActivity.class);
        assertEquals(View.VISIBLE, vault.findViewById(R.id.lout_no_files).getVisibility());

        onScreen(vault.findViewById(R.id.fab)).performClick();
        // The picker is started for a result; the recorded intent is reused both to build the
        // picker and, later, to deliver its result back to the vault.
        Intent pick = shadowOf(vault).getNextStartedActivityForResult().intent;
        CImagePickerActivity picker = Robolectric.buildActivity(CImagePickerActivity.class, pick).setup().get();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The picker first lists folders; the first tap opens Camera and the second, on the
        // refreshed list, selects p1.jpg.
        tap(list, 0); // the folder "Camera"
        tap(list, 0); // its photo
        // the toolbar's title and DONE are drawn in text_clr on the top_color bar
        ArrayList<View> texts = new ArrayList<>();
        picker.findViewById(R.id.toolbar).findViewsWithText(texts, "1 selected", View.FIND_VIEWS_WITH_TEXT);
        picker.findViewById(R.id.toolbar).findViewsWithText(texts, "Done", View.FIND_VIEWS_WITH_TEXT);
        // One match for each text, two in all, proves the title and the DONE label are both on the
        // toolbar.
        assertEquals(2, texts.size());
        for (View text : texts) {
            assertTrue(text.isShown());
            assertEquals(picker.getResources().getColor(R.color.text_clr), ((TextView) text).getCurrentTextColor());
        }
        shadowOf(picker).clickMenuItem(R.id.menu_done);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The move runs on an AsyncTask whose background part runs inline; the idle then runs what
        // it posted to the main thread, such as refreshing the grid.
        shadowOf(vault).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertFalse(photo.exists());
        assertTrue(new File(root(), "images/p1.jpg").exists());
        // Besides the file disappearing, the original must be removed through the media store with
        // its absolute path as the argument.
        assertEquals(Arrays.asList(photo.getPath()), FakeMediaProvider.deleted);
        assertEquals(1, onScreen((GridView) vault.findViewById(R.id.gridview)).getAdapter().getCount());
        assertEquals(View.GONE, vault.findViewById(R.id.lout_no_files).getVisibility());
    }

    @Test
    public void audioAndFileVaultsOpenUnhideShareDeleteAndMultiSelect() throws Exception {
        // song.mp3 is already hidden, while tune.mp3 exists only on external storage and is what
        // the picker offers.
        write(new File(root(), "audio"), "song.mp3");
        FakeMediaProvider.paths.add(write(new File(external("").getParentFile(), "Music"), "tune.mp3").getPath());
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        CHomeActivity home = home(false);
        CVaultActivity audio = openFrom(home, home.findViewById(R.id.img_maingrid_audio), CVaultActivity.class);
        // the picker names the audio file it can draw no thumbnail of
        onScreen(audio.findViewById(R.id.fab)).performClick();
        CImagePickerActivity picker = Robolectric.buildActivity(CImagePickerActivity.class,
                shadowOf(audio).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView music = picker.findViewById(R.id.recyclerView);
        tap(music, 0);
        TextView name = onScreen(music).getChildAt(0).findViewById(R.id.txt_name);
        assertEquals("tune.mp3", onScreen(name).getText().toString());
        GridView grid = audio.findViewById(R.id.gridview);
        // The picker's result is never delivered here, so the grid still holds only song.mp3.
        assertEquals(1, grid.getAdapter().getCount());
        // Sheet entries are Open, Unhide and Share at 0, 1 and 2; Unhide goes last because it
        // empties the vault.
        chooseInSheet(grid, 0); // Open
        assertEquals(Intent.ACTION_VIEW, shadowOf(audio).getNextStartedActivity().getAction());
        chooseInSheet(grid, 2); // Share
        assertEquals(Intent.ACTION_SEND, shadowOf(audio).getNextStartedActivity().getAction());
        chooseInSheet(grid, 1); // Unhide
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(external("audio"), "song.mp3").exists());
        // After unhide the file lives only in external("audio"), and the empty vault shows its
        // placeholder again.
        assertEquals(0, new File(root(), "audio").list().length);
        assertEquals(View.VISIBLE, audio.findViewById(R.id.lout_no_files).getVisibility());

        write(new File(root(), "file"), "a.pdf");
        write(new File(root(), "file"), "b.txt");
        CVaultActivity files = openFrom(home, home.findViewById(R.id.img_maingrid_file), CVaultActivity.class);
        grid = files.findViewById(R.id.gridview);
        // A long click starts selection with item 0; an ordinary click during selection adds item
        // 1, giving "2 selected".
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        grid.performItemClick(null, 1, 1);
        assertEquals("2 selected", files.actionMode.getTitle().toString());
        // Deleting through the action mode removes both files and ends the mode, which leaves
        // actionMode null.
        files.actionMode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertNull(files.actionMode);
        assertEquals(0, new File(root(), "file").list().length);
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void imageViewerSwipesSharesUnhidesAndDeletes() throws Exception {
        for (String n : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            write(new File(root(), "images"), n);
        }
        CHomeActivity home = home(false);
        CVaultActivity vault = openFrom(home, home.findViewById(R.id.img_maingrid_image), CVaultActivity.class);
        // The file behind grid item 2 is kept now, because unhiding later moves it away.
        File last = vault.vaultFiles[2];
        CImageViewActivity viewer = openFrom(vault, gridItem(vault, 2), CImageViewActivity.class);
        Toolbar toolbar = viewer.findViewById(R.id.toolbar);
        onScreen(viewer.findViewById(R.id.pager));
        // The title is the 1-based page over the page count, so item 2 of three files reads 3/3.
        assertEquals("3/3", toolbar.getTitle().toString());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/3", toolbar.getTitle().toString());

        shadowOf(viewer).clickMenuItem(R.id.menu_share);
        assertEquals(Intent.ACTION_SEND, shadowOf(viewer).getNextStartedActivity().getAction());
        ((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(2);
        // Unhiding the last page shrinks the set to two and leaves the pager on its end, giving
        // 2/2.
        shadowOf(viewer).clickMenuItem(R.id.menu_unhide);
        shadowOf(getMainLooper()).idle();
        assertTrue(new File(external("image"), last.getName()).exists());
        assertFalse(last.exists());
        assertEquals("2/2", toolbar.getTitle().toString());

        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        assertEquals(1, new File(root(), "images").list().length);
        assertEquals("1/1", toolbar.getTitle().toString());
        // Deleting the only remaining image leaves nothing to show, so the viewer finishes.
        shadowOf(viewer).clickMenuItem(R.id.menu_delete);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void breakInPhotoShowsOnTheCardAndInTheList() {
        CHomeActivity home = home(false);
        // With no break-in recorded, the home card stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.btn_breakinalert).getVisibility());
        CBreakInAlertActivity settings = Robolectric.buildActivity(CBreakInAlertActivity.class).setup().get();
        ((SwitchCompat) settings.findViewById(R.id.switch_breakin_photo)).performClick();
        assertTrue(AppSettings.isBreakInPhotoEnabled(app()));

        // The clock screen's camera callback after a wrong passcode.
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // The clock activity is only created, not set up; the callback only needs it as its
        // context.
        CClockActivity6 clock = Robolectric.buildActivity(CClockActivity6.class).get();
        // The three bytes are passed as picture data; the checks below require the callback to
        // save one file under breakin and raise the count to 1.
        new VaultBreakInCallback(clock).onPictureTaken(new byte[]{1, 2, 3}, Camera.open(1));

        home = home(false);
        assertEquals(View.VISIBLE, home.findViewById(R.id.btn_breakinalert).getVisibility());
        assertEquals("1 new Break-In Alert", ((TextView) home.findViewById(R.id.txt_breakin_alert_home)).getText().toString());
        CBreakInAlertActivity list = openFrom(home, home.findViewById(R.id.btn_breakinalert), CBreakInAlertActivity.class);
        // Opening the list from the card resets the unseen count to 0.
        assertEquals(0, AppSettings.getBreakInCount(app()));
        ListView rows = list.findViewById(R.id.list_breakin);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        String name = new File(root(), "breakin").list()[0];
        // The row shows the first 19 characters of the saved file name, its date and time part in
        // yyyy-MM-dd HH:mm:ss form.
        assertEquals(name.substring(0, 19), ((TextView) row.findViewById(R.id.txt_breakinalert_datetime)).getText().toString());
    }

    /** A view that taps grid item i when clicked. */
    static View gridItem(CVaultActivity vault, int i) {
        GridView grid = vault.findViewById(R.id.gridview);
        View v = new View(vault);
        // Position and id are both i and no child view is passed, so the grid's listener must not
        // rely on the view argument.
        v.setOnClickListener(x -> grid.performItemClick(null, i, i));
        return v;
    }

    /** Taps grid item 0 and then entry `entry` of the bottom sheet it opens. */
    static void chooseInSheet(GridView grid, int entry) {
        grid.performItemClick(null, 0, 0);
        // The cast assumes the last dialog shown is the sheet the item click opened; any other
        // dialog type would throw.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView items = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        items.performItemClick(null, entry, entry);
    }
}
