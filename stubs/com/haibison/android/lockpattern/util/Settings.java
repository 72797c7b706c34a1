// Stand-in for android-lockpattern's util.Settings (the library is not served by any reachable registry):
// the display and security settings the lock-pattern screen reads, kept in the library's own prefs file.
package com.haibison.android.lockpattern.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the lock-pattern options in one private preferences file, and each getter falls
 * back to a default when its key is missing. The validate methods replace out-of-range counts with
 * defaults: a minimum of 0 or 10 wired dots becomes 4, and a retry count of 0 becomes 5.
 */
public class Settings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alp_42447968_settings", Context.MODE_PRIVATE);
    }

    public static class Display {

        public static int validateMinWiredDots(Context context, int v) {
            return (v <= 0 || v > 9) ? 4 : v;
        }

        public static int getMinWiredDots(Context context) {
            return validateMinWiredDots(context, prefs(context).getInt("min_wired_dots", 4));
        }

        public static int validateMaxRetries(Context context, int v) {
            return v <= 0 ? 5 : v;
        }

        public static int getMaxRetries(Context context) {
            return validateMaxRetries(context, prefs(context).getInt("max_retries", 5));
        }

        public static int validateCaptchaWiredDots(Context context, int v) {
            return (v <= 0 || v > 9) ? 4 : v;
        }

        public static int getCaptchaWiredDots(Context context) {
            return validateCaptchaWiredDots(context, prefs(context).getInt("captcha_wired_dots", 4));
        }

        public static boolean isStealthMode(Context context) {
            return prefs(context).getBoolean("stealth_mode", false);
        }

        public static void setStealthMode(Context context, boolean v) {
            prefs(context).edit().putBoolean("stealth_mode", v).commit();
        }
    }

    public static class Security {

        public static boolean isAutoSavePattern(Context context) {
            return prefs(context).getBoolean("auto_save_pattern", false);
        }

        public static void setAutoSavePattern(Context context, boolean v) {
            prefs(context).edit().putBoolean("auto_save_pattern", v).commit();
        }

        public static char[] getEncrypterClass(Context context) {
            String s = prefs(context).getString("encrypter_class", null);
            return s == null ? null : s.toCharArray();
        }

        public static char[] getPattern(Context context) {
            String s = prefs(context).getString("sys_pattern", null);
            return s == null ? null : s.toCharArray();
        }

        public static void setPattern(Context context, char[] pattern) {
            prefs(context).edit().putString("sys_pattern", pattern == null ? null : new String(pattern)).commit();
        }
    }
}
