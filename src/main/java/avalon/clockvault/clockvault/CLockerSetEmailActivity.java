/*
 * Lets the user pick or type a recovery email address. onCreate collects device account names that
 * look like email addresses, removes duplicates and lists them, and a tap on a list entry copies
 * that address into the text field. The field is pre-filled either from the list or from the
 * stored recovery address. When face-down locking is enabled and an accelerometer exists, onResume
 * registers sensorListener and onStop unregisters it, so both calls must stay under the same
 * condition.
 */
package avalon.clockvault.clockvault;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import avalon.clockvault.clockvault.prefs.AppSettings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class CLockerSetEmailActivity extends Activity {
	
	/**
	 * fromReset comes from the launching intent's "fromReset" extra and is false when that extra
	 * is absent; hasSensor records whether onCreate found an accelerometer.
	 */
	boolean isListening = false,hasSensor,fromReset;
	SensorManager sensorManager;
	Sensor sensor;
	EditText emailField;

	final boolean isValidEmail(String email)
	{
		return Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$").matcher(email).matches();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout has a text
		// field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		fromReset=getIntent().getBooleanExtra("fromReset", false);

		setContentView(R.layout.c_activity_set_email);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the first accelerometer is kept; with none, hasSensor stays false and the lifecycle
		// methods skip registration.
		List<Sensor> sensors=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size()>0) {
			hasSensor = true;
			this.sensor = sensors.get(0);
		} else {
			hasSensor = false;
		}
		
		ImageButton btnBack=(ImageButton) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new BackClickListener(this));
		
		ImageButton btnNext=(ImageButton) this.findViewById(R.id.btn_next);
		btnNext.setOnClickListener(new SaveEmailClickListener(this));
		
		emailField=(EditText) this.findViewById(R.id.editText1);
		
		// Android's built-in address pattern filters account names, so accounts whose names are
		// not addresses never reach the list.
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		AccountManager am = AccountManager.get(getApplicationContext());
		Account[] accounts = am.getAccounts();
		ArrayList<String> emailList=new ArrayList<String>();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				emailList.add(account.name);
			}
		}
		
		// remove duplicate account addresses
		HashSet<String> h=new HashSet<String>(emailList);
		// Rebuilding from the HashSet loses the account order, so emailList.get(0) below is
		// whichever address the set yields first.
		emailList.clear();
		emailList.addAll(h);

		ListView listview=(ListView) this.findViewById(R.id.listView1);
		
		// With no address-like accounts, the list and its heading are hidden and the field shows
		// the saved address only if it is longer than two characters.
		if(emailList.isEmpty())
		{
			if(AppSettings.getRecoveryEmail(getApplicationContext()).length()>2)
			{
				emailField.setText(AppSettings.getRecoveryEmail(getApplicationContext()));
			}
			
			listview.setVisibility(View.GONE);
			findViewById(R.id.textView4).setVisibility(View.GONE);
		}
		else 
		{
			// A normal visit pre-fills the first listed address; a reset visit shows the saved
			// address instead, if it is longer than two characters, and otherwise leaves the field
			// as the layout set it.
			if(!fromReset)
			{
				emailField.setText(emailList.get(0));
			}
			else if(AppSettings.getRecoveryEmail(getApplicationContext()).length()>2)
			{
				emailField.setText(AppSettings.getRecoveryEmail(getApplicationContext()));
			}
			
			listview.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.c_tv_email_raw_item,emailList));
			// The listener holds the same list the adapter shows, so a tapped position indexes the
			// matching address.
			listview.setOnItemClickListener(new EmailItemClickListener(emailList));
		}
	}
	
	class EmailItemClickListener implements AdapterView.OnItemClickListener
	{

		private final ArrayList mailIds;

		EmailItemClickListener(ArrayList emails)
		{
			mailIds=emails;
		}
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			emailField.setText((CharSequence) mailIds.get(pos));
		}
		
	}
	/**
	 * Created once with the activity, so the same instance is registered in onResume and removed
	 * in onStop.
	 */
	private SensorEventListener sensorListener = new EmailSensorListener(this);
	
	@Override
	public View onCreateView(View parent, String name, Context context,
			AttributeSet attrs) {
		return super.onCreateView(parent, name, context, attrs);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(AppSettings.isFaceDownLockEnabled(getApplicationContext()))
		{
			if(hasSensor)
			{
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);	
			}
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if(AppSettings.isFaceDownLockEnabled(getApplicationContext()))
		{
			if(hasSensor)
			{
				sensorManager.unregisterListener(sensorListener);	
			}
		}
	}
}
