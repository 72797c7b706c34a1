/*
 * Carries a list of backgrounds to CBackGroundsActivity.addBackgrounds. BackgroundLoader posts it
 * through runOnUiThread, so the grid changes on the UI thread.
 */
package velvonor.applock;

import java.util.ArrayList;

import avalon.media.AppImageEntry;

class AddBackgroundsRunnable implements Runnable {

    private final CBackGroundsActivity activity;
    private final ArrayList<AppImageEntry> backgrounds;

    AddBackgroundsRunnable(CBackGroundsActivity activity, ArrayList<AppImageEntry> backgrounds) {
        this.activity = activity;
        this.backgrounds = backgrounds;
    }

    @Override
    public void run() {
        activity.addBackgrounds(backgrounds);
    }
}
