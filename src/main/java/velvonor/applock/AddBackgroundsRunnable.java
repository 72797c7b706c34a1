package velvonor.applock;

import java.util.ArrayList;

class AddBackgroundsRunnable implements Runnable {

    private final CBackGroundsActivity activity;
    private final ArrayList backgrounds;

    AddBackgroundsRunnable(CBackGroundsActivity activity, ArrayList backgrounds) {
        this.activity = activity;
        this.backgrounds = backgrounds;
    }

    @Override
    public void run() {
        activity.addBackgrounds(backgrounds);
    }
}
