/*
 * Walks the app from its launcher entry through up to ten screens under Robolectric, printing each
 * screen's class and visible texts and saving a drawing of it as a PNG. start finds the launcher
 * alias, builds each activity from the intent that led to it, and lets the main looper run for a
 * second so timers can fire. It then asks the application and the activity for the next intent
 * either of them started. show reports and draws a screen, and collect walks its view tree for
 * texts. The walk ends when nothing more is started, when the ten-screen cap is reached, or when
 * an intent resolves to no activity.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app the way the launcher does (mvn -q test -Dtest=StartApp). It opens the enabled
 * launcher alias, lets the splash's timer run, and prints each screen that comes to the front with the
 * texts it shows, saving a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        // Only the first launcher match is used; with no enabled alias the list is empty and
        // get(0) throws.
        String alias = launchers.get(0).activityInfo.name;
        System.out.println("launcher alias: " + alias);
        launch.setClassName(app, alias);
        Intent next = launch;
        // The first screen is always built as CSplashScreenActivity; the alias only travels inside
        // the intent that screen receives.
        Class<? extends Activity> target = CSplashScreenActivity.class;
        for (int screen = 1; next != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(target, next).setup().get();
            // Runs everything posted to the main looper within one simulated second, so a splash
            // delay longer than that would not have fired yet and no next screen would be found.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            show(screen, activity);
            // The application's record is checked before the activity's, as a start can be
            // recorded on either one.
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next != null) {
                String name = next.getComponent() != null ? next.getComponent().getClassName() : null;
                if (name == null) {
                    // An intent without a component is resolved through the package manager; no
                    // match means the intent would leave the app.
                    ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
                    name = info == null ? null : info.activityInfo.name;
                }
                if (name == null) {
                    System.out.println("leaves the app: " + next);
                    break;
                }
                target = Class.forName(name).asSubclass(Activity.class);
            }
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + screen + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("  texts:" + texts);
        try {
            // An unlaid-out decor view reports 0 by 0, so a 480 by 800 canvas is used instead.
            int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  png: " + png.getPath());
        } catch (Throwable e) {
            System.out.println("  png: not drawn (" + e + ")");
        }
    }

    private static void collect(View view, StringBuilder texts) {
        // GONE and INVISIBLE subtrees are skipped whole, so hidden labels never appear in the
        // texts.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
