/*
 * Robolectric tests that the application's start-up work has already happened when a test begins,
 * and that sound playback reuses the pool loaded at start.
 */
package avalon.base;

import android.media.SoundPool;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import avalon.clockvault.clockvault.ClockVaultApplication;
import avalon.clockvault.clockvault.R;
import avalon.projectstar.clock.android.common.FeatureKeys;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockAppStartTest {

    // Job 9: ClockVaultApplication starts the language, the sounds, the image loader and the settings preload.
    @Test
    public void applicationStartsItsServices() throws Exception {
        ClockVaultApplication app = (ClockVaultApplication) RuntimeEnvironment.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(SoundManager.getInstance().soundPool);
        assertEquals(6, SoundManager.getInstance().soundIds.size());
        // The settings preload finishes in the background, so the test polls up to 200 times every
        // 100 ms, about 20 seconds, before it asserts.
        for (int i = 0; i < 200 && !app.getSetting(FeatureKeys.KEYS[0]); i++) {
            Thread.sleep(100);
        }
        assertTrue(app.getSetting(FeatureKeys.KEYS[0]));
        assertFalse(app.getSetting(FeatureKeys.KEYS[2]));

        // Language index 3 stored under "MeobuLanguage" must make applyLanguage switch the
        // configuration to the French locale.
        app.getSharedPreferences("MeobuLanguage", 0).edit().putInt("languageIndex", 3).commit();
        LanguageManager.getInstance().initialize(app);
        app.applyLanguage();
        assertEquals(Locale.FRENCH, app.getResources().getConfiguration().locale);
    }

    // D3: a sound plays from the pool loaded at start, not from a new one loaded on the spot.
    @Test
    public void playSoundUsesTheLoadedPool() {
        ClockVaultApplication app = (ClockVaultApplication) RuntimeEnvironment.getApplication();
        SoundPool pool = SoundManager.getInstance().soundPool;
        // Sound number 4 must play R.raw.open, and assertSame checks that the pool object was not
        // replaced along the way.
        app.playSound(4);
        assertSame(pool, SoundManager.getInstance().soundPool);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.open));
    }
}
