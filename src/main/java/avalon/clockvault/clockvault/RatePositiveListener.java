/*
 * Positive button of the rating dialog shown from CHomeActivity. It dismisses the dialog first,
 * then opens this app's store page, built from the package name of the activity it holds.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

class RatePositiveListener implements MaterialDialog.SingleButtonCallback {
    /**
     * Used both to start the intent and to supply the package name.
     */
    final CHomeActivity activity;

    RatePositiveListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        dialog.dismiss();
        // The store's web address opens the Play Store app where it is installed, else a browser.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
    }
}
