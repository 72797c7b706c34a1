/*
 * Checks connectivity, fetches the list through AppImageLoader, and posts AddBackgroundsRunnable
 * so addBackgrounds runs on the UI thread. When offline it fetches and posts nothing.
 */
package velvonor.applock;

import java.util.ArrayList;

import avalon.clockvault.clockvault.AppImageLoader;
import avalon.media.AppImageEntry;

/**
 * Runs on a worker thread: asks the wallpaper service for more backgrounds when a network is up and hands
 * them to the grid on the UI thread.
 */
class BackgroundLoader implements Runnable {

    private final CBackGroundsActivity activity;

    BackgroundLoader(CBackGroundsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isNetworkConnected()) {
            ArrayList<AppImageEntry> backgrounds = new AppImageLoader().loadAppImages(activity);
            // The grid must change on the UI thread, so the result is posted rather than handed
            // over directly.
            activity.runOnUiThread(new AddBackgroundsRunnable(activity, backgrounds));
        }
    }
}
