/*
 * Selects launcher icon 5. It sets the global AppUtils.mode to 5 and builds the full name for icon
 * 5 from the pack_name string, a dot and the icon5 entry string. It also collects the names of the
 * other five icons. Both go to the activity's showAlert, then tick image 4 is marked, a toast is
 * shown and 5 is stored under isFirstLauncher.
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class SetIconFiveListener implements View.OnClickListener {
    final CChangeAppIconActivity activity;

    SetIconFiveListener(CChangeAppIconActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AppUtils.mode = 5;
        // A new list replaces the one left by any earlier choice, so names do not pile up across
        // clicks.
        this.activity.items = new ArrayList<>();
        this.activity.selectedLabel = this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon5);
        // The other names are added for icons 3, 1, 4, 2 and 6 in that order. Icon 5 is left out
        // because it is the chosen one.
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon3));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon1));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon4));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon2));
        this.activity.items.add(this.activity.getResources().getString(R.string.pack_name) + "." + this.activity.getApplicationContext().getResources().getString(R.string.call_MainLauncher_icon6));
        this.activity.showAlert(this.activity.selectedLabel, this.activity.items);
        // The tick index is one less than the mode here: mode 5 marks tickImage4.
        this.activity.showTick(this.activity.tickImage4);
        Toast.makeText(this.activity.getApplicationContext(), "App Icon Changed. Please read 'Note'", Toast.LENGTH_LONG).show();
        this.activity.editor.putInt("isFirstLauncher", 5);
        // commit writes the preference synchronously before onClick returns.
        this.activity.editor.commit();
    }
}
