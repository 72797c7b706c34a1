/*
 * Keeps the uninstall-protection switch in step with the default shared preferences and the app
 * lock table. A tap on the row only flips the switch. The checked listener is the one place that
 * enforces the lock requirement and stores the result.
 */
package avalon.clockvault.clockvault.settings;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import avalon.clockvault.clockvault.R;
import velvonor.applock.AppLockManager;

/**
 * Uninstall protection: switches the "uninstallProtection" setting, and the package installer's entry in
 * the lock table, as the app-lock settings row does. As there, it can be switched only once a pattern or
 * passcode is set ("isSetLock").
 */
public class CUninstallProtectionActivity extends AppCompatActivity {
    SharedPreferences prefs;
    SwitchCompat uninstallSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_uninstall_protection);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Uninstall Protection");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        uninstallSwitch = (SwitchCompat) findViewById(R.id.uninstall_btn);
        uninstallSwitch.setChecked(prefs.getBoolean("uninstallProtection", false));
        // Attached after setChecked, so restoring the saved value neither shows the toast nor
        // rewrites the lock table.
        uninstallSwitch.setOnCheckedChangeListener(new UninstallCheckedListener());
        findViewById(R.id.rlUninstallProtection).setOnClickListener(new UninstallRowClickListener());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class UninstallRowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With no lock set the row only warns. Otherwise flipping the switch hands the work to
            // UninstallCheckedListener.
            if (!prefs.getBoolean("isSetLock", false)) {
                Toast.makeText(CUninstallProtectionActivity.this, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
            } else {
                uninstallSwitch.setChecked(!uninstallSwitch.isChecked());
            }
        }
    }

    class UninstallCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning off is always allowed; turning on without a lock is undone at once.
            if (isChecked && !prefs.getBoolean("isSetLock", false)) {
                Toast.makeText(CUninstallProtectionActivity.this, "Set Pattern or Passcode", Toast.LENGTH_LONG).show();
                // This setChecked(false) re-enters the listener with isChecked false, which stores
                // false and unlocks the installer, so the preference and the table end up
                // consistent.
                buttonView.setChecked(false);
                return;
            }
            prefs.edit().putBoolean("uninstallProtection", isChecked).commit();
            // The installer package differs by release: from Android 6.0 (M) on it is the Google
            // one, before that the AOSP one. The lock value is 1 for on and 0 for off.
            new AppLockManager(CUninstallProtectionActivity.this).setLocked(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? "com.google.android.packageinstaller" : "com.android.packageinstaller", isChecked ? 1 : 0);
        }
    }
}
