/*
 * Settings row handler that builds a plain-text share intent from the app name and the store link
 * for this package.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

/**
 * "Recommend" row: shares a text with this app's store link.
 */
class RecommendClickListener implements View.OnClickListener {
    final CSettingsActivity activity;

    RecommendClickListener(CSettingsActivity act) {
        activity = act;
    }

    @Override
    public void onClick(View v) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // text/plain lets any app that accepts shared text appear in the chooser.
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name)
                + ": https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The chooser, titled "Recommend", appears every time rather than a remembered default
        // app.
        activity.startActivity(Intent.createChooser(share, "Recommend"));
    }
}
