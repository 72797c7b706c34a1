/*
 * Message icon handler that opens an SMS app for the row's number through an ACTION_VIEW intent
 * with an sms: URI.
 */
package avalon.clockvault.clockvault.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SmsNumberClickListener implements View.OnClickListener
{
    private final String contactNumber;
    final ContactDetailsSheet owner;

    SmsNumberClickListener(ContactDetailsSheet owner, String number)
    {
        this.owner = owner;
        contactNumber = number;
    }

    @Override
    public void onClick(View view) {
        // Uri.fromParts encodes the number itself, so no Uri.encode call is needed first.
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", contactNumber, null));
        owner.startActivity(sms);
    }
}
