/*
 * Shared set-up for the vault tests: paths to the vault folders, file writing, building home,
 * opening a screen from a tapped control, layout and on-screen checks, and a content provider
 * serving a fixed list of media paths. setUpVault and tearDownVault reset static state that would
 * otherwise leak from one test into the next: FileProvider's root cache,
 * CHomeActivity.homeInstance and the provider's lists. AsyncTasks run their background work
 * inline, so a test only has to idle the main looper to see the results.
 */
package avalon.clockvault.clockvault;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import avalon.clockvault.clockvault.prefs.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the vault tests: the folders, a home screen, and a media store that serves one folder. */
public abstract class VaultTestSupport {
    @Before
    public void setUpVault() throws Exception {
        // Cleared before as well as after, so even the first test starts without roots from an
        // earlier data dir.
        clearFileProviderCache();
        // Background work of every AsyncTask runs on the calling thread; completion callbacks
        // still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Keeps the first-run dialog from opening, so the latest dialog a test reads is the one it
        // caused.
        AppSettings.setShowInstruction(app(), false);
    }

    @After
    public void tearDownVault() throws Exception {
        clearFileProviderCache();
        // A static home reference would otherwise outlive its test.
        CHomeActivity.homeInstance = null;
        FakeMediaProvider.paths.clear();
        FakeMediaProvider.deleted.clear();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static File root() {
        return new File(app().getFilesDir(), "ClockVault");
    }

    static File external(String sub) {
        return new File(Environment.getExternalStorageDirectory(), "ClockVault/" + sub);
    }

    /**
     * Each file's content is its own name, so files are non-empty and differ from each other.
     */
    static File write(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(name.getBytes());
        out.close();
        return f;
    }

    /** FileProvider keeps the roots it read in a static cache, which would point at an earlier test's data dir. */
    static void clearFileProviderCache() throws Exception {
        // Reads the private static field sCache by reflection; the name must match the support
        // library's FileProvider.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static CHomeActivity home(boolean fake) {
        return Robolectric.buildActivity(CHomeActivity.class, new Intent().putExtra("FakePasscode", fake)).setup().get();
    }

    /** Taps a home tile and opens the screen it starts. */
    static <T extends android.app.Activity> T openFrom(android.app.Activity from, View tile, Class<T> type) {
        tile.performClick();
        // Takes and consumes the one intent the click started; the screen built from it receives
        // exactly that intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Lays the screen out (one frame) and checks that the control is on it and big enough to tap; returns it. */
    public static <V extends View> V onScreen(V control) {
        // 20 ms of simulated time lets one layout and draw pass run before the rectangle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Rect seen = new Rect();
        assertTrue("not on screen", control.getGlobalVisibleRect(seen));
        // 24 by 24 pixels is the smallest area accepted as tappable.
        assertTrue("too small to tap: " + seen, seen.width() >= 24 && seen.height() >= 24);
        return control;
    }

    /** The colour the view draws at (x, y); needs @GraphicsMode(NATIVE). */
    static int pixel(View view, int x, int y) {
        // The view must already have a non-zero size, since createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Lays the list out and taps the row at position. */
    static void tap(RecyclerView list, int position) {
        // An exact 1080 by 1920 layout makes the list bind its rows; a row not laid out has no
        // view holder, and the tap would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The media store: every query answers with the files in `paths`; deletes are recorded. */
    public static class FakeMediaProvider extends ContentProvider {
        /**
         * Static so a test can fill the list before Robolectric creates the provider;
         * tearDownVault clears both lists.
         */
        static List<String> paths = new ArrayList<>();
        static List<String> deleted = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Projection, selection and order are ignored; every row has just the _data column.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            for (String p : paths) {
                cursor.addRow(new Object[]{p});
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The first selection argument is recorded as the deleted path, and one row is always
            // reported deleted.
            deleted.add(args[0]);
            return 1;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
