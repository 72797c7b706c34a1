/*
 * Tests the path of a download from a browser tab into the vault, and CDownloadActivity, the
 * screen that lists downloads with their progress and actions. Downloads go through Robolectric's
 * DownloadManager shadow, whose recorded requests let a test set the status, total size and bytes
 * so far, and a ACTION_DOWNLOAD_COMPLETE broadcast then reports the end. Every download is tracked
 * in the DownloadDatabase rows and in BrowserDataManager's active list, and the helpers enqueue
 * and complete keep both in step with the manager. The row helpers build views from the list's
 * adapter at each call, so they always show the latest data.
 */
package avalon.browser.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import avalon.browser.BrowserTestSupport;
import avalon.browser.data.BrowserDataManager;
import avalon.browser.database.DownloadDatabase;
import avalon.browser.model.DownloadFile;
import avalon.browser.model.DownloadRecord;
import avalon.clockvault.clockvault.R;

/**
 * BrowserTestSupport.ShadowDownloads is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserTestSupport.ShadowDownloads.class)
public class CDownloadActivityTest {
	private Context ctx;
	private File vault;
	private DownloadManager dm;

	@Before
	public void setUp() {
		ctx = RuntimeEnvironment.getApplication();
		// setUpVault returns the vault directory, which is where every download file is expected
		// to land.
		vault = BrowserTestSupport.setUpVault(ctx);
		dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@After
	public void tearDown() throws Exception {
		BrowserTestSupport.reset();
	}

	private View row(CDownloadActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// A new row view is built at each call, so a check made after a change sees the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String progress(View row) {
		return ((TextView) row.findViewById(R.id.tv_progress)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		// Only VISIBLE counts, so both GONE and INVISIBLE read as not shown.
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private ShadowDownloadManager.ShadowRequest request(long id) {
		// The shadow of the request that the fake DownloadManager recorded under this id, through
		// which tests set status, size and bytes.
		return shadowOf(shadowOf(dm).getRequest(id));
	}

	/**
	 * Records a download the way the first test shows a browser download recorded: a manager
	 * request, an active-list entry, and a database row pointing into the vault with its source
	 * URL. The database takes the id as an int.
	 */
	private long enqueue(String name) {
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + name)));
		BrowserDataManager.getInstance().getActiveDownloads().add(new DownloadRecord(id, name));
		DownloadDatabase.getInstance(ctx).addDownload((int) id, name, new File(vault, name).getPath(), "http://127.0.0.1/" + name);
		return id;
	}

	private void complete(long id, int status) {
		// The status is set before the broadcast so that the receiver reads the final status, and
		// idling the main looper delivers the broadcast.
		request(id).setStatus(status);
		ctx.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void fileFromAPageDownloadsIntoTheVaultWithProgress() throws Exception {
		ActivityController<CBrowserActivity> browser = CBrowserActivityTest.start(
				new Intent("avalon.browser.OPEN_FIRST").putExtra("url", "http://127.0.0.1/page"));
		CBrowserActivity b = browser.get();
		// The two downloads are started through the tab's own DownloadListener with content
		// lengths 2048 and 10; in the database, report.pdf is row 0 and gone.zip is row 1.
		shadowOf(b.tabs.get(0)).getDownloadListener().onDownloadStart("http://127.0.0.1/files/report.pdf", "UA",
				null, "application/pdf", 2048);
		shadowOf(b.tabs.get(0)).getDownloadListener().onDownloadStart("http://127.0.0.1/gone.zip", "UA",
				null, "application/zip", 10);

		// one that ends while the browser is in front is marked by the browser
		complete(Long.parseLong(DownloadDatabase.getInstance(ctx).getAllDownloads().get(1).getId()), DownloadManager.STATUS_FAILED);
		assertEquals("Failed", DownloadDatabase.getInstance(ctx).getAllDownloads().get(1).getStatus());
		// No failure reason is set on the request, so the toast reports an unknown error.
		assertEquals("Download failed: Unknown error", ShadowToast.getTextOfLatestToast());
		// The failed download leaves the active list, and only report.pdf remains in it.
		assertEquals(1, BrowserDataManager.getInstance().getActiveDownloads().size());

		DownloadFile row = DownloadDatabase.getInstance(ctx).getAllDownloads().get(0);
		long id = Long.parseLong(row.getId());
		// The file name comes from the last path segment of the URL, and the file is saved
		// directly in the vault.
		File target = new File(vault, "report.pdf");
		assertEquals("In Progress", row.getStatus());
		assertEquals(target.getPath(), row.getFilePath());
		assertEquals(Uri.fromFile(target), request(id).getDestination());
		assertEquals("http://127.0.0.1/files/report.pdf", request(id).getUri().toString());

		CBrowserActivityTest.menu(b, R.id.menu_downloads);
		Intent next = shadowOf(b).getNextStartedActivity();
		assertEquals(CDownloadActivity.class.getName(), next.getComponent().getClassName());
		// The browser is paused as it would be when the list screen comes to the front.
		browser.pause();
		CDownloadActivity list = Robolectric.buildActivity(CDownloadActivity.class, next).setup().get();
		// No bytes have been reported yet, so the row shows 0 %.
		assertEquals("In Progress 0 %", progress(row(list, 0)));
		assertTrue(shown(row(list, 0), R.id.btncancel));

		request(id).setTotalSize(2048);
		request(id).setBytesSoFar(512);
		// 512 of 2048 bytes is 512 × 100 / 2048 = 25 %. Two seconds of looper time let the list's
		// periodic refresh pick up the new numbers.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("In Progress 25 %", progress(row(list, 0)));

		// When the download succeeds, its row is marked Completed, Open and Clear replace Cancel,
		// the active list is emptied, and one notification is posted.
		complete(id, DownloadManager.STATUS_SUCCESSFUL);
		assertEquals("Completed", DownloadDatabase.getInstance(ctx).getAllDownloads().get(0).getStatus());
		assertTrue(shown(row(list, 0), R.id.btnOpen));
		assertTrue(shown(row(list, 0), R.id.btnclear));
		assertFalse(shown(row(list, 0), R.id.btncancel));
		assertTrue(BrowserDataManager.getInstance().getActiveDownloads().isEmpty());
		assertEquals(1, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void openClearAndCancelEachDoTheirOwnJob() throws Exception {
		long done = enqueue("a.pdf");
		long running = enqueue("b.zip");
		long failed = enqueue("c.txt");
		// This request has no database row and no active-list entry, so the browser does not know
		// it.
		long foreign = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/other")));
		DownloadDatabase.getInstance(ctx).updateStatus((int) done, "Completed");
		// Empty files exist for a.pdf and b.zip only; the failed c.txt has none.
		new FileOutputStream(new File(vault, "a.pdf")).close();
		new FileOutputStream(new File(vault, "b.zip")).close();
		CDownloadActivity a = Robolectric.buildActivity(CDownloadActivity.class).setup().get();

		// a download the browser did not start changes nothing; a failed one is marked
		complete(foreign, DownloadManager.STATUS_SUCCESSFUL);
		complete(failed, DownloadManager.STATUS_FAILED);
		assertEquals("Download failed: Unknown error", ShadowToast.getTextOfLatestToast());
		// Row 1 is b.zip, which stays In Progress, showing that the foreign completion touched no
		// row.
		assertEquals("In Progress", DownloadDatabase.getInstance(ctx).getAllDownloads().get(1).getStatus());
		assertEquals("Failed", DownloadDatabase.getInstance(ctx).getAllDownloads().get(2).getStatus());
		assertFalse(shown(row(a, 2), R.id.btnOpen));
		assertFalse(shown(row(a, 2), R.id.btncancel));
		// A failed row offers Clear only.
		assertTrue(shown(row(a, 2), R.id.btnclear));

		row(a, 0).findViewById(R.id.btnOpen).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// Open hands the file to a viewer through the app's content provider URI, with a read
		// grant.
		assertEquals("content://" + ctx.getPackageName() + ".provider/downloads/a.pdf", view.getData().toString());
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		assertTrue(new File(vault, "a.pdf").exists());
		// The file stays in the vault after Open, while the database now holds 2 rows.
		assertEquals(2, DownloadDatabase.getInstance(ctx).getAllDownloads().size());

		row(a, 0).findViewById(R.id.btncancel).performClick();
		// Cancel on the running b.zip deletes its partial file.
		assertFalse(new File(vault, "b.zip").exists());
		// Four requests were enqueued, so a count of 3 shows that the cancel removed one from the
		// manager.
		assertEquals(3, shadowOf(dm).getRequestCount());

		row(a, 0).findViewById(R.id.btnclear).performClick();
		assertTrue(DownloadDatabase.getInstance(ctx).getAllDownloads().isEmpty());
		// After Clear, both the database and the list's adapter are empty.
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void finishedImageIsSavedIntoTheVaultOnce() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A valid 4×4 PNG, so the image the screen fetches decodes.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		String url = "content://downloads.test/pic_jpg";
		// Reading this content URI through the resolver now returns the PNG bytes.
		shadowOf(ctx.getContentResolver()).registerInputStream(Uri.parse(url), new ByteArrayInputStream(png.toByteArray()));
		// Glide fetches the row's source again; here it reads it from the resolver
		long id = dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/pic_jpg")));
		// The row's source is the content URL and it has no active-list entry, so only the list
		// screen's polling can notice that the download ended.
		DownloadDatabase.getInstance(ctx).addDownload((int) id, "pic_jpg", new File(vault, "pic_jpg").getPath(), url);
		// a screen that was left before the download ended polls no more
		Robolectric.buildActivity(CDownloadActivity.class).setup().pause().stop().destroy();
		// The download reports 10 of 10 bytes, which the screen treats as finished.
		request(id).setTotalSize(10);
		request(id).setBytesSoFar(10);

		Robolectric.buildActivity(CDownloadActivity.class).setup();
		// Polls up to 250 times, each with 20 ms of real time for background image work and 100 ms
		// of looper time, and stops as soon as a file appears in the vault; that is at most about
		// 5 s of real waiting.
		for (int i = 0; i < 250 && vault.list().length == 0; i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("Completed", DownloadDatabase.getInstance(ctx).getAllDownloads().get(0).getStatus());
		assertEquals(1, vault.list().length);
		// The saved image gets a .jpg extension even though the row's name is pic_jpg.
		assertTrue(vault.list()[0].endsWith(".jpg"));

		// later polls leave the finished row alone
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The real pause lets background work from those polls finish before the final idle and
		// count.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals(1, vault.list().length);
	}
}
