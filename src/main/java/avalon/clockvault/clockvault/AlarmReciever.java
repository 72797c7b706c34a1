/*
 * Reacts to a received broadcast by storing startApplock as true and isFrozen as false in the
 * default shared preferences. Unless isAccess is true, it then starts CMyAppLockService and
 * broadcasts AppLockUtils.ACTION_START_LOCK.
 */
package avalon.clockvault.clockvault;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import velvonor.applock.AppLockUtils;
import velvonor.applock.CMyAppLockService;

public class AlarmReciever extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=prefs.edit();
        editor.putBoolean("startApplock",true);
        editor.putBoolean("isFrozen",false);
        // commit() writes synchronously, so both flags are stored before the service starts or the
        // broadcast goes out.
        editor.commit();

        // isAccess defaults to false, so a missing key still starts the service and sends the
        // broadcast.
        if(!prefs.getBoolean("isAccess",false)){
            context.startService(new Intent(context, CMyAppLockService.class));
            context.sendBroadcast(new Intent(AppLockUtils.ACTION_START_LOCK));

        }
    }
}
