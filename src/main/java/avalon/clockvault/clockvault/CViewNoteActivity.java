/*
 * Opens a plain-text note file for editing. onCreate reads the file named by the "filePath" extra
 * into the editor, or creates it empty, and shows the current time. Save, offered in the toolbar
 * menu, refuses empty text, writes the text back, renames the file after its first eight
 * characters when it can, and returns the final path as the "filepath" result. Back or the home
 * arrow cancels and deletes the file if the caller flagged it new with "isnew". While resumed with
 * face-down lock on, an accelerometer listener jumps to the clock screen when the phone is turned
 * over.
 */
package avalon.clockvault.clockvault;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import avalon.clockvault.clockvault.prefs.AppSettings;
import velvonor.applock.AppLockNotifier;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class CViewNoteActivity extends android.support.v7.app.AppCompatActivity {

	Toolbar toolbar;
	String filePath;
	File noteFile;
	EditText noteText;
	TextView dateView;
	/**
	 * True when the caller passed "isnew"; Back then deletes the file onCreate created, so an
	 * abandoned new note leaves no empty file behind.
	 */
	boolean isNewNote;
	
	boolean hasSensor;
	Sensor sensor;
	boolean wasUpright = false;
	SensorManager sensorManager;
	
	/**
	 * The FileOutputStream truncates the file, so the editor text replaces the old content
	 * entirely.
	 */
	private void saveNote() {
		try {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(
					new FileOutputStream(new File(filePath)));

			try {
				outputStreamWriter.write(noteText.getText().toString());
			} finally {
				outputStreamWriter.close();
			}
			
			// the file is named after the first 8 characters of the note, unless another note has that name
			String newName = noteText.getText().toString();
			
			// For example "Groceries for Friday" becomes "Grocerie.txt" in the same folder; text
			// of 8 characters or fewer is used whole.
			if(newName.length() > 8)
				newName = newName.substring(0, 8);

			File namedFile = new File(noteFile.getParent() + "/" + newName + ".txt");
			// The rename is skipped when that name is taken, and noteFile changes only if the
			// rename succeeds, so the returned path always names the file actually written.
			if (!namedFile.exists() && noteFile.renameTo(namedFile))
				noteFile = namedFile;

			Intent intent = new Intent();
			intent.putExtra("filepath", noteFile.getAbsolutePath());

			setResult(RESULT_OK, intent);
			// finish runs only after the write succeeds; on an I/O error the activity stays open
			// with the text intact.
			finish();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			AppLockNotifier.showMessage(this, "Note could not be saved");
		} catch (IOException e) {
			e.printStackTrace();
			AppLockNotifier.showMessage(this, "Note could not be saved");
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_CANCELED tells the caller nothing was saved.
		setResult(RESULT_CANCELED);

		if (isNewNote)
			noteFile.delete();
		
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_view_note);
		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Social Media");
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
		
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			hasSensor = true;
			sensor = sensors.get(0);
		} else {
			hasSensor = false;
		}

		noteText = (EditText) findViewById(R.id.etText);
		dateView = (TextView) findViewById(R.id.tv_for_Date);
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		isNewNote = intent.getBooleanExtra("isnew", false);
		// The "filePath" extra must be present, because new File throws on a null path.
		noteFile = new File(filePath);
		if (noteFile.exists()) {
			StringBuilder text = new StringBuilder();
			try {
				BufferedReader br = new BufferedReader(new FileReader(noteFile));
				String line;
				while ((line = br.readLine()) != null) {
					// Each line gets a newline appended, so the loaded text always ends with one
					// even if the file did not.
					text.append(line + "\n");
				}
				noteText.setText(text);
				br.close();
			} catch (IOException e) {

			}
		} else {
			try {
				// Creating the file now gives Back an existing file to delete when the note is
				// new.
				noteFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Calendar c = Calendar.getInstance();
		// The pattern gives the month abbreviation, the day, a 12-hour time and an AM/PM marker;
		// the time shown is the current time, not the file's.
		SimpleDateFormat df = new SimpleDateFormat("MMM,d hh:mm:a");
		String formattedDate = df.format(c.getTime());
		dateView.setText(formattedDate);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_menu_note, menu);
		menu.findItem(R.id.menu_save).setVisible(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
			case android.R.id.home:
				// The home arrow behaves exactly like Back, including deleting a new note.
				onBackPressed();
				break;
			case R.id.menu_save:
				// Empty text is refused and the menu event is reported as unhandled; text made
				// only of whitespace still counts as content.
				if(noteText.getText().toString().length() < 1)
				{
					AppLockNotifier.showMessage(this, "Can not create empty notes");
					result = false;
				}
				else
				{
					saveNote();
				}
				
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	class NoteSensorListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// z runs along the screen normal: near +9.8 face up and near -9.8 face down.
			float z = event.values[2];

			Log.i("z_value" , ""+z);
			if (z >= 0f) {
				wasUpright = true;
			} else {

				// device turned face down: jump back to the clock screen
				if (z <= -8f && AppSettings.isFaceDownLockEnabled(getApplicationContext()) && wasUpright) {
					// Disarms until the next face-up reading, so one turn-over opens the clock
					// screen only once.
					wasUpright = false;

					Intent intent = new Intent(getApplicationContext(),
							CClockActivity6.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					finish();
				}
			}
		}
	}

	private SensorEventListener sensorListener = new NoteSensorListener();

	@Override
	protected void onResume() {
		super.onResume();
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (AppSettings.isFaceDownLockEnabled(getApplicationContext()) && hasSensor) {
			sensorManager.unregisterListener(sensorListener);
		}
	}
}
