/*
 * Builds its list once in onCreate from a sorted listing of the break-in folder, so photos taken
 * later appear only when the screen is opened again. The switch is seeded from AppSettings and
 * writes every change straight back, so no save step is needed. The up arrow simply finishes the
 * activity.
 */
package avalon.clockvault.clockvault.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ListView;

import avalon.clockvault.clockvault.R;
import avalon.clockvault.clockvault.adapter.BreakInAlertAdapter;
import avalon.clockvault.clockvault.prefs.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The break-in photos taken on a wrong passcode (files/<folder>/breakin), newest first, and the switch
 * that turns the photos on.
 */
public class CBreakInAlertActivity extends AppCompatActivity {
    Toolbar toolbar;
    SwitchCompat photoSwitch;
    ListView listView;
    BreakInAlertAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c_activity_break_in_alert);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Break-In Alert");
        toolbar.setTitleTextColor(getResources().getColor(R.color.text_clr));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black_24dp_selector);
        photoSwitch = (SwitchCompat) findViewById(R.id.switch_breakin_photo);
        // Seeded before the listener is attached, so this setChecked does not write the value
        // back.
        photoSwitch.setChecked(AppSettings.isBreakInPhotoEnabled(this));
        photoSwitch.setOnCheckedChangeListener(new PhotoSwitchListener());
        listView = (ListView) findViewById(R.id.list_breakin);
        adapter = new BreakInAlertAdapter(this, listPhotos());
        listView.setAdapter(adapter);
    }

    ArrayList<File> listPhotos() {
        // Uses the same base folder string as the vault folders, with a fixed breakin subfolder
        // inside app-private storage.
        File dir = new File(getFilesDir(), getResources().getString(R.string.folder) + File.separator + "breakin");
        // CHomeActivity, which both ways here pass through, has made the folder.
        ArrayList<File> photos = new ArrayList<>(Arrays.asList(dir.listFiles()));
        // The names start with the date and time, so the newest sorts last.
        Collections.sort(photos);
        // Reversing the ascending order puts the newest photo at index 0, the top of the list.
        Collections.reverse(photos);
        return photos;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class PhotoSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Each toggle is saved at once; there is no separate save or cancel.
            AppSettings.setBreakInPhotoEnabled(getApplicationContext(), isChecked);
        }
    }
}
