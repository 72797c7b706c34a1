/*
 * Negative-button handler for the autostart dialog that cancels the dialog and changes nothing
 * else.
 */
package avalon.clockvault.clockvault.view;

import android.content.DialogInterface;

class AutoStartCancelClickListener implements DialogInterface.OnClickListener
{
    final AutoStartSlide owner;

    AutoStartCancelClickListener(AutoStartSlide owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
