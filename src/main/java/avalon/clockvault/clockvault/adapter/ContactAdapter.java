/*
 * Binds a list of contacts to a RecyclerView, one row per contact showing the name and a
 * one-letter avatar, and reports row taps to an OnContactClickListener. onCreateViewHolder
 * inflates rows through inflateViewHolder, and onBindViewHolder passes each row to bindContact,
 * which calls ContactViewHolder.bind. That call installs a ContactClickListener holding the
 * contact. The adapter keeps and changes the very list passed to its constructor.
 */
package avalon.clockvault.clockvault.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.model.Contact;
import avalon.clockvault.drawable.LetterDrawable;
import avalon.clockvault.drawable.palette.ColorPalette;

import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter {

    private List<Contact> contacts;
    private final ContactAdapter.OnContactClickListener listener;

    public ContactAdapter(List<Contact> contacts, ContactAdapter.OnContactClickListener listener) {
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder is the only source of holders and it always
        // returns a ContactViewHolder.
        bindContact((ContactAdapter.ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public void bindContact(ContactAdapter.ContactViewHolder holder, int position)
    {
        holder.bind(contacts.get(position), listener);
    }

    /**
     * Clears and refills the list given to the constructor, so the caller's list changes too;
     * passing that same list leaves it empty, because clear runs before addAll.
     */
    public void setContacts(List<Contact> list) {
        contacts.clear();
        contacts.addAll(list);
        notifyDataSetChanged();
    }

    public ContactAdapter.ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.c_contact_list_row, parent, false);

        return new ContactAdapter.ContactViewHolder(view);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView avatar;

        public ContactViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_contact_name);
            avatar = (ImageView) itemView.findViewById(R.id.img_contact);
        }

        public void bind(final Contact contact, final OnContactClickListener listener) {
            nameText.setText(contact.getName());
            // The first character of the name becomes the avatar letter, so an empty name makes
            // substring throw; pickColor is called again on every bind.
            avatar.setImageDrawable(LetterDrawable.builder().build(contact.getName().substring(0, 1), ColorPalette.DEFAULT.pickColor()));
            // A new listener is set on each bind, so a recycled row reports the contact it now
            // shows, not the one it showed before.
            itemView.setOnClickListener(new ContactClickListener(this, listener, contact));
        }
    }

    public interface OnContactClickListener {
        void onContactClick(Contact contact);
    }
}
