/*
 * Shows the splash layout with the screen kept on, then after one second runs OpenClockRunnable on
 * the main thread; pressing Back first cancels that pending run and ends the whole process.
 */
package avalon.clockvault.clockvault;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

public class CSplashScreenActivity extends Activity {

	Handler handler;
	Runnable runnable;

	@Override
	public void onBackPressed() {
		try {
			handler.removeCallbacks(runnable);
		} catch (Exception e) {
		}
		finish();
		System.exit(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.c_mainsplash_screen);
		handler = new Handler();
		runnable = new OpenClockRunnable(CSplashScreenActivity.this);
		handler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
