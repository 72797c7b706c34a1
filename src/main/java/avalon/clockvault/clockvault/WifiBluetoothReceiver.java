/*
 * Broadcast receiver that enforces the Wi-Fi and Bluetooth locks stored in default shared
 * preferences. When a locked radio turns on while its "disabled" flag is set, the receiver
 * switches it straight back off. One second later, if the radio is still off, it opens either the
 * pattern screen or CAppLockActivity with an extra naming the radio. The wifiDisabled and
 * btDisabled flags are written here on state changes and read on the next change. The delayed
 * runnables and launchLockScreen all use the Context stored by onReceive.
 */
package avalon.clockvault.clockvault;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.preference.PreferenceManager;

import avalon.applock.lockpattern.CLockPatternActivity;

import velvonor.applock.CAppLockActivity;

public class WifiBluetoothReceiver extends BroadcastReceiver {

    String className = getClass().getSimpleName();
    /**
     * Overwritten on every broadcast; the runnables posted one second later read this field, so a
     * newer broadcast in between replaces the context they use.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        boolean wifiLock = prefs.getBoolean("wifiLock", false);
        boolean btLock = prefs.getBoolean("btLock", false);

        String action = intent.getAction();
        // Only the Wi-Fi and Bluetooth state-change actions are handled; any other action has no
        // effect.
        if (action.equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            if (wifiLock) {

                // WIFI_STATE_UNKNOWN as the default means a missing extra matches neither case, so
                // nothing happens.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                        WifiManager.WIFI_STATE_UNKNOWN);

                switch (wifiState) {

                    case WifiManager.WIFI_STATE_DISABLED:
                        // Records that Wi-Fi went off, so the next ENABLED event is switched back
                        // off; commit writes synchronously before the receiver returns.
                        editor.putBoolean("wifiDisabled", true);
                        editor.commit();
                        break;

                    case WifiManager.WIFI_STATE_ENABLED:
                        final WifiManager wifiManager = (WifiManager) context
                                .getSystemService(Context.WIFI_SERVICE);

                        // Defaults to true, so when no flag has been stored the lock blocks Wi-Fi
                        // on its first enable.
                        boolean wifiDisabled = prefs.getBoolean("wifiDisabled", true);

                        if (wifiDisabled) {
                            wifiManager.setWifiEnabled(false);
                            // The one-second delay lets the disable take effect before the
                            // runnable checks that Wi-Fi is really off. The Handler uses the
                            // looper of the thread running onReceive.
                            new Handler().postDelayed(new WifiStateRunnable(wifiManager, prefs), 1000);
                        }

                        break;

                }
            }

        } else if (action.equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (btLock) {
                // BluetoothAdapter.ERROR as the default means a missing extra matches neither
                // case.
                final int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);

                switch (bluetoothState) {
                    // Acts on TURNING_ON, catching Bluetooth as it starts rather than after it is
                    // fully on.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                        boolean btDisabled = prefs.getBoolean("btDisabled", true);
                        if (btDisabled) {
                            btAdapter.disable();
                            new Handler().postDelayed(new BluetoothStateRunnable(btAdapter, prefs), 1000);
                        }
                        break;

                    case BluetoothAdapter.STATE_ON:
                        // Resets the flag once Bluetooth reaches ON. For example, if btDisabled
                        // was false and Bluetooth was allowed on, the next turn-on is blocked
                        // again.
                        editor.putBoolean("btDisabled", true);
                        editor.commit();
                        break;
                }
            }
        }
    }

    /**
     * Runs one second after Bluetooth was switched off. If it is still off, it asks the user to
     * unlock: the pattern screen when "isPattern" is true, otherwise CAppLockActivity with btLock.
     * If Bluetooth came back on meanwhile, nothing is shown.
     */
    class BluetoothStateRunnable implements Runnable {
        private final BluetoothAdapter adapter;
        private final SharedPreferences preferences;

        BluetoothStateRunnable(BluetoothAdapter btAdapter, SharedPreferences prefs) {
            adapter = btAdapter;
            preferences = prefs;
        }

        @Override
        public void run() {
            if (!adapter.isEnabled()) {
                if (preferences.getBoolean("isPattern", false)) {
                    launchLockScreen(preferences, "com.bt");
                } else {
                    Intent show = new Intent(context, CAppLockActivity.class);
                    // NEW_TASK is required to start an activity from a receiver's non-activity
                    // context.
                    show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    show.putExtra("btLock", true);
                    context.startActivity(show);
                }
            }
        }
    }

    /**
     * Wi-Fi counterpart of BluetoothStateRunnable. It checks one second after the disable and, if
     * Wi-Fi is still off, opens the pattern screen with "com.wifi" or CAppLockActivity with
     * wifiLock.
     */
    class WifiStateRunnable implements Runnable {
        private final WifiManager wifiManager;
        private final SharedPreferences preferences;

        WifiStateRunnable(WifiManager manager, SharedPreferences prefs) {
            wifiManager = manager;
            preferences = prefs;
        }

        @Override
        public void run() {
            if (!wifiManager.isWifiEnabled()) {
                if (preferences.getBoolean("isPattern", false)) {
                    launchLockScreen(preferences, "com.wifi");
                } else {
                    Intent show = new Intent(context, CAppLockActivity.class);
                    show.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    show.putExtra("wifiLock", true);
                    context.startActivity(show);
                }
            }
        }
    }

    /**
     * Starts the pattern comparison screen for a pseudo package name, "com.wifi" or "com.bt". Only
     * "com.wifi" sets wifiLock, so any other value sets btLock. It also attaches a PendingIntent
     * for CForgetPasscodeActivity with isFromReset, for the lock screen's forgot-pattern path.
     */
    private void launchLockScreen(SharedPreferences preferences, String packageName) {
        Intent forgetPattern = new Intent(context, CForgetPasscodeActivity.class);
        forgetPattern.putExtra("isFromReset", true);
        // FLAG_CANCEL_CURRENT with a fixed request code cancels any earlier PendingIntent created
        // with that code, so only the newest one stays valid.
        PendingIntent pendingGo = PendingIntent.getActivity(context,
                12345, forgetPattern, PendingIntent.FLAG_CANCEL_CURRENT);

        Intent lockIntent = new Intent(
                CLockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
                CLockPatternActivity.class);

        lockIntent.putExtra("packName", packageName);
        lockIntent.putExtra("isStealthMode", preferences.getBoolean("stealthMode", false));
        lockIntent.putExtra("isFromLock", true);
        if (packageName.equals("com.wifi")) {
            lockIntent.putExtra("wifiLock", true);
        } else {
            lockIntent.putExtra("btLock", true);
        }

        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        lockIntent.putExtra(
                CLockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN,
                pendingGo);

        context.startActivity(lockIntent);
    }
}
