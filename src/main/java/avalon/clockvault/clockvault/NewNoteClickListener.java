/*
 * Click handler for the notes screen's add action. It opens CViewNoteActivity for a new note whose
 * file is named after the current time inside notesDir. It starts that screen for result with
 * request code 147, so the outcome returns to CNotesActivity under that code.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class NewNoteClickListener implements View.OnClickListener {
    final CNotesActivity activity;

    NewNoteClickListener(CNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent mainIntent = new Intent(activity.getApplicationContext(),
                CViewNoteActivity.class);
        // The pattern gives year, abbreviated month name, day, hour, minute and second joined by
        // underscores. Two notes created in the same second get the same path, and the month text
        // follows the default locale.
        mainIntent.putExtra("filePath", activity.notesDir.getAbsolutePath()
                + "/" + new SimpleDateFormat("yyyy_MMM_d_HH_mm_ss").format(Calendar.getInstance().getTime())
                + ".txt");
        mainIntent.putExtra("isnew", true);
        activity.startActivityForResult(mainIntent, 147);

    }
}
