/*
 * Click handler set on each contact row: it keeps the contact bound at that moment and, on a tap,
 * passes that contact to the adapter's OnContactClickListener.
 */
package avalon.clockvault.clockvault.adapter;

import android.view.View;

import avalon.clockvault.clockvault.model.Contact;

class ContactClickListener implements View.OnClickListener {
    final ContactAdapter.ContactViewHolder holder;
    private final ContactAdapter.OnContactClickListener listener;
    private final Contact contact;

    ContactClickListener(ContactAdapter.ContactViewHolder holder, ContactAdapter.OnContactClickListener listener, Contact contact) {
        this.holder = holder;
        this.listener = listener;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        listener.onContactClick(contact);
    }
}
