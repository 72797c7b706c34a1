/*
 * Item click handler for the notes list. It stores the tapped position on CNotesActivity, then
 * shows a bottom sheet built from action_note_menu whose choices go to a FileMenuListener created
 * with this listener.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.AdapterView;

import com.cocosw.bottomsheet.BottomSheet;

class NoteItemClickListener implements AdapterView.OnItemClickListener {
    final CNotesActivity activity;

    NoteItemClickListener(CNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.position = position;
        new BottomSheet.Builder(activity)
                .title("Option")
                .sheet(R.menu.action_note_menu)
                .listener(new FileMenuListener(this)).show();

    }
}
