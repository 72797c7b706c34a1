/*
 * Positive-button callback for the home screen's exit dialog. It dismisses the dialog, finishes
 * the home activity, shows the shared interstitial if one has loaded, and clears
 * CClockActivity6.isActive.
 */
package avalon.clockvault.clockvault;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class HomeExitDialogCallback implements MaterialDialog.SingleButtonCallback {
    final CHomeActivity activity;

    HomeExitDialogCallback(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        activity.finish();
        AdManager.showInterstitial();
        CClockActivity6.isActive = false;
    }
}
