/*
 * Selects launcher icon 6. It sets the global AppUtils.mode to 6 and builds the full name for icon
 * 6 from the pack_name string, a dot and the icon6 entry string. It also collects the names of the
 * other five icons. Both go to the activity's showAlert, then tick image 5 is marked, a toast is
 * shown and 6 is stored under isFirstLauncher.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class SetIconSixListener implements View.OnClickListener {
    final CChangeAppIconActivity activity;

    SetIconSixListener(CChangeAppIconActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppUtils.mode = 6;
        // A new list is made on each click, so names from an earlier icon choice are dropped.
        this.activity.items = new ArrayList<>();
        this.activity.selectedLabel = this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6);
        // The other names are added for icons 1, 2, 4, 5 and 3 in that order. Icon 6 is left out
        // because it is the one chosen.
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
        this.activity.showAlert(this.activity.selectedLabel, this.activity.items);
        // As with icon 5, the tick index is one below the mode: mode 6 marks tickImage5.
        this.activity.showTick(this.activity.tickImage5);
        Toast.makeText(this.activity.getApplicationContext(), "App Icon Changed. Please read 'Note'", Toast.LENGTH_LONG).show();
        this.activity.editor.putInt("isFirstLauncher", 6);
        // commit stores the value synchronously, so the choice is saved before onClick returns.
        this.activity.editor.commit();
    }
}
