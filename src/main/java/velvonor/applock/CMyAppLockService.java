/*
 * Polls the foreground app every half second on the main thread and hands it to a
 * ForegroundLockHandler, which opens the lock screen when a locked app is in front. onCreate fills
 * the shared set from the lock table before the first poll and registers the receivers.
 * checkForeground reposts the poller each time, so the loop runs until onDestroy removes it.
 */
package velvonor.applock;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The polling lock service: every half second it reads the app in front from the usage stats and opens
 * the lock screen for a locked app (ForegroundLockHandler). It also holds WifiBluetoothReceiver and the
 * "lock new apps" receiver while it runs.
 */
public class CMyAppLockService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service runs.
     */
    public static CMyAppLockService instance;
    /** Locked packages not unlocked at the moment; the lock screens remove a package on unlock. */
    public static Collection<String> lockedPackages = Collections.synchronizedSet(new HashSet<String>());

    private final Handler handler = new Handler();
    private final Runnable poller = new ForegroundPollRunnable(this);
    private ForegroundLockHandler lockHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lockHandler = new ForegroundLockHandler(this, lockedPackages, false);
        lockHandler.relock();
        lockHandler.registerReceivers(this);
        handler.post(poller);
    }

    void checkForeground() {
        lockHandler.onForeground(AppLockUtils.getForegroundPackage(this));
        // Reposting here is what keeps the loop going; without it only one check would run after
        // onCreate.
        handler.postDelayed(poller, 500);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poller);
        lockHandler.unregisterReceivers();
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
