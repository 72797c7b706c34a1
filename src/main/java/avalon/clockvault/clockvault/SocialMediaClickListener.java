/*
 * Click handler that starts CSocialMediaActivity from the CHomeActivity it holds.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class SocialMediaClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    SocialMediaClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The held activity serves as both Intent context and launcher, so each click opens a new
        // instance.
        activity.startActivity(new Intent(activity,
                CSocialMediaActivity.class));
    }
}
