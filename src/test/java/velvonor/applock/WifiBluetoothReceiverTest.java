/*
 * With wifiLock and btLock on, CMyAppLockService reacts to Wi-Fi or Bluetooth being turned on.
 * Within 1100 ms of the state broadcast the radio is off again and a lock screen is started. That
 * is the pattern screen for package "com.wifi" when a pattern is set, and the passcode screen when
 * only a password is. Entering the right pattern or passcode turns the radio back on and stores
 * wifiDisabled or btDisabled as false.
 */
package velvonor.applock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import avalon.applock.lockpattern.CLockPatternActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 5: Wi-Fi or Bluetooth turned on while locked is turned off, asks for the lock, and comes back after it. */
public class WifiBluetoothReceiverTest extends LockTestBase {

    @Before
    public void startService() {
        // The prefs are written before the service is created; create gets no start command, and
        // earlier started activities are cleared so only the lock screen is seen.
        prefs.edit().putBoolean("wifiLock", true).putBoolean("btLock", true).commit();
        Robolectric.buildService(CMyAppLockService.class).create();
        app.clearNextStartedActivities();
    }

    @Test
    public void wifiTurnedOnIsLockedUntilThePattern() {
        setPattern(PATTERN);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The radio is enabled directly and the state broadcast is then sent by hand.
        wifi.setWifiEnabled(true);
        context.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // 1100 ms of looper time lets the service turn the radio off and start the lock screen.
        idleFor(1100);
        assertFalse(wifi.isWifiEnabled());
        Intent lock = app.getNextStartedActivity();
        assertEquals(CLockPatternActivity.ACTION_COMPARE_PATTERN, lock.getAction());
        assertEquals("com.wifi", lock.getStringExtra("packName"));

        draw(openPatternScreen(lock), PATTERN);
        assertTrue(wifi.isWifiEnabled());
        assertFalse(prefs.getBoolean("wifiDisabled", true));
    }

    @Test
    public void bluetoothTurnedOnIsLockedUntilThePasscode() {
        prefs.edit().putString("password", "2580").commit();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        idleFor(1100);
        assertFalse(adapter.isEnabled());
        Intent lock = app.getNextStartedActivity();
        assertEquals(CAppLockActivity.class.getName(), lock.getComponent().getClassName());

        CAppLockActivity screen = Robolectric.buildActivity(CAppLockActivity.class, lock).setup().get();
        type(screen, "2580");
        assertTrue(adapter.isEnabled());
        assertFalse(prefs.getBoolean("btDisabled", true));

        // turned on again after the unlock and slow to come on, it is not locked again
        app.clearNextStartedActivities();
        // Once the unlock has happened, a new TURNING_ON within 1100 ms starts no lock screen.
        adapter.disable();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        idleFor(1100);
        assertNull(app.getNextStartedActivity());
    }
}
