/*
 * Click handler on the home screen that opens CVaultActivity with "Type" set to "File" and
 * forwards the home activity's fakePasscode value as the "FakePasscode" extra.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class FileVaultClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    FileVaultClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        Intent secretIntent = new Intent(activity, CVaultActivity.class);
        secretIntent.putExtra("Type",  "File");
        secretIntent.putExtra("FakePasscode", activity.fakePasscode);
        activity.startActivity(secretIntent);
    }
}
