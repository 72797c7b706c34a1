/*
 * Builds the lock-screen settings screen from the lockscreen_settings XML, wires the passcode
 * entry to open the passcode-change screen, and decides whether the fingerprint switch is shown
 * and usable. Reprint is initialized with the activity before its hardware and enrollment checks
 * are made, and the switch is detached from its category and re-added only when a sensor is
 * reported.
 */
package avalon.clockvault.clockvault.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import avalon.clockvault.clockvault.CChangeClockActivity;
import avalon.clockvault.clockvault.R;
import com.github.ajalt.reprint.core.Reprint;

@SuppressLint("NewApi")
public class LockScreenSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lockscreen_settings);

        // The key changepasscode must exist in the inflated XML; otherwise findPreference returns
        // null and the next call throws.
        Preference passcodePref = findPreference("changepasscode");
        passcodePref.setOnPreferenceClickListener(new ChangePasscodeClickListener());

        {

            // Reprint has to be initialized before the hardware and enrollment checks below are
            // made.
            Reprint.initialize(getActivity());

            // Both casts assume the XML declares lockscreen as a PreferenceCategory and
            // usefingerprint as a SwitchPreference inside it.
            PreferenceCategory mCategory = (PreferenceCategory) findPreference("lockscreen");
            SwitchPreference mfingerprintPreference = (SwitchPreference) findPreference("usefingerprint");

            //  Unregister the fingerprint preference
            mCategory.removePreference(mfingerprintPreference);

            // The fingerprint switch stays in the category only when Reprint.isHardwarePresent() is true. It is
            // enabled only when Reprint.hasFingerprintRegistered() is also true; otherwise it shows disabled with the
            // pref_use_fingerprint_desc1 summary.
            if (Reprint.isHardwarePresent())
            {
                mCategory.addPreference(mfingerprintPreference);
                if (Reprint.hasFingerprintRegistered())
                {
                    mfingerprintPreference.setEnabled(true);
                }
                else
                {
                    mfingerprintPreference.setEnabled(false);
                    mfingerprintPreference.setSummary(R.string.pref_use_fingerprint_desc1);
                }
            } else {
                //  Hide the fingerprint preference
                mCategory.removePreference(mfingerprintPreference);
            }
        }
    }
    /**
     * Declared as an inner class so it can call getActivity() and startActivity() on the enclosing
     * fragment.
     */
    class ChangePasscodeClickListener implements Preference.OnPreferenceClickListener
    {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
            Intent intent1 = new Intent(getActivity(), CChangeClockActivity.class);
            // Passes isForgot as false to CChangeClockActivity; returning true tells the framework
            // the click was consumed.
            intent1.putExtra("isForgot", false);
            startActivity(intent1);
            return true;
        }
    }

}
