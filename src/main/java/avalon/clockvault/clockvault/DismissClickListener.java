/*
 * Closes the given dialog on click and does nothing else; the rename dialog's cancel row uses it,
 * so typed text is dropped.
 */
package avalon.clockvault.clockvault;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final FileMenuListener menuListener;
    private final Dialog dialog;

    DismissClickListener(FileMenuListener fileMenuListener, Dialog d) {
        this.menuListener = fileMenuListener;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
