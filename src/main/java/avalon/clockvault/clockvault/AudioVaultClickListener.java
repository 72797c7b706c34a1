/*
 * Click handler on the home screen that opens CVaultActivity with "Type" set to "Audio" and
 * forwards the home activity's fakePasscode value as the "FakePasscode" extra.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class AudioVaultClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    AudioVaultClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent secretIntent = new Intent(activity, CVaultActivity.class);
        secretIntent.putExtra("Type",  "Audio");
        secretIntent.putExtra("FakePasscode", activity.fakePasscode);
        activity.startActivity(secretIntent);
    }
}
