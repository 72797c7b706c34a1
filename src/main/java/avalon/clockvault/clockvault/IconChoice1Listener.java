/*
 * Handles a tap on the first icon choice in CChangeAppIconActivity. It sets AppUtils.mode to 1 and
 * builds a selected label from the package name and the icon1 launcher name. It hands that label,
 * with a list of the other five launcher names, to the activity's showAlert. It then marks
 * tickImage0, shows a toast and stores the choice under "isFirstLauncher".
 */
package avalon.clockvault.clockvault;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

class IconChoice1Listener implements View.OnClickListener {
    final CChangeAppIconActivity activity;

    IconChoice1Listener(CChangeAppIconActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        AppUtils.mode = 1;

        // A fresh list replaces any list left by an earlier choice, so items always holds exactly
        // the five unchosen names, here icon2 to icon6.
        activity.items = new ArrayList<String>();

        activity.selectedLabel = activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources()
                .getString(R.string.call_MainLauncher_icon1);

        activity.items.add(activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources().getString(
                R.string.call_MainLauncher_icon2));

        activity.items.add(activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources().getString(
                R.string.call_MainLauncher_icon3));

        activity.items.add(activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources().getString(
                R.string.call_MainLauncher_icon4));

        activity.items.add(activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources().getString(
                R.string.call_MainLauncher_icon5));

        activity.items.add(activity.getResources().getString(R.string.pack_name) + "." + activity.getApplicationContext().getResources().getString(
                R.string.call_MainLauncher_icon6));

        activity.showAlert(activity.selectedLabel, activity.items);

        activity.showTick(activity.tickImage0);
        Toast.makeText(activity.getApplicationContext(), "App Icon Changed. Please read 'Note'", Toast.LENGTH_LONG).show();

        // The stored value 1 matches the mode set above; commit writes synchronously before the
        // click returns.
        activity.editor.putInt("isFirstLauncher", 1);
        activity.editor.commit();
    }
}
