/*
 * Opens the system alarm list and finishes at once, so nothing of its own stays on the back stack.
 */
package avalon.lib.deskclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.AlarmClock;

/**
 * The clock's "alarm" screen: hands on to the device's alarm clock.
 */
public class DeskClock extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		finish();
	}
}
