/*
 * Watches broadcasts carrying Intent.EXTRA_PHONE_NUMBER for two dial strings. Dialling the forgot
 * code clears the ordered broadcast's result data, which for an outgoing-call broadcast stops the
 * call. It then opens an activity whose class name comes from a string resource. The expected code
 * does the same for the splash activity, but only while settings say the icon is hidden. If that
 * start throws ActivityNotFoundException, the icon is marked visible again and a launcher
 * component is enabled through nested fallbacks. Any other exception, including a missing number
 * extra, ends in the outer empty catch.
 */
package avalon.clockvault.clockvault;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import avalon.clockvault.clockvault.prefs.AppSettings;

public class CMySecretCodeReceiver extends BroadcastReceiver{
	/**
	 * Both codes are rebuilt on every call; after the prefix is added, expectedCode holds
	 * "##1234".
	 */
	String expectedCode,forgotCode;
	@Override
	public void onReceive(Context arg0, Intent arg1) {
		expectedCode="1234";
		expectedCode="##"+expectedCode;
		forgotCode="##123456789";
		try {
			if(arg1.getExtras()!=null)
			{
				String s=arg1.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				// Matching ignores letter case; a non-null extras bundle without a number gives a
				// null s, and the resulting exception goes to the outer catch.
				if(s.equalsIgnoreCase(forgotCode))
				{
					if(this.getResultData()!=null)
					{
						this.setResultData(null);
					}
					
					try {
						Intent i=new Intent();
						// The class name is the package name, a ".", then the call_forgot string.
						// FLAG_ACTIVITY_NEW_TASK is needed because a receiver context has no
						// activity task. Failures here are dropped silently.
						i.setClassName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_forgot));
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						arg0.startActivity(i);
					} catch (Exception e) {
					}
				}
			}
			
			if(arg1.getExtras()!=null)
			{
				String s=arg1.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				if(s.equalsIgnoreCase(expectedCode))
				{
					// When the icon is not hidden, the dialled number is left untouched and the
					// call proceeds.
					if(AppSettings.isIconHidden(arg0))
					{
						if(this.getResultData()!=null)
						{
							this.setResultData(null);
						}
						try {
							Intent i=new Intent();
							i.setClassName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_splash));
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							arg0.startActivity(i);
						}
						catch (ActivityNotFoundException e1) {
							// fall back to showing a launcher icon again
							try {
								// Clears the hidden flag before enabling the first launcher alias,
								// using DONT_KILL_APP so the running process survives the
								// component change; the nested handlers repeat this with the icon2
								// to icon6 names.
								AppSettings.setIconHidden(arg0.getApplicationContext(), false);
								arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon1)), 
										PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
							} catch (ActivityNotFoundException e2) {
								try {
									AppSettings.setIconHidden(arg0.getApplicationContext(), false);
									arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon2)), 
											PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
								} catch (ActivityNotFoundException e22) {
									try {
										AppSettings.setIconHidden(arg0.getApplicationContext(), false);
										arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon3)), 
												PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
									} catch (ActivityNotFoundException e31) {
										try {
											AppSettings.setIconHidden(arg0.getApplicationContext(), false);
											arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon4)), 
													PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
										} catch (ActivityNotFoundException e32) {
											try {
												AppSettings.setIconHidden(arg0.getApplicationContext(), false);
												arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon5)), 
														PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
											} catch (ActivityNotFoundException e33) {

												AppSettings.setIconHidden(arg0.getApplicationContext(), false);
												arg0.getPackageManager().setComponentEnabledSetting(new ComponentName(arg0.getPackageName(), arg0.getPackageName()+"."+arg0.getResources().getString(R.string.call_MainLauncher_icon6)), 
														PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
