/*
 * Checks two settings rows end to end. Each test clicks a row on CSettingsActivity and takes the
 * intent it started from the activity's shadow. It then builds the target activity from that same
 * intent, so the second screen sees exactly what the hub sent. The first test seeds the question
 * and answer through AppSettings beforehand, because the question screen is expected to show the
 * saved answer. The second sets the manufacturer on ShadowBuild before the hub is built, so the
 * autostart screen's target package is checked against that maker.
 */
package avalon.clockvault.clockvault;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import avalon.clockvault.clockvault.prefs.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class SettingsEntriesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void securityQuestionChangedFromSettingsReturnsToSettings() {
        AppSettings.saveSecurityQuestion(app, "What is your favorite song?");
        AppSettings.saveSecurityAnswer(app, "Rex");
        CSettingsActivity settings = Robolectric.buildActivity(CSettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_security_email).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CSecurityQuestionActivity.class.getName(), started.getComponent().getClassName());

        CSecurityQuestionActivity question = Robolectric.buildActivity(CSecurityQuestionActivity.class, started).setup().get();
        EditText answer = (EditText) question.findViewById(R.id.txtbx_security_question);
        // The field opens holding the saved answer, so setText replaces it rather than adding to
        // it.
        assertEquals("Rex", answer.getText().toString());
        answer.setText("Max");
        question.findViewById(R.id.btn_security_question).performClick();
        // Finishing while starting nothing new means the screen hands control back to settings
        // instead of moving on to another screen.
        assertTrue(question.isFinishing());
        assertNull(shadowOf(question).getNextStartedActivity());
        // Only the answer changes: the saved question must come back unchanged.
        assertEquals("What is your favorite song?", AppSettings.getSecurityQuestion(app));
        assertEquals("Max", AppSettings.getSecurityAnswer(app));
    }

    @Test
    public void autostartRowOpensTheMakersAutostartManager() {
        ShadowBuild.setManufacturer("Xiaomi");
        CSettingsActivity settings = Robolectric.buildActivity(CSettingsActivity.class).setup().get();
        settings.findViewById(R.id.setting_autostart).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(CAutostartActivity.class.getName(), started.getComponent().getClassName());

        CAutostartActivity autostart = Robolectric.buildActivity(CAutostartActivity.class, started).setup().get();
        autostart.findViewById(R.id.btn_autostart).performClick();
        Intent manager = shadowOf(autostart).getNextStartedActivity();
        assertEquals("com.miui.securitycenter", manager.getComponent().getPackageName());
        // Masking with the flag checks that it is set, whatever other flags the intent also
        // carries.
        assertTrue((manager.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
