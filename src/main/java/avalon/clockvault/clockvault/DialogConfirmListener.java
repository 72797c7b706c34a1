/*
 * Dialog button handler that calls the clock activity's requestWriteSettings first, then cancels
 * the dialog that was clicked.
 */
package avalon.clockvault.clockvault;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final CClockActivity6 activity;

    DialogConfirmListener(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        this.activity.requestWriteSettings();
        dialog.cancel();
    }
}
