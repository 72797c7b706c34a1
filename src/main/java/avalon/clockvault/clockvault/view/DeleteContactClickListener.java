/*
 * Delete button handler for the contact sheet: it passes the contact's id to the host's
 * ContactDetailsListener and then dismisses the sheet.
 */
package avalon.clockvault.clockvault.view;

import android.app.Dialog;
import android.view.View;

class DeleteContactClickListener implements View.OnClickListener
{
    private final Dialog dialog;
    final ContactDetailsSheet owner;

    DeleteContactClickListener(ContactDetailsSheet owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
        owner.listener.onContactAction(owner.contactId);
        dialog.dismiss();
    }
}
