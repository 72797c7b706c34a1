/*
 * Bottom sheet that shows one hidden contact's name and numbers and lets the user call, text,
 * unhide or delete it. setupDialog reads the ContactID, ContactName and FakePasscode arguments,
 * loads numbers from ContactRepository's fake or real store, and builds one row per number with
 * call and SMS handlers. onActivityCreated binds the host activity as the ContactDetailsListener
 * that the unhide and delete handlers notify; unhide first copies the contact into the device
 * contacts through saveToContacts.
 */
package avalon.clockvault.clockvault.view;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.ContactRepository;
import avalon.clockvault.clockvault.prefs.PhoneNumber;
import avalon.clockvault.clockvault.R;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsSheet extends android.support.design.widget.BottomSheetDialogFragment
{

    RelativeLayout unhideButton, deleteButton;
    ContactDetailsListener listener;
    ContactRepository repository;
    int contactId;
    String contactName;
    LinearLayout numbersLayout;
    List<PhoneNumber> contactNumbers;
    /**
     * Chooses which number set is loaded: getFakePhones when true, getPhones when false.
     */
    boolean fakePasscode = false;

    public interface ContactDetailsListener
    {
        void onContactAction(int contactId);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);

        View contentView = View.inflate(getContext(), R.layout.c_fragment_contact_sheet, null);
        repository = new ContactRepository(getActivity());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        //read the fragment arguments
        contactId = getArguments().getInt("ContactID", 0);
        contactName = getArguments().getString("ContactName");
        // Missing arguments fall back to ContactID 0 and FakePasscode false; getArguments() itself
        // must not be null.
        fakePasscode = getArguments().getBoolean("FakePasscode", false);
        TextView txtContactName = (TextView)contentView.findViewById(R.id.txt_contact_name_details);
        unhideButton = (RelativeLayout)contentView.findViewById(R.id.btn_unhide_contact);
        deleteButton = (RelativeLayout)contentView.findViewById(R.id.btn_delete_contact);
        numbersLayout = (LinearLayout)contentView.findViewById(R.id.lout_contact_details_number);
        if(fakePasscode)
            contactNumbers = repository.getFakePhones(contactId);
        else
            contactNumbers = repository.getPhones(contactId);
        // One row per stored number, in repository order; with an empty list the numbers area
        // stays empty.
        for(int i=0; i<contactNumbers.size(); i++)
            numbersLayout.addView(createNumberRow(contactNumbers.get(i).getNumber()), layoutParams);
        txtContactName.setText(contactName);

        //set the custom view
        dialog.setContentView(contentView);
        // Both handlers get the dialog so they can dismiss it, and they read listener at click
        // time, so onActivityCreated must have set it by then.
        unhideButton.setOnClickListener(new UnhideContactClickListener(this, dialog));
        deleteButton.setOnClickListener(new DeleteContactClickListener(this, dialog));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        try {
            // The host activity must implement ContactDetailsListener; any other host makes this
            // throw ClassCastException when onActivityCreated runs.
            listener = (ContactDetailsListener) getActivity();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(getActivity().toString() + " must implement onSomeEventListener");
        }
    }

    private LinearLayout createNumberRow(final String number)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Inflating with numbersLayout as parent but attachToRoot false applies its layout params
        // without adding the row; setupDialog adds it.
        LinearLayout numberLayout = (LinearLayout) layoutInflater.inflate(R.layout.c_contact_details_number_row, numbersLayout, false);
        ImageView imgCall = (ImageView) numberLayout.findViewById(R.id.img_contact_number_call);
        ImageView imgMessage = (ImageView) numberLayout.findViewById(R.id.img_contact_number_message);
        TextView txtNumber = (TextView) numberLayout.findViewById(R.id.txt_contact_number_details);
        txtNumber.setText(number);
        imgCall.setOnClickListener(new CallNumberClickListener(this, number));
        imgMessage.setOnClickListener(new SmsNumberClickListener(this, number));
        return numberLayout;
    }

    /**
     * Inserts a new device contact in one batch: a raw contact, a display-name row and one number
     * row per entry. For example, two numbers give four operations, indexes 0 to 3, and the three
     * data rows all point back to index 0.
     */
    public void saveToContacts(Context context, List<PhoneNumber> phoneNumbers, String fullName)
    {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // Always 0 here, the index of the raw-contact insert; back references resolve it to the
        // new raw contact's id when the batch runs.
        int rawContactInsertIndex = ops.size();
        // A null account type and name create a contact kept on the device, not tied to a sync
        // account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName)
                .build());

        for(int i=0; i<phoneNumbers.size(); i++) {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumbers.get(i).getNumber())
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build());
        }

        // Any failure, such as a SecurityException when WRITE_CONTACTS is not granted, is only
        // printed, and callers carry on as if the save had worked.
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
