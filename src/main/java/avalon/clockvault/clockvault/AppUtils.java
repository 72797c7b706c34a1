/*
 * Holds shared helpers and static tables used across the app. showSendEmailDialog builds a custom
 * dialog that shows the email address. Its send button checks connectivity with isNetworkAvailable
 * and then starts a SendMailTask with the email and password. Its cancel button closes the dialog
 * and finishes any open CForgetPasscodeActivity. The extension lists group file types by media
 * kind, and documentExtensions lines up index by index with fileTypeIcons.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressLint("NewApi")
public class AppUtils {
    public static int mode = 1;

    public static String selectedItem;
    /**
     * Raw ArrayList matched with equals, so lookups are case sensitive: "JPG" would not match
     * "jpg".
     */
    public static final ArrayList imageExtensions = new ArrayList<>(Arrays.asList(new String[] { "jpg", "jpeg", "png", "tif", "gif" }));
    /**
     * Entries mix lower and upper case, e.g. "mp4" and "WEBM"; an exact contains check for "webm"
     * finds nothing.
     */
    public static final ArrayList videoExtensions = new ArrayList<>(Arrays.asList(new String[] { "mp4", "avi", "wmv",
            "mov", "WEBM", "MPG", "MP2", "MPEG", "MPE", "MPV", "OGG", "M4P", "M4V", }));
    public static final ArrayList audioExtensions = new ArrayList<>(Arrays.asList(new String[] { "mp3", "MPA", "AAC",
            "OGA", "m4a", }));
    public static final ArrayList officeExtensions = new ArrayList<>(Arrays.asList(new String[] { "pdf", "doc", "txt",
            "json", "apk", "ppt", "docx", "txt", "apk", }));

    /**
     * Inflates the password dialog layout, reveals the tvmailid field filled with the email, wires
     * both buttons, then shows it. setCancelable(false) means back presses and outside taps cannot
     * close it, so only the two buttons dismiss it.
     */
    public static void showSendEmailDialog(Activity activity, String email,String pwd) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View view = layoutInflater.inflate(R.layout.c_set_pwd_dialog, null);
        final Dialog dialog = new Dialog(activity, R.style.CustomDialogTheme);
        TextView tv = (TextView) view.findViewById(R.id.tvmailid);
        tv.setVisibility(View.VISIBLE);
        tv.setText(email);
        View btn1 = view.findViewById(R.id.button1);
        // The listeners are inner (non-static) classes and need an enclosing AppUtils instance, so
        // a throwaway one is created for each.
        btn1.setOnClickListener(new AppUtils().new SendEmailClickListener(activity, email, pwd, dialog));
        View btn2 = view.findViewById(R.id.button2);
        btn2.setOnClickListener(new AppUtils().new CancelClickListener(dialog));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends only when a connection exists. When offline it leaves the dialog open and shows a
     * toast, so the user can connect and tap again.
     */
    class SendEmailClickListener implements View.OnClickListener {
        private final Activity activity;
        private final String email;
        private final String password;
        private final Dialog dialog;

        SendEmailClickListener(Activity activity, String email, String password, Dialog dialog) {
            this.activity = activity;
            this.email = email;
            this.password = password;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            boolean isOnline = isNetworkAvailable(activity);
            if (isOnline) {
                // Order matters: SendMailTask reads index 0 as the email address and index 1 as
                // the password.
                new SendMailTask(activity).execute(new String[]{email, password});
                dialog.dismiss();
            } else {
                Toast.makeText(activity, "Please connect to internet", Toast.LENGTH_LONG).show();
            }

        }
    }

    class CancelClickListener implements View.OnClickListener {
        private final Dialog dialog;

        CancelClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View view) {
            // Dismisses the dialog first, then finishes the forget-passcode screen if its static
            // instance is set; any exception from finishing is ignored.
            dialog.dismiss();
            try {
                if (CForgetPasscodeActivity.instance != null) {
                    CForgetPasscodeActivity.instance.finish();
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true as soon as any network reports CONNECTED, and false when none does. On Lollipop
     * and later it walks getAllNetworks; earlier versions use the deprecated getAllNetworkInfo
     * array.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = connectivityManager.getAllNetworks();
            NetworkInfo networkInfo;
            for (Network mNetwork : networks) {
                networkInfo = connectivityManager.getNetworkInfo(mNetwork);
                // getNetworkInfo can return null for a network that disappeared after
                // getAllNetworks listed it, hence the null check.
                if (networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                    return true;
                }
            }
        } else {
            if (connectivityManager != null) {
                @SuppressWarnings("deprecation")
                NetworkInfo[] netinfo = connectivityManager.getAllNetworkInfo();
                if (netinfo != null)
                    for (NetworkInfo anInfo : netinfo) {
                        if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
            }
        }
        return false;
    }

    /**
     * Parallel to fileTypeIcons: the icon for documentExtensions[i] is fileTypeIcons[i]. For
     * example, index 2 "docx" maps to the doc icon and index 7 "jpeg" to the image icon. Both
     * arrays hold nine entries and must be changed together to stay aligned.
     */
    public static final String[] documentExtensions = { "pdf", "doc", "docx", "txt", "apk", "mp3", "jpg", "jpeg", "png", };

    public static final int[] fileTypeIcons = { R.drawable.ic_filetype_pdf, R.drawable.ic_filetype_doc,
            R.drawable.ic_filetype_doc, R.drawable.ic_filetype_text, R.drawable.ic_filetype_apk, R.drawable.ic_filetype_music, R.drawable.ic_filetype_img,
            R.drawable.ic_filetype_img, R.drawable.ic_filetype_img, };

}
