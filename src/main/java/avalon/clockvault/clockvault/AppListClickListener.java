/*
 * Click handler that opens the application list screen (CListApplicationActivity) from the home
 * activity it was built with, passing no extras.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

import velvonor.applock.CListApplicationActivity;

class AppListClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    AppListClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity,
                CListApplicationActivity.class));

    }
}
