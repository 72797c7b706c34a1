package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Launches by the action "avalon.browser.OPEN_FIRST" rather than a component, so an activity
 * declaring that action must exist.
 */
class SocialMediaItemClickListener implements AdapterView.OnItemClickListener {
    final CSocialMediaActivity activity;

    SocialMediaItemClickListener(CSocialMediaActivity act) {
        activity = act;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setAction("avalon.browser.OPEN_FIRST");
        // The URL is the string resource at urlStringIds[position], so urlStringIds must cover every list
        // position.
        intent.putExtra("url", activity.getResources().getString(activity.urlStringIds[position]));

        activity.startActivity(intent);
    }
}
