/*
 * Click handler on the home screen that opens CNotesActivity without extras.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

class NotesClickListener implements View.OnClickListener {
    final CHomeActivity activity;

    NotesClickListener(CHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent mainIntent = new Intent(activity, CNotesActivity.class);
        activity.startActivity(mainIntent);
    }
}
