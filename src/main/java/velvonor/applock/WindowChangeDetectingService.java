/*
 * Feeds the package named by each window-state change to a ForegroundLockHandler that is created
 * when the service connects. It keeps its own static set, apart from CMyAppLockService's, and
 * registers its receivers with no stoppable service, so stop broadcasts leave it running.
 * onDestroy unregisters those receivers.
 */
package velvonor.applock;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * The accessibility lock path: each window change names the app in front, and a locked app gets the lock
 * screen (ForegroundLockHandler, launched with fromAccess=true).
 */
public class WindowChangeDetectingService extends AccessibilityService {

    /** Locked packages not unlocked at the moment; the lock screens remove a package on unlock. */
    public static Collection<String> lockedPackages = Collections.synchronizedSet(new HashSet<String>());

    private ForegroundLockHandler lockHandler;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        lockHandler = new ForegroundLockHandler(this, lockedPackages, true);
        lockHandler.relock();
        lockHandler.registerReceivers(null);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Only window-state changes name a new front window; a null package name is skipped
        // because onForeground calls length on the name.
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            lockHandler.onForeground(event.getPackageName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        lockHandler.unregisterReceivers();
        super.onDestroy();
    }
}
