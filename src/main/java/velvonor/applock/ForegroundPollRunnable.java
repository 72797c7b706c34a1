/*
 * Calls CMyAppLockService.checkForeground, which posts this runnable again, forming the service's
 * half-second loop.
 */
package velvonor.applock;

class ForegroundPollRunnable implements Runnable {

    private final CMyAppLockService service;

    ForegroundPollRunnable(CMyAppLockService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.checkForeground();
    }
}
