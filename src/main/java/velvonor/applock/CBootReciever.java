/*
 * On any received broadcast, turns a stored "isFrozen" flag into "startApplock" = true, then
 * starts CMyAppLockService unless "isAccess" is set.
 */
package velvonor.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CBootReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if(prefs.getBoolean("isFrozen", false)){
			editor.putBoolean("isFrozen",false);
			editor.putBoolean("startApplock", true);
			editor.commit();
		}
		// A missing key counts as true, so the service starts unless the flag was stored as false.
		if(prefs.getBoolean("startApplock", true)){
			if(!prefs.getBoolean("isAccess", false)){
				context.startService(new Intent(context,CMyAppLockService.class));
			}
		}
	}
}
