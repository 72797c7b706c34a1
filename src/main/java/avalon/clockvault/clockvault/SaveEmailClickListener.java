/*
 * Save button handler on the set-email screen. It trims the entered text, and if the result is
 * non-empty and passes the activity's isValidEmail check, it stores it through AppSettings. When
 * the screen was reached from reset it confirms with a toast and closes; otherwise it continues by
 * opening CClockActivity6. Invalid input keeps the screen open and shows a toast.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import avalon.clockvault.clockvault.prefs.AppSettings;

class SaveEmailClickListener implements View.OnClickListener {
    final CLockerSetEmailActivity activity;

    SaveEmailClickListener(CLockerSetEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String strEmail = activity.emailField.getText().toString().trim();
        // The length check rejects an empty or all-space entry before isValidEmail runs; for
        // example, "  " trims to "" and fails here.
        if (strEmail.length() >= 1 && activity.isValidEmail(strEmail)) {
            if (activity.fromReset) {
                AppSettings.saveEmail(activity.getApplicationContext(), strEmail);
                Toast.makeText(activity.getApplicationContext(),
                        "Email address Upated Successfully!", Toast.LENGTH_LONG)
                        .show();
                activity.finish();
            } else {
                AppSettings.saveEmail(
                        activity.getApplicationContext(), strEmail);
                Intent clockIntent = new Intent(activity.getApplicationContext(),
                        CClockActivity6.class);
                activity.startActivity(clockIntent);
                activity.finish();
            }
        } else {
            Toast.makeText(activity.getApplicationContext(),
                    "Please enter valid mail address", Toast.LENGTH_LONG)
                    .show();
        }
    }
}
