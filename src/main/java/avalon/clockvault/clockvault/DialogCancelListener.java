/*
 * Dialog button handler that only cancels the dialog. onClick never reads the activity it stores.
 */
package avalon.clockvault.clockvault;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final CClockActivity6 activity;

    DialogCancelListener(CClockActivity6 activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
