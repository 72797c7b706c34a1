/*
 * Writes through CHideAppIconActivity's static editor, so commit also saves any other change
 * pending on that shared editor.
 */
package avalon.clockvault.clockvault.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * "Ok Got it" on the hide-icon explanation: closes it and stores "hideinfoshow", so the dialog no
 * longer opens by itself.
 */
class HideInfoDialogListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;

    HideInfoDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        dialog.dismiss();
        CHideAppIconActivity.editor.putBoolean("hideinfoshow", true);
        // commit writes synchronously and returns once the value is stored.
        CHideAppIconActivity.editor.commit();
    }
}
