/*
 * Click handler for a number row's call icon: it dials the number directly when CALL_PHONE is
 * granted and otherwise asks for that permission.
 */
package avalon.clockvault.clockvault.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

class CallNumberClickListener implements View.OnClickListener
{
    private final String contactNumber;
    final ContactDetailsSheet owner;

    CallNumberClickListener(ContactDetailsSheet owner, String number)
    {
        this.owner = owner;
        contactNumber = number;
    }

    @Override
    public void onClick(View v) {
        // Uri.encode escapes characters such as # so they survive inside the tel: URI.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(contactNumber)));

        if (android.support.v4.content.ContextCompat.checkSelfPermission(owner.getActivity(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // On this path no call is placed; the user has to tap again after granting.
            android.support.v4.app.ActivityCompat.requestPermissions(owner.getActivity(), new String[]{Manifest.permission.CALL_PHONE},
                    1);
        }
        else
        {
            owner.startActivity(intent);
        }
    }
}
