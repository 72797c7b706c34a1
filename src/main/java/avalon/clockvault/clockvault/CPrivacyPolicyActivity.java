/*
 * Shows the privacy policy in a WebView: with a network it loads the remote page, and without one
 * it loads a bundled asset copy and shows a toast. A progress dialog opens before either load.
 * This class dismisses it only when loadUrl throws, and the WebViewClient receives this activity.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;


public class CPrivacyPolicyActivity extends Activity
{
	ImageView backButton;
	WebView webView;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_privacy_policy);

		progressDialog = new ProgressDialog(this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT );
		progressDialog.setMessage("Please wait...");
		// Back or a touch outside the dialog can close it, so a slow page never blocks the screen.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		
		backButton=(ImageView) this.findViewById(R.id.fback);
		webView=(WebView) this.findViewById(R.id.webView1);
		
		backButton.setOnClickListener(new BackButtonListener(this));
		
		// JavaScript is enabled for whichever page gets loaded.
		webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PrivacyWebViewClient(this,CPrivacyPolicyActivity.this));
        
        
        if(AppUtils.isNetworkAvailable(getApplicationContext()))
        {
            progressDialog.show();       
            try
            {
                webView.loadUrl("http://apps.example/2018/02/privacy-policy.html");
            }catch(Exception ex)
            {
                progressDialog.dismiss();
            }
        }
        else
        {
            //no network

            progressDialog.show();
            try
            {
                // Offline copy of the policy, read from the app's assets.
                webView.loadUrl("file:///android_asset/Privacypolicy.html");
            }catch(Exception ex)
            {
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "Please connect to internet! ", Toast.LENGTH_LONG).show();
        }       
	}
}
