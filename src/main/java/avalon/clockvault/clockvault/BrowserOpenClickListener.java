/*
 * Click handler for the downloads screen that starts whatever activity answers the custom browser
 * action, passing an empty url extra.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class BrowserOpenClickListener implements View.OnClickListener {
    final CDownloadsActivity activity;

    BrowserOpenClickListener(CDownloadsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setAction("avalon.browser.OPEN_FIRST");
        intent.putExtra("url", "");
        // The answer comes back to the downloads activity's onActivityResult under request code
        // 102.
        this.activity.startActivityForResult(intent, 102);
    }
}
