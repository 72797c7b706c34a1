/*
 * Shared base for the settings tests. It holds the application and its default prefs, a
 * temp-folder rule, and the handle of the python service process. startStandIn and standIn launch
 * that process and point ServiceCredentials.serviceHost at it. aliasState, dial, forgot and answer
 * wrap the steps many tests repeat. The teardown undoes every static field the tests change.
 */
package avalon.clockvault.clockvault;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.webservice.config.ServiceCredentials;
import velvonor.applock.CBackGroundsActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/** Shared set-up of the settings tests: the prefs, the web-service stand-in, the aliases, the forgot screen. */
public abstract class SettingsTestSupport {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    Process standIn;

    /**
     * Static fields keep their values from one test to the next, so each field a test may change
     * is reset here. The process is destroyed even when the test failed.
     */
    @After
    public void tearDownSettings() {
        if (standIn != null) standIn.destroy();
        ServiceCredentials.serviceHost = null;
        CBackGroundsActivity.backgroundDir = null;
        AppUtils.mode = 1;
        CSettingsActivity.instance = null;
        CForgetPasscodeActivity.instance = null;
        CCoverActivity.instance = null;
    }

    void startStandIn(File root, File mails) throws IOException {
        standIn = standIn(root, mails);
    }

    /** Starts stubs/server/soap_standin.py on a free port and points the services at it. */
    public static Process standIn(File root, File mails) throws IOException {
        // Port 0 lets the system pick a free port. stderr is merged into stdout, so the first line
        // read could also be an error message.
        Process process = new ProcessBuilder("python3", "stubs/server/soap_standin.py", "--port", "0",
                "--root", root.getPath(), "--mails", mails.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        ServiceCredentials.serviceHost = "http://127.0.0.1:" + line.split(" ")[1];
        return process;
    }

    /**
     * Alias n is the component named by the package name plus ".MainLauncherIcon" plus n. It
     * reports DEFAULT until the app sets it.
     */
    int aliasState(int n) {
        return app.getPackageManager().getComponentEnabledSetting(
                new ComponentName(app, app.getPackageName() + ".MainLauncherIcon" + n));
    }

    void dial(String number) {
        // Sends the outgoing-call broadcast with the number and idles the main looper, so
        // receivers have acted before dial returns.
        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, number), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Seeds the question, the answer "Rex" and the recovery address. fromReset chooses between the
     * reset path and the mail path.
     */
    CForgetPasscodeActivity forgot(boolean fromReset) {
        AppSettings.saveSecurityQuestion(app, "Name of your first pet?");
        AppSettings.saveSecurityAnswer(app, "Rex");
        AppSettings.saveEmail(app, "owner@mail.example");
        Intent intent = new Intent(app, CForgetPasscodeActivity.class).putExtra("isFromReset", fromReset);
        return Robolectric.buildActivity(CForgetPasscodeActivity.class, intent).setup().get();
    }

    /**
     * Types the text into the answer field and submits it, the same as a user pressing the button.
     */
    static void answer(CForgetPasscodeActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.txtbx_security_answer)).setText(text);
        screen.findViewById(R.id.btn_security_answer).performClick();
    }
}
