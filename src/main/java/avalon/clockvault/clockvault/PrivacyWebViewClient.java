/*
 * WebView callbacks that close the activity's progress dialog when a page finishes loading and
 * show load errors as a toast.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class PrivacyWebViewClient extends WebViewClient {
    final CPrivacyPolicyActivity activity;
    private final Activity context;

    PrivacyWebViewClient(CPrivacyPolicyActivity privacyPolicyActivity, Activity ctx) {
        this.activity = privacyPolicyActivity;
        context = ctx;
    }

    public void onPageFinished(WebView paramWebView, String paramString) {
        // progressDialog must be created before loading starts, since each finished page dismisses
        // it.
        activity.progressDialog.dismiss();
        super.onPageFinished(paramWebView, paramString);
    }

    public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
        // Uses the older four-argument callback; the toast shows the error description, not the
        // code or the failing URL.
        Toast.makeText(this.context, paramString1, Toast.LENGTH_SHORT).show();
    }
}
