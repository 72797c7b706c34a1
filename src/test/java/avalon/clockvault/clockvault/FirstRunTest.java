/*
 * Walks the first-run path under Robolectric. The clock screen sends a new user to the intro,
 * whose last slide holds them until every permission is granted. The security-question screen then
 * saves a chosen question and answer, and the clock asks for a recovery email until one is stored.
 * Each step is checked by building the next screen fresh and reading which activity the previous
 * one started. Separate tests cover the autostart slide some manufacturers get and the question
 * wheel snapping to the nearest entry.
 */
package avalon.clockvault.clockvault;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_CONTACTS;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;

import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.clockvault.clockvault.view.AutoStartSlide;
import avalon.clockvault.clockvault.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Each test starts from a manufacturer for which the first test expects no autostart
        // slide, so the storage slide is the last page.
        ShadowBuild.setManufacturer("Google");
    }

    @After
    public void tearDown() {
        // The intro keeps a static instance, which is cleared here so that one test's activity
        // does not carry into the next.
        CAppIntroActivity.instance = null;
    }

    private static String next(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    private static void clickNext(android.app.Activity a) {
        a.findViewById(android.R.id.button1).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static ViewPager pager(android.app.Activity a) {
        ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
        // Reaches the pager as the first child of the content view's first child, so this depends
        // on how the intro's layout is nested.
        return (ViewPager) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void firstRunGoesThroughIntroSecurityQuestionAndEmailOnce() {
        CClockActivity6 clock = Robolectric.buildActivity(CClockActivity6.class).create().get();
        assertEquals(CAppIntroActivity.class.getName(), next(clock));

        CAppIntroActivity intro = Robolectric.buildActivity(CAppIntroActivity.class).setup().get();
        // Four clicks from page 0 reach page 4.
        for (int i = 0; i < 4; i++) {
            clickNext(intro);
        }
        // the storage slide is the last one and holds the user until everything is granted
        assertEquals(4, pager(intro).getCurrentItem());
        // Without the grants, the click shows a toast, stays on the page and leaves the intro
        // marked incomplete.
        clickNext(intro);
        assertEquals("Grant permission to move further", ShadowToast.getTextOfLatestToast());
        assertFalse(intro.isFinishing());
        assertFalse(AppSettings.isIntroCompleted(app));
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA, READ_CONTACTS, CALL_PHONE, WRITE_CONTACTS);
        // Once all six permissions are granted, the same click finishes the intro, records it as
        // completed and opens the security-question screen.
        clickNext(intro);
        assertTrue(intro.isFinishing());
        assertTrue(AppSettings.isIntroCompleted(app));
        assertEquals(CSecurityQuestionActivity.class.getName(), next(intro));

        CSecurityQuestionActivity question = Robolectric.buildActivity(CSecurityQuestionActivity.class).setup().get();
        EditText answer = (EditText) question.findViewById(R.id.txtbx_security_question);
        // An empty answer sets an error on the field, saves nothing and starts no screen.
        question.findViewById(R.id.btn_security_question).performClick();
        assertNotNull(answer.getError());
        assertNull(AppSettings.getSecurityQuestion(app));
        assertNull(next(question));
        answer.setText("Rex");
        question.findViewById(R.id.btn_security_question).performClick();
        // With the wheel untouched, this is the question that gets saved.
        assertEquals("Who was your childhood hero?", AppSettings.getSecurityQuestion(app));
        assertEquals("Rex", AppSettings.getSecurityAnswer(app));
        assertEquals(CClockActivity6.class.getName(), next(question));

        // After the question, the clock asks for the recovery email. Once an email is saved, the
        // clock starts nothing and stays open.
        clock = Robolectric.buildActivity(CClockActivity6.class).create().get();
        assertEquals(CLockerSetEmailActivity.class.getName(), next(clock));
        AppSettings.saveEmail(app, "me@example.com");
        clock = Robolectric.buildActivity(CClockActivity6.class).create().get();
        assertNull(next(clock));
        assertFalse(clock.isFinishing());
    }

    @Test
    public void autostartSlideAppearsForAMakerWithAManagerAndPassesOnceTapped() {
        // A manufacturer with its own autostart manager adds an AutoStartSlide, which is found
        // among the intro's fragments after paging forward.
        ShadowBuild.setManufacturer("Xiaomi");
        CAppIntroActivity intro = Robolectric.buildActivity(CAppIntroActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            clickNext(intro);
        }
        AutoStartSlide slide = null;
        for (Fragment f : intro.getSupportFragmentManager().getFragments()) {
            if (f instanceof AutoStartSlide) {
                slide = (AutoStartSlide) f;
            }
        }
        assertNotNull(slide);
        clickNext(intro);
        assertEquals("Grant permission to move further", ShadowToast.getTextOfLatestToast());
        // Until the slide's button is used, the intro stays on page 4.
        assertEquals(4, pager(intro).getCurrentItem());

        slide.getView().findViewById(R.id.btn_grant_permission).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the slide's dialog opens the manufacturer's autostart settings, identified by
        // package name. After that, the next click passes on to page 5.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(intro).getNextStartedActivity();
        assertEquals("com.miui.securitycenter", settings.getComponent().getPackageName());
        clickNext(intro);
        assertEquals(5, pager(intro).getCurrentItem());
    }

    @Test
    public void wheelSnapsToTheNearestQuestionAndThatOneIsSaved() {
        CSecurityQuestionActivity question = Robolectric.buildActivity(CSecurityQuestionActivity.class).setup().get();
        WheelView wheel = (WheelView) question.findViewById(R.id.security_question_wheel);
        shadowOf(getMainLooper()).idle();
        // h is one eighth of the wheel child's height. The first scroll stops at 2.75 h, nearer 3
        // h than 2 h, and the second stops at 1.25 h, nearer h, so each lands between rows and has
        // to snap.
        int h = wheel.getChildAt(0).getHeight() / 8;
        wheel.scrollTo(0, h * 2 + h * 3 / 4);
        // The ACTION_UP ends the scroll and starts the snap. Idling for 200 ms lets the snap
        // settle before the answer is saved.
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) question.findViewById(R.id.txtbx_security_question)).setText("Paris");
        question.findViewById(R.id.btn_security_question).performClick();
        assertEquals("What is your city of birth?", AppSettings.getSecurityQuestion(app));

        question = Robolectric.buildActivity(CSecurityQuestionActivity.class).setup().get();
        wheel = (WheelView) question.findViewById(R.id.security_question_wheel);
        shadowOf(getMainLooper()).idle();
        wheel.scrollTo(0, h + h / 4);
        wheel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) question.findViewById(R.id.txtbx_security_question)).setText("Rex");
        question.findViewById(R.id.btn_security_question).performClick();
        assertEquals("Which is your favorite movie?", AppSettings.getSecurityQuestion(app));
    }
}
