package velvonor.applock;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import avalon.clockvault.clockvault.CCropBgActivity;
import avalon.clockvault.clockvault.R;
import avalon.media.AppImageEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: lock backgrounds from the bundled set, the gallery (through the crop screen) and the wallpaper service. */
public class CBackGroundsActivityTest extends LockTestBase {

    File lockBg;
    HttpServer server;

    @Before
    public void setUp() {
        lockBg = new File(context.getFilesDir(), "lock_bg.jpg");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    CBackGroundsActivity open(boolean fromLock) {
        CBackGroundsActivity activity = Robolectric.buildActivity(CBackGroundsActivity.class,
                new Intent(context, CBackGroundsActivity.class).putExtra("fromLock", fromLock)).setup().get();
        idle();
        return activity;
    }

    static void tap(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.gridView1);
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void bundledBackgroundBecomesLockBackground() {
        CBackGroundsActivity backgrounds = open(true);
        tap(backgrounds, 0);
        assertTrue(lockBg.length() > 0);
        assertTrue(backgrounds.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(backgrounds).getResultCode());
    }

    @Test
    public void galleryPictureGoesThroughCropScreen() {
        CBackGroundsActivity backgrounds = open(false);
        backgrounds.findViewById(R.id.rlBtnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(backgrounds).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/a.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(backgrounds).getNextStartedActivityForResult();
        assertEquals(CCropBgActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals("/sdcard/DCIM/a.jpg", crop.intent.getStringExtra("path"));
        shadowOf(backgrounds).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(backgrounds.isFinishing());
    }

    @Test
    public void serviceBackgroundIsDownloadedThenApplied() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        InputStream in = context.getAssets().open("bg/wallpaper1.jpg");
        final byte[] image = new byte[in.available()];
        in.read(image);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        CBackGroundsActivity backgrounds = open(false);
        ArrayList<AppImageEntry> remote = new ArrayList<AppImageEntry>();
        remote.add(new AppImageEntry(base + "/Background/sea.png", base + "/Thumb/sea.png"));
        backgrounds.addBackgrounds(remote);
        int position = ((GridView) backgrounds.findViewById(R.id.gridView1)).getAdapter().getCount() - 1;

        tap(backgrounds, position);
        File downloaded = new File(CBackGroundsActivity.backgroundDir, "sea.png");
        assertTrue(downloaded.length() > 0);
        assertTrue(remote.get(0).downloaded);
        assertEquals(downloaded.getPath(), remote.get(0).path);

        tap(backgrounds, position);
        assertTrue(lockBg.length() > 0);
        assertTrue(backgrounds.isFinishing());
    }
}
