/*
 * Shows the lock-screen preference fragment filling the whole window, with no layout file.
 */
package avalon.clockvault.clockvault.settings;

import android.app.Activity;
import android.os.Bundle;

/**
 * Settings → Lock screen: shows LockScreenSettingsFragment.
 */
public class CLockscreenSettingsActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replace, not add, so a restored instance is swapped rather than stacked.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new LockScreenSettingsFragment()).commit();
    }
}
