/*
 * Keeps the chosen language index and applies the matching locale to the app's resources.
 * initialize must run first: it loads the saved index from the MeobuLanguage preferences and
 * records the current locale as the system locale. setLanguage saves the index and switches
 * locale, and reapplyLanguage repeats this with the stored index.
 */
package avalon.base;

import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

public final class LanguageManager {

    public Locale systemLocale;
    public int languageIndex;
    public String languageName;
    private boolean initialized;

    private static LanguageManager instance = null;

    private LanguageManager() {
        this.languageIndex = 0;
        this.languageName = null;
        this.initialized = false;
    }

    /**
     * Created lazily on the first call; every later call returns the same object.
     */
    public static LanguageManager getInstance() {
        if(instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    private void applyLocale(BaseApplication app, Locale locale) {
        // Besides the resources configuration, this also changes the process-wide default Locale,
        // so locale-sensitive formatting everywhere follows the change.
        Locale.setDefault(locale);
        this.languageName = locale.getDisplayName();
        Configuration config = app.getApplicationContext().getResources().getConfiguration();
        config.locale = locale;
        app.getApplicationContext().getResources().updateConfiguration(config, app.getApplicationContext().getResources().getDisplayMetrics());
    }

    void initialize(BaseApplication app) {
        // Mode 0 opens private preferences. Index 0 is the default when nothing was saved.
        SharedPreferences sharedPreferences = app.getSharedPreferences("MeobuLanguage", 0);
        this.languageIndex = sharedPreferences.getInt("languageIndex", 0);
        Locale curLocale = app.getApplicationContext().getResources().getConfiguration().locale;
        this.systemLocale = curLocale;
        this.languageName = curLocale.getDisplayName();
        this.initialized = true;
    }

    /**
     * Does nothing before initialize. The index is saved even when the locale stays the same. A
     * null locale from getLocaleForIndex, which is the base default, means going back to the
     * system locale. Resources are updated only when the locale actually differs.
     */
    public void setLanguage(BaseApplication app, int index) {
        if(this.initialized) {
            this.languageIndex = index;

            SharedPreferences sharedPreferences = app.getSharedPreferences("MeobuLanguage", 0);
            sharedPreferences.edit().putInt("languageIndex", this.languageIndex).commit();

            Locale newLocale = app.getLocaleForIndex(index);
            Locale curLocale = app.getApplicationContext().getResources().getConfiguration().locale;

            if(newLocale == null) {
                if(!curLocale.equals(this.systemLocale)) {
                    applyLocale(app, this.systemLocale);
                }
            } else {
                if(!curLocale.equals(newLocale)) {
                    applyLocale(app, newLocale);
                }
            }
        }
    }

    public void reapplyLanguage(BaseApplication app) {
        if(this.initialized) {
            this.setLanguage(app, languageIndex);
        }
    }
}
