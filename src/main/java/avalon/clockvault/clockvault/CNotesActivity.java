/*
 * Shows note files stored under the app's private files directory in a grid, with an empty-state
 * view when there are none. The grid adapter is rebuilt from a fresh directory listing in
 * onCreate, in onResume, after a result for request code 423, and after an unhide task ends.
 * UnhideNoteTask copies a note to a matching folder on external storage in the background, shows
 * progress, then deletes the original. While face-down lock is enabled and an accelerometer
 * exists, a listener registered in onResume and removed in onStop opens the clock screen when the
 * phone turns from face up to face down.
 */
package avalon.clockvault.clockvault;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import avalon.clockvault.clockvault.adapter.FileGridAdapter;
import avalon.clockvault.clockvault.prefs.AppSettings;
import avalon.ui.context.AnimatedView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

@SuppressLint("NewApi")
public class CNotesActivity extends android.support.v7.app.AppCompatActivity
{
	GridView gridView;
	RelativeLayout emptyView;
	ImageButton fab;
	FileGridAdapter adapter;
	String subFolder,folderName,fileFilter;
	File notesDir;
	File[] noteFiles;
	int position;
	ProgressDialog progressDialog;
	
	Sensor sensor;
	SensorManager sensorManager;
	boolean hasSensor;
	Toolbar toolbar;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request 423 reloads here; onResume runs after any result and
		// reloads the listing as well.
		if ((resultCode == Activity.RESULT_OK && requestCode == 423) ) {

			// Same path onCreate builds and creates: files dir, the folder string resource, then
			// "notes".
			notesDir=new File(getFilesDir().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+folderName);
			noteFiles=notesDir.listFiles();
			adapter=new FileGridAdapter(CNotesActivity.this, noteFiles,fileFilter);
			gridView.setAdapter(adapter);

			if(noteFiles.length<=0)
			{
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_notes);

		AdManager.loadBannerAd((AdView) findViewById(R.id.adView));


		toolbar=(Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Notes");
		toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);

		// folderName names the private notes directory, subFolder the external destination used by
		// UnhideNoteTask, and "*" is the filter handed to FileGridAdapter.
		folderName="notes";
		subFolder="notes";
		fileFilter="*";
		position=0;

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		List<Sensor> sensors=sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size()>0) {
			hasSensor = true;
			this.sensor = sensors.get(0);
		} else {
			hasSensor = false;
		}


		notesDir=new File(getFilesDir().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+folderName);

		fab=(ImageButton) this.findViewById(R.id.fab);
		fab.setOnClickListener(new NewNoteClickListener(this));

		gridView=(GridView) this.findViewById(R.id.gridview);
		emptyView=(RelativeLayout) this.findViewById(R.id.lout_no_notes);

		notesDir=new File(getFilesDir().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+folderName);
		// mkdir creates only the last level, so the folder-string directory above it must already
		// exist for this to succeed.
		if(!notesDir.exists())
		{
			notesDir.mkdir();
		}

		noteFiles=notesDir.listFiles();

		adapter=new FileGridAdapter(CNotesActivity.this, noteFiles,fileFilter);
		gridView.setAdapter(adapter);

		if(noteFiles.length<=0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
		gridView.setOnItemClickListener(new NoteItemClickListener(this));
		// show the "add note" hint only once
		if(!AppSettings.isNotesGuideShown(getApplicationContext()))
		{
			// The guide is shown until its listener saves the shown flag, so closing it once stops
			// it on later visits.
			new AnimatedView.Builder(this).setTarget(fab).setTitle("Add new note").setDescription("Tap here to start protect your private notes").setCancelable(true).setBackgroundColor(getResources().getColor(R.color.top_color)).setTargetColor(getResources().getColor(R.color.text_clr)).setTitleColor(getResources().getColor(R.color.setting_heading_text)).setDescriptionColor(getResources().getColor(R.color.text_clr)).setListener(new TapTargetListener()).show();
		}
	}

	class TapTargetListener implements AnimatedView.OnTargetClickListener
	{

		@Override
		public void onTargetClicked(AnimatedView view,int state) {
			// Every state value, listed or not, saves the same flag, so any interaction with the
			// guide marks it shown.
			if(state==3)
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);
			}
			else if(state==6)
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);	
			}
			else if(state==5)
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);
			}
			else if(state==2)
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);
			}
			else if(state==4)
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);
			}
			else 
			{
				AppSettings.setNotesGuideShown(getApplicationContext(), true);
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				// Closes the screen on the toolbar back arrow, then still passes the item to the
				// superclass.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Raw AsyncTask: doInBackground and onProgressUpdate cast their Object arrays to String
	 * arrays; params[0] is the full path of the note to move.
	 */
	class UnhideNoteTask extends AsyncTask
	{
		protected String moveFile(String... params) {
			String inputPath = params[0];
			// External destination ends with a separator so the file name can be appended
			// directly.
			String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+subFolder+File.separator;
			InputStream in = null;
			OutputStream out = null;
			String fileName;
			try {
				// Splits at the last "/": for "/data/x/notes/a.txt", fileName becomes "a.txt" and
				// inputPath becomes "/data/x/notes/", which are joined again to open the input.
				fileName=inputPath.substring(inputPath.lastIndexOf("/")+1);
				inputPath=inputPath.substring(0, inputPath.lastIndexOf("/")+1);

				File file=new File(outputPath);
				if(!file.exists())
				{
					file.mkdirs();
				}


				long fileSize = new File(params[0]).length(); 
				long totBytes = 0; 
				in = new FileInputStream(inputPath+fileName);
				out = new FileOutputStream(outputPath+fileName);

				byte[] buffer = new byte[1024];
				int read=0;
				while ((read = in.read(buffer)) != -1) {
					totBytes+=read; 
					// Percent of bytes copied, published once per buffer: for a 2048-byte file the
					// first 1024-byte read gives 50. An empty file never enters the loop, so a
					// zero fileSize is never divided by.
					int prog = (int)((totBytes * 100)/fileSize);
					publishProgress(new String[]{prog+""});
					out.write(buffer, 0, read);	
				}

				out.flush();
				out.close();
				in.close();

				// The original is deleted only after the copy is flushed and closed; the scan
				// broadcast asks the media scanner to index the new file.
				new File(inputPath+fileName).delete();
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath+fileName))));

			} catch (FileNotFoundException e) {
				Log.e("tag", e.getMessage());
				// A non-null return is the toast message; null means success.
				return "Note could not be unhidden.";
			} catch (Exception e) {
				Log.e("tag", e.getMessage());
				return "Note could not be unhidden.";
			} finally {
				// Closing an already closed stream again has no effect, so this also covers early
				// exits.
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
			return null;
		}

		/**
		 * Called from onPostExecute on the main thread: dismisses the dialog created in
		 * onPreExecute, shows any error and reloads the grid so the moved note disappears.
		 */
		protected void refreshList(String result) {
			super.onPostExecute(result);
			progressDialog.dismiss();			
			if (result != null) {
				Toast.makeText(CNotesActivity.this, result, Toast.LENGTH_LONG).show();
			}
			notesDir=new File(getFilesDir().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+folderName);
			noteFiles=notesDir.listFiles();
			adapter=new FileGridAdapter(CNotesActivity.this, noteFiles,fileFilter);
			gridView.setAdapter(adapter);

			if(noteFiles.length<=0)
			{
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
			}
		}

		protected void updateProgress(String... values) {
			super.onProgressUpdate(values);
			// values[0] is the percentage string published by moveFile.
			progressDialog.setProgress(Integer.parseInt(values[0]));
		}

		@Override
		protected Object doInBackground(Object... params) {
			return moveFile((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			refreshList((String) result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled and has a range of 0 to 100, matching the published
			// percentages.
			progressDialog=new ProgressDialog(CNotesActivity.this);
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Unhide note");
			progressDialog.setMessage("Unhiding note. Please wait...");
			progressDialog.show();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			updateProgress((String[]) values);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Each resume empties the external "temp" plus folder-string directory; only its direct
		// files are removed, since deleting a non-empty subdirectory fails.
		File tempDir=new File(Environment.getExternalStorageDirectory().getAbsolutePath(),"temp"+getResources().getString(R.string.folder));
		if (tempDir.isDirectory())
		{
			String[] children = tempDir.list();
			if(children!=null)
			for (int i = 0; i < children.length; i++) {
				new File(tempDir, children[i]).delete();
			}
		}

		notesDir=new File(getFilesDir().getAbsolutePath()+File.separator+getResources().getString(R.string.folder)+File.separator+folderName);


		noteFiles=notesDir.listFiles();

		adapter=new FileGridAdapter(CNotesActivity.this, noteFiles,fileFilter);
		gridView.setAdapter(adapter);

		if(noteFiles.length<=0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}
		if(AppSettings.isFaceDownLockEnabled(getApplicationContext()))
		{
			if(hasSensor)
			{
				sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);	
			}
		}
	}
	/**
	 * Arms the lock: a face-up reading must come before a face-down reading can trigger.
	 */
	boolean faceUp=false;
	private SensorEventListener sensorListener = new FaceDownSensorListener();
	class FaceDownSensorListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}
		@Override
		public void onSensorChanged(SensorEvent event) {
			// z is acceleration on the screen axis, near +9.8 face up and near -9.8 face down. A
			// reading of 9.7 sets faceUp; a later -9.6 opens the clock and disarms. Readings from
			// 0 down to -8 change nothing.
			float z=event.values[2];
			Log.i("z_value", ""+z);

			if(z>=0)
			{
				faceUp=true;
			}
			else if(z<=-8)
			{
				if(AppSettings.isFaceDownLockEnabled(getApplicationContext()) && faceUp)
				{
					faceUp=false;
					Intent clock=new Intent(getApplicationContext(), CClockActivity6.class);
					// Clearing the task means back from the clock cannot return to the notes.
					clock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(clock);
					finish();
				}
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
