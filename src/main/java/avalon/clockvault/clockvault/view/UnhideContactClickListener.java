/*
 * Unhide button handler for the contact sheet: it copies the shown contact's name and numbers into
 * the device contacts, then notifies the host with the contact id and closes the sheet.
 */
package avalon.clockvault.clockvault.view;

import android.app.Dialog;
import android.view.View;

class UnhideContactClickListener implements View.OnClickListener
{
    private final Dialog dialog;
    final ContactDetailsSheet owner;

    UnhideContactClickListener(ContactDetailsSheet owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        owner.saveToContacts(owner.getActivity().getApplicationContext(), owner.contactNumbers, owner.contactName);
        owner.listener.onContactAction(owner.contactId);
        dialog.dismiss();
    }
}
