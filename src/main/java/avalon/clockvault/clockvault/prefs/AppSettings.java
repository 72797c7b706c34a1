/*
 * Static helpers over one preference file. Each setting is a boolean, int or string key with a
 * default that applies until it is first written, and every setter saves with apply, which writes
 * in the background and returns at once. Only three keys are public constants; the rest stay
 * private strings here. A separate table maps device makers to their autostart screens;
 * openAutostartSettings needs a matching entry, so hasAutostartSetting is the check to make before
 * calling it.
 */
package avalon.clockvault.clockvault.prefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

/**
 * The app's own settings, kept in the default SharedPreferences so that the preference screens and
 * the code read the same values.
 */
public class AppSettings {
    /**
     * Face-down lock key, read by CVaultActivity on each resume and stop.
     */
    public static final String KEY_FACE_DOWN = "facedown";
    public static final String KEY_BREAKIN_PHOTO = "breakin_photo";
    public static final String KEY_FINGERPRINT = "usefingerprint";

    /**
     * Fetched anew on each call. The default file is named after the package, so every Context of
     * the app sees the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isFaceDownLockEnabled(Context context) {
        // Off until the user turns it on.
        return prefs(context).getBoolean(KEY_FACE_DOWN, false);
    }

    public static boolean isBreakInPhotoEnabled(Context context) {
        return prefs(context).getBoolean(KEY_BREAKIN_PHOTO, false);
    }

    public static void setBreakInPhotoEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BREAKIN_PHOTO, enabled).apply();
    }

    public static int getBreakInCount(Context context) {
        // Starts at 0; both the count and its key are private to this class.
        return prefs(context).getInt("breakin_count", 0);
    }

    public static void setBreakInCount(Context context, int count) {
        prefs(context).edit().putInt("breakin_count", count).apply();
    }

    public static boolean isFingerprintEnabled(Context context) {
        return prefs(context).getBoolean(KEY_FINGERPRINT, false);
    }

    public static boolean isIntroCompleted(Context context) {
        return prefs(context).getBoolean("intro_shown", false);
    }

    public static void setIntroShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("intro_shown", shown).apply();
    }

    public static String getSecurityQuestion(Context context) {
        // Null means no question has been saved yet.
        return prefs(context).getString("security_question", null);
    }

    public static void saveSecurityQuestion(Context context, String question) {
        prefs(context).edit().putString("security_question", question).apply();
    }

    public static String getSecurityAnswer(Context context) {
        // Null means no answer has been saved yet.
        return prefs(context).getString("security_answer", null);
    }

    public static void saveSecurityAnswer(Context context, String answer) {
        prefs(context).edit().putString("security_answer", answer).apply();
    }

    public static String getRecoveryEmail(Context context) {
        return prefs(context).getString("recovery_email", "");
    }

    public static void saveEmail(Context context, String email) {
        prefs(context).edit().putString("recovery_email", email).apply();
    }

    public static boolean isIconHidden(Context context) {
        return prefs(context).getBoolean("hide_icon", false);
    }

    public static void setIconHidden(Context context, boolean hidden) {
        prefs(context).edit().putBoolean("hide_icon", hidden).apply();
    }

    public static boolean shouldShowInstruction(Context context) {
        // The only setting that starts true, so the instruction shows until it is turned off.
        return prefs(context).getBoolean("show_instruction", true);
    }

    public static void setShowInstruction(Context context, boolean show) {
        prefs(context).edit().putBoolean("show_instruction", show).apply();
    }

    public static boolean isTutorialShown(Context context) {
        return prefs(context).getBoolean("downloads_tutorial", false);
    }

    public static void setTutorialShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("downloads_tutorial", shown).apply();
    }

    public static boolean isNotesGuideShown(Context context) {
        return prefs(context).getBoolean("notes_tutorial", false);
    }

    public static void setNotesGuideShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("notes_tutorial", shown).apply();
    }

    /** The autostart managers of these makers keep an app from starting in the background. */
    private static final String[][] AUTOSTART_SCREENS = {
            { "xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity" },
            { "oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity" },
            { "vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity" },
            { "letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity" },
            { "honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity" },
            { "huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity" },
            { "asus", "com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity" },
    };

    /**
     * Compares Build.MANUFACTURER case-insensitively with the first column. The first match wins,
     * and an unlisted maker gives null.
     */
    private static String[] autostartScreen() {
        for (String[] screen : AUTOSTART_SCREENS) {
            if (screen[0].equalsIgnoreCase(Build.MANUFACTURER)) {
                return screen;
            }
        }
        return null;
    }

    public static boolean hasAutostartSetting() {
        // True only for makers listed in the table.
        return autostartScreen() != null;
    }

    public static void openAutostartSettings(Context context) {
        String[] screen = autostartScreen();
        Intent intent = new Intent();
        // Requires a listed maker, because screen is null otherwise. Columns 1 and 2 are the
        // package and activity class of the maker's screen.
        intent.setComponent(new ComponentName(screen[1], screen[2]));
        // NEW_TASK lets a non-activity Context start the screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
