/*
 * Drives the hidden-notes list (CNotesActivity) and its editor (CViewNoteActivity) in Robolectric
 * by tapping views, clicking menus and passing activity results, then checks the real files under
 * the vault's notes folder. setUp creates only the vault folder, marks the add-note guide as
 * already shown, runs AsyncTask bodies inline and empties FileProvider's root cache. tearDown
 * undoes the executor override, empties the cache again and clears CHomeActivity.homeInstance.
 * Actions on a note take two steps: tapNote clicks the grid item, which shows a bottom sheet, and
 * tapSheet then picks an item from the latest sheet, so tapNote must come first. writeNote chains
 * the add button, the started-for-result intent, a new editor built from that intent, and Save.
 */
package avalon.clockvault.clockvault;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.robolectric.RuntimeEnvironment;

import com.cocosw.bottomsheet.BottomSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import avalon.clockvault.clockvault.prefs.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class CNotesActivityTest {
    private Context ctx;
    /**
     * Where the tests expect notes to land; setUp does not create it, so either the code under
     * test or the write helper makes it.
     */
    private File notesDir;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        File vault = new File(ctx.getFilesDir(), ctx.getString(R.string.folder));
        vault.mkdirs(); // made by the vault home
        notesDir = new File(vault, "notes");
        AppSettings.setNotesGuideShown(ctx, true);
        // With Runnable::run every AsyncTask body runs on the test thread, so file work is
        // finished when the triggering call returns and assertions need no waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Cleared before each test because each test gets fresh data folders, and a cached root
        // would still point content URIs at the previous folder.
        forgetFileProviderRoots();
    }

    /** FileProvider keeps its roots in a static map; each test has its own data folders. */
    static void forgetFileProviderRoots() {
        try {
            // Reads FileProvider's private static sCache by reflection; if the field cannot be
            // found, setUp fails with an AssertionError instead of running with a stale cache.
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        // Restores the default AsyncTask executor so the inline override does not carry into other
        // test classes.
        ShadowPausedAsyncTask.reset();
        forgetFileProviderRoots();
        // Static reference cleared so a home activity built in this test is not seen by the next
        // one.
        CHomeActivity.homeInstance = null;
    }

    static void write(File f, String text) throws Exception {
        // Parent folders are created first, so tests can seed notes before anything has made the
        // notes folder.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }

    static String read(File f) throws Exception {
        // Decodes with the platform default charset, the same one FileWriter used in write, so
        // text round-trips unchanged.
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Taps the item with this id in the bottom sheet shown last. */
    static void tapSheet(int menuId) {
        // Casts the most recent dialog, so this fails with ClassCastException if another kind of
        // dialog was shown after the sheet.
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        GridView grid = sheet.findViewById(com.cocosw.bottomsheet.R.id.bottom_sheet_gridview);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof MenuItem && ((MenuItem) a.getItem(i)).getItemId() == menuId) {
                grid.performItemClick(null, i, 0);
                // Runs tasks queued on the main looper so the chosen action has finished before
                // the caller asserts.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no MenuItem in the sheet's grid has this id.
        fail("no sheet item " + menuId);
    }

    static int decorChildren(Activity a) {
        // Counts only direct children of the decor view; the guide test uses the difference to
        // detect an overlay added to the window.
        return ((ViewGroup) a.getWindow().getDecorView()).getChildCount();
    }

    private CNotesActivity openNotes() {
        return Robolectric.buildActivity(CNotesActivity.class).setup().get();
    }

    private void tapNote(CNotesActivity notes, String name) {
        // Assumes the grid position of a note equals its index in noteFiles, so the click lands on
        // the same file.
        for (int i = 0; i < notes.noteFiles.length; i++) {
            if (notes.noteFiles[i].getName().equals(name)) {
                notes.gridView.performItemClick(null, i, 0);
                return;
            }
        }
        fail("not listed: " + name);
    }

    /** Add button, type the text, Save. Returns the editor. */
    private CViewNoteActivity writeNote(CNotesActivity notes, String text) {
        VaultTestSupport.onScreen(notes.findViewById(R.id.fab)).performClick();
        ShadowActivity.IntentForResult next = shadowOf(notes).getNextStartedActivityForResult();
        // Pins the request code the add button uses for the editor.
        assertEquals(147, next.requestCode);
        // The editor is built from the exact intent the list started, so the file path and flags
        // it carries reach the editor.
        CViewNoteActivity editor = Robolectric.buildActivity(CViewNoteActivity.class, next.intent).setup().get();
        VaultTestSupport.onScreen((EditText) editor.findViewById(R.id.etText)).setText(text);
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        return editor;
    }

    @Test
    public void newNoteIsWrittenAndListed() throws Exception {
        AppSettings.setShowInstruction(ctx, false);
        CHomeActivity home = Robolectric.buildActivity(CHomeActivity.class).setup().get();
        home.findViewById(R.id.img_maingrid_atm).performClick();
        ActivityController<CNotesActivity> notes = Robolectric.buildActivity(CNotesActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        assertEquals(View.VISIBLE, notes.get().emptyView.getVisibility());
        CViewNoteActivity editor = writeNote(notes.get(), "Shopping list");
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The file name comes from the note's first word: "Shopping list" is saved as
        // Shopping.txt.
        assertEquals("Shopping list", read(new File(notesDir, "Shopping.txt")));
        // No result is passed back to the list here, so only the pause and resume cycle reloads it
        // to one note and hides the empty view.
        notes.pause().resume();
        assertEquals(1, notes.get().gridView.getAdapter().getCount());
        assertEquals(View.GONE, notes.get().emptyView.getVisibility());
    }

    @Test
    public void noteNamedLikeAnotherKeepsBoth() throws Exception {
        CNotesActivity notes = openNotes();
        writeNote(notes, "Shopping list A");
        writeNote(notes, "Shopping list B");
        assertEquals("Shopping list A", read(new File(notesDir, "Shopping.txt")));
        assertEquals(2, notesDir.list().length);
    }

    @Test
    public void emptyNoteIsRefusedAndDroppedOnBack() {
        File file = new File(notesDir, "Jan_1_10_00_00.txt");
        Intent intent = new Intent(ctx, CViewNoteActivity.class)
                .putExtra("filePath", file.getAbsolutePath()).putExtra("isnew", true);
        notesDir.mkdirs();
        CViewNoteActivity editor = Robolectric.buildActivity(CViewNoteActivity.class, intent).setup().get();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Saving empty text is refused: the editor stays open with a toast.
        assertFalse(editor.isFinishing());
        assertEquals("Can not create empty notes", ShadowToast.getTextOfLatestToast());
        assertTrue(file.exists());
        // Back on the still-empty note cancels and removes the file created on opening.
        editor.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertFalse(file.exists());
    }

    @Test
    public void openedNoteIsEditedAndListReloaded() throws Exception {
        write(new File(notesDir, "Todo.txt"), "call mom");
        CNotesActivity notes = openNotes();
        tapNote(notes, "Todo.txt");
        tapSheet(R.id.menu_open);
        // Opening from the sheet starts the editor for result with request code 423, which is what
        // the list's result handling receives.
        ShadowActivity.IntentForResult next = shadowOf(notes).getNextStartedActivityForResult();
        assertEquals(423, next.requestCode);
        CViewNoteActivity editor = Robolectric.buildActivity(CViewNoteActivity.class, next.intent).setup().get();
        EditText text = editor.findViewById(R.id.etText);
        // The loaded text ends with a newline that the file did not have.
        assertEquals("call mom\n", text.getText().toString());
        text.setText("call dad");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // The editor's result intent is handed to the list by hand, which makes it reload.
        shadowOf(notes).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertEquals("call dad", read(new File(shadowOf(editor).getResultIntent().getStringExtra("filepath"))));
        assertEquals("call dad", read(new File(notesDir, "call dad.txt")));
        assertEquals(1, notesDir.list().length);
        assertEquals("call dad.txt", notes.noteFiles[0].getName());
    }

    @Test
    public void shareSendsAndRenameRefusesTakenAndEmptyNames() throws Exception {
        write(new File(notesDir, "Todo.txt"), "x");
        write(new File(notesDir, "Old.txt"), "y");
        CNotesActivity notes = openNotes();
        tapNote(notes, "Todo.txt");
        tapSheet(R.id.menu_share);
        Intent share = shadowOf(notes).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // Sharing goes through a content URI from the provider whose authority is the package name
        // plus ".provider", not a plain file path.
        assertEquals(ctx.getPackageName() + ".provider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/notes/Todo.txt"));

        tapNote(notes, "Todo.txt");
        tapSheet(R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.editText1);
        // The rename dialog starts with the full file name, extension included.
        assertEquals("Todo.txt", name.getText().toString());

        // Typing "Old" collides with the existing Old.txt, which shows that .txt is added to the
        // typed name before the check.
        name.setText("Old");
        VaultTestSupport.onScreen(dialog.findViewById(R.id.rlRename)).performClick();
        assertEquals("Name already exists. try another name", ShadowToast.getTextOfLatestToast());
        name.setText("");
        dialog.findViewById(R.id.rlRename).performClick();
        assertEquals("Enter Some name first.", ShadowToast.getTextOfLatestToast());
        // After both refusals the dialog is still open and the other note is unchanged.
        assertTrue(dialog.isShowing());
        assertEquals("y", read(new File(notesDir, "Old.txt")));

        name.setText("Plans");
        dialog.findViewById(R.id.rlRename).performClick();
        assertFalse(dialog.isShowing());
        // A free name renames the file, keeps its text and closes the dialog; the list still
        // counts two notes.
        assertEquals("x", read(new File(notesDir, "Plans.txt")));
        assertFalse(new File(notesDir, "Todo.txt").exists());
        assertEquals(2, notes.gridView.getAdapter().getCount());
    }

    @Test
    public void unhideMovesTheNoteOut() throws Exception {
        write(new File(notesDir, "Todo.txt"), "x");
        CNotesActivity notes = openNotes();
        tapNote(notes, "Todo.txt");
        tapSheet(R.id.menu_unhide);
        // Unhide moves the note to external storage under the same folder name and notes subfolder
        // that the vault uses internally.
        File out = new File(Environment.getExternalStorageDirectory(), ctx.getString(R.string.folder) + "/notes/Todo.txt");
        assertEquals("x", read(out));
        assertFalse(new File(notesDir, "Todo.txt").exists());
        // With its only note moved out, the list shows the empty view again.
        assertEquals(View.VISIBLE, notes.emptyView.getVisibility());
    }

    @Test
    public void deleteRemovesTheTappedNote() throws Exception {
        write(new File(notesDir, "Todo.txt"), "x");
        write(new File(notesDir, "Keep.txt"), "y");
        CNotesActivity notes = openNotes();
        tapNote(notes, "Todo.txt");
        tapSheet(R.id.menu_delete);
        assertFalse(new File(notesDir, "Todo.txt").exists());
        assertTrue(new File(notesDir, "Keep.txt").exists());
        // Only the tapped note is deleted, and the grid is refreshed to the one that remains.
        assertEquals(1, notes.gridView.getAdapter().getCount());
    }

    @Test
    public void addNoteGuideShowsOnceThenStaysOff() {
        // Opened while setUp's flag marks the guide as shown, this screen gives the baseline decor
        // child count.
        CNotesActivity plain = openNotes();
        AppSettings.setNotesGuideShown(ctx, false);
        CNotesActivity first = openNotes();
        // With the flag cleared, one more decor child appears, and opening the screen sets the
        // flag again, so a third opening is back at the baseline.
        assertEquals(decorChildren(plain) + 1, decorChildren(first));
        assertTrue(AppSettings.isNotesGuideShown(ctx));
        assertEquals(decorChildren(plain), decorChildren(openNotes()));
    }
}
