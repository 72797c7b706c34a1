/*
 * Decides, for each foreground change a lock service reports, whether to open a lock screen, and
 * keeps the live set of still-locked packages in step with the lock table. A service creates it,
 * calls relock to fill the set and registerReceivers so broadcasts can relock or trim the set. It
 * then feeds every foreground package to onForeground, and calls unregisterReceivers last.
 * onForeground puts back the app that just left the front when "immediately" is on, and opens the
 * passcode or pattern screen through openLock.
 */
package velvonor.applock;

import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.util.Collection;

import avalon.applock.lockpattern.CLockPatternActivity;
import avalon.clockvault.clockvault.CForgetPasscodeActivity;
import avalon.clockvault.clockvault.WifiBluetoothReceiver;

/**
 * The lock decision both watchers share (CMyAppLockService polls usage stats, WindowChangeDetectingService
 * gets window events). lockedPackages holds the locked packages that are not unlocked at the moment: when
 * one of them comes to the front while the lock is on and not frozen, the lock screen opens for it, as
 * WifiBluetoothReceiver opens it. Unlocking removes the package; it is put back when it leaves the front
 * ("immediately") or, with "after screen turns off", by relock() on screen off.
 */
class ForegroundLockHandler {

    /**
     * The caller's set, used as is, so the service's static field and this handler always see the
     * same changes.
     */
    final Collection<String> lockedPackages;
    private final Context context;
    private final boolean fromAccess;
    private final SharedPreferences prefs;
    /**
     * The last package reported; only a change away from it is acted on.
     */
    private String lastPackage = "";
    private final BroadcastReceiver[] receivers = new BroadcastReceiver[3];

    ForegroundLockHandler(Context context, Collection<String> lockedPackages, boolean fromAccess) {
        this.context = context;
        this.lockedPackages = lockedPackages;
        this.fromAccess = fromAccess;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Registers, for the life of the service, the lock broadcasts, WifiBluetoothReceiver and the new-app
     * receiver. stoppable is the service the stop broadcasts may stop, or null.
     */
    void registerReceivers(Service stoppable) {
        IntentFilter commands = new IntentFilter(AppLockUtils.ACTION_START_LOCK);
        commands.addAction(AppLockUtils.ACTION_CHECK_LOCK);
        commands.addAction(AppLockUtils.ACTION_STOP_SERVICE);
        commands.addAction(context.getPackageName() + ".removeapp");
        commands.addAction(Intent.ACTION_SCREEN_OFF);
        IntentFilter wifiBluetooth = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiBluetooth.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter added = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        added.addDataScheme("package");
        receivers[0] = new LockServiceReceiver(this, stoppable);
        receivers[1] = new WifiBluetoothReceiver();
        receivers[2] = new NewAppReceiver(this);
        context.registerReceiver(receivers[0], commands);
        context.registerReceiver(receivers[1], wifiBluetooth);
        context.registerReceiver(receivers[2], added);
    }

    /**
     * Expects registerReceivers to have filled all three slots, since every slot is unregistered.
     */
    void unregisterReceivers() {
        for (BroadcastReceiver receiver : receivers) {
            context.unregisterReceiver(receiver);
        }
    }

    /** Every package of the lock table is locked again. */
    void relock() {
        // Clearing first drops every unlocked state, so after this call the set matches the lock
        // table exactly.
        lockedPackages.clear();
        lockedPackages.addAll(new AppLockManager(context).getLockedApps());
    }

    void onForeground(String packageName) {
        // Skipping a repeat of the same package stops the 500 ms poll from reopening the lock
        // screen on every tick while a locked app stays in front.
        if (packageName.length() == 0 || packageName.equals(lastPackage)) {
            return;
        }
        String previous = lastPackage;
        lastPackage = packageName;
        // Example with "immediately" on: locked app A was unlocked and left the set; when B comes
        // to the front, previous is A, A is in the table, so A goes back into the set and is
        // locked on its next return.
        if (prefs.getBoolean("immediately", true) && new AppLockManager(context).getLockedApps().contains(previous)) {
            lockedPackages.add(previous);
        }
        // The lock must be on and not frozen, and the app must still be in the live set; an app
        // unlocked earlier and not yet put back passes straight through.
        if (prefs.getBoolean("startApplock", true) && !prefs.getBoolean("isFrozen", false)
                && lockedPackages.contains(packageName)) {
            openLock(packageName);
        }
    }

    private void openLock(String packageName) {
        Intent lockIntent;
        if (prefs.getBoolean("isPattern", false)) {
            Intent forgetPattern = new Intent(context, CForgetPasscodeActivity.class);
            forgetPattern.putExtra("isFromReset", true);
            // FLAG_CANCEL_CURRENT with the fixed request code replaces any earlier forgot-pattern
            // intent, so only the newest one stays valid.
            PendingIntent pendingGo = PendingIntent.getActivity(context,
                    12345, forgetPattern, PendingIntent.FLAG_CANCEL_CURRENT);
            lockIntent = new Intent(CLockPatternActivity.ACTION_COMPARE_PATTERN, null, context,
                    CLockPatternActivity.class);
            lockIntent.putExtra("isStealthMode", prefs.getBoolean("stealthMode", false));
            lockIntent.putExtra(CLockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN, pendingGo);
        } else {
            lockIntent = new Intent(context, CAppLockActivity.class);
        }
        lockIntent.putExtra("packName", packageName);
        lockIntent.putExtra("isFromLock", true);
        lockIntent.putExtra("fromAccess", fromAccess);
        // NEW_TASK is needed because the activity is started from a service context, not from an
        // activity.
        lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(lockIntent);
    }
}
