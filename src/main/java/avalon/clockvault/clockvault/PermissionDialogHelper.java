/*
 * Static helpers behind the app-lock dialogs. showPermissionDialog shows a custom dialog whose
 * button dismisses it and opens usage-access settings through the app list activity's static
 * instance. showLockTypeDialog offers Passcode or Pattern and acts on the choice according to the
 * activity's current mode. hasUsageAccess checks the usage-stats app op. The inner listeners are
 * not static, so each static method makes a throwaway helper instance just to build them.
 */
package avalon.clockvault.clockvault;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import velvonor.applock.AppLockNotifier;
import velvonor.applock.CApplockSettingActivity;
import velvonor.applock.CListApplicationActivity;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PermissionDialogHelper {

    /**
     * Maps the tapped index to a setup screen. Index 0 is Passcode and 1 is Pattern, matching the
     * order of the items array in showLockTypeDialog, and any other index does nothing.
     */
    class AppLockTypeListener implements DialogInterface.OnClickListener {
        private final CApplockSettingActivity activity;

        AppLockTypeListener(CApplockSettingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:
                    // In pattern mode, choosing Passcode opens passcode setup. Otherwise passcode
                    // is already the lock type, and a message says so.
                    if (this.activity.isPatternMode()) {
                        this.activity.openPasscodeSetup();
                        return;
                    } else {
                        AppLockNotifier.showMessage(this.activity, "Passcode Already set");
                        return;
                    }
                case 1:
                    // Mirrors the passcode case: pattern setup opens only when the activity is not
                    // already in pattern mode.
                    if (this.activity.isPatternMode()) {
                        AppLockNotifier.showMessage(this.activity, "Pattern lock Already set");
                        return;
                    } else {
                        this.activity.openPatternSetup();
                        return;
                    }
                default:
                    return;
            }
        }
    }

    class PermissionDialogDismissListener implements android.view.View.OnClickListener {
        private final Dialog dialog;

        PermissionDialogDismissListener(Dialog dialog) {
            this.dialog = dialog;
        }

        public void onClick(View view) {
            this.dialog.dismiss();
            // The dialog is dismissed first. CListApplicationActivity.instance must be non-null
            // here, or this line throws.
            CListApplicationActivity.instance.openUsageAccessSettings();
        }
    }

    public static void showPermissionDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        View playDialogView = activity.getLayoutInflater().inflate(R.layout.c_permission_applock_dialog, null);
        dialog.setContentView(playDialogView);
        PermissionDialogHelper intruderDialogHelper = new PermissionDialogHelper();
        playDialogView.findViewById(R.id.button1).setOnClickListener(intruderDialogHelper.new PermissionDialogDismissListener(dialog));
        try {
            // Any exception from show is caught and ignored, so the dialog simply does not appear
            // and the caller goes on.
            dialog.show();
        } catch (Exception e) {
        }
    }

    public static void showLockTypeDialog(CApplockSettingActivity activity) {
        CharSequence[] items = new CharSequence[]{"Passcode", "Pattern"};
        // On Lollipop and later the builder uses the Material light alert theme. Older releases
        // get the default dialog theme.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(activity);
        builder.setTitle("Select Lock Type");
        PermissionDialogHelper intruderDialogHelper = new PermissionDialogHelper();
        builder.setItems(items, intruderDialogHelper.new AppLockTypeListener(activity));
        builder.show();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageAccess(Context context) {
        // Before Lollipop the check is skipped and access is reported as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        // Any mode other than MODE_ALLOWED counts as no access.
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Returns the logical negation of its argument, e.g. true gives false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean invert(boolean value) {
        return !value;
    }
}
