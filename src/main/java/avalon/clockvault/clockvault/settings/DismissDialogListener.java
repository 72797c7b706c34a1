/*
 * Dismisses only and stores nothing, so the explanation still opens by itself later.
 */
package avalon.clockvault.clockvault.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * "Cancel" on the hide-icon explanation: only closes it.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Dismissed in onClick; the DialogInterface passed in is ignored.
     */
    final AlertDialog dialog;

    DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
    }
}
