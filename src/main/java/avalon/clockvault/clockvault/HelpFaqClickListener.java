/*
 * Click handler on the help screen that opens CFAQAnswerActivity and passes the fixed value 1 as
 * the "FaqPos" extra.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class HelpFaqClickListener implements View.OnClickListener {
    final CHelpActivity activity;

    HelpFaqClickListener(CHelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent open = new Intent(activity.getApplicationContext(),
                CFAQAnswerActivity.class);
        open.putExtra("FaqPos", 1);
        activity.startActivity(open);
    }
}
