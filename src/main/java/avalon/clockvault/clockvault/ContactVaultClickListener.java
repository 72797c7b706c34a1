/*
 * Click handler on the home screen that opens CContactVaultActivity and forwards the home
 * activity's fakePasscode value as the "FakePasscode" extra.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class ContactVaultClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    ContactVaultClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent i = new Intent(activity, CContactVaultActivity.class);
        i.putExtra("FakePasscode",  activity.fakePasscode);
        activity.startActivity(i);
    }
}
