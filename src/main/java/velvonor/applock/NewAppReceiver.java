/*
 * Adds a freshly installed package to the running handler's live set as well as the lock table
 * when instaLock is on, so the new app locks on its first launch without waiting for a relock.
 */
package velvonor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * "Lock new apps" (instaLock): a newly installed app is put in the lock table as locked.
 */
class NewAppReceiver extends BroadcastReceiver {

    private final ForegroundLockHandler handler;

    NewAppReceiver(ForegroundLockHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("instaLock", false)
                && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            new AppLockManager(context).setLocked(packageName, 1);
            handler.lockedPackages.add(packageName);
        }
    }
}
