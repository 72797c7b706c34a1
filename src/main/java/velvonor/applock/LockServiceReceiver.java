/*
 * Routes each lock broadcast to the handler. A stop request stops the polling service. Screen off
 * relocks only when "immediately" is off. A remove request drops one package from the live set.
 * Any other action reloads the set from the lock table.
 */
package velvonor.applock;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app lock's broadcasts as a lock service receives them. service is the polling service, which these
 * broadcasts may stop, or null for the accessibility service, which only the user can stop.
 */
class LockServiceReceiver extends BroadcastReceiver {

    private final ForegroundLockHandler handler;
    private final Service service;

    LockServiceReceiver(ForegroundLockHandler handler, Service service) {
        this.handler = handler;
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String action = intent.getAction();
        if (AppLockUtils.ACTION_STOP_SERVICE.equals(action)) {
            if (service != null) {
                service.stopSelf();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            // With "immediately" on, apps are put back as they leave the front, so a screen-off
            // relock is needed only for the "after screen turns off" choice.
            if (!prefs.getBoolean("immediately", true)) {
                handler.relock();
            }
        } else if ((context.getPackageName() + ".removeapp").equals(action)) {
            handler.lockedPackages.remove(intent.getStringExtra("packName"));
        } else {
            // ACTION_START_LOCK or ACTION_CHECK_LOCK: the lock table or startApplock changed.
            handler.relock();
            // Example: the last app is taken out of the table and ACTION_CHECK_LOCK arrives;
            // relock leaves the set empty, so the polling service stops, while the accessibility
            // service, given a null service, keeps running.
            if (AppLockUtils.ACTION_CHECK_LOCK.equals(action) && service != null
                    && (!prefs.getBoolean("startApplock", true) || handler.lockedPackages.isEmpty())) {
                service.stopSelf();
            }
        }
    }
}
