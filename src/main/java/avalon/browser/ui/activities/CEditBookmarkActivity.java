/*
 * Lets the user enter a bookmark's title, address and folder, then hands them to
 * BookmarksProvider.saveBookmark. onCreate fills the fields from the intent extras and builds the
 * folder spinner from folders already stored. The save, cancel and folder-selection listeners get
 * this activity and call back into it, and validate reads the fields only when the user saves.
 */
package avalon.browser.ui.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import avalon.browser.providers.BookmarksProvider;
import avalon.clockvault.clockvault.R;

import java.util.ArrayList;

/**
 * Adds a bookmark (extras "title", "url") or changes one (extra "id"). The folder list starts
 * with "New folder…" and "No folder", then the folders in use.
 */
public class CEditBookmarkActivity extends AppCompatActivity {
	/**
	 * Package-private, unlike the other fields; validate reads it only while spinner position 0 is
	 * selected.
	 */
	EditText newFolderField;
	private EditText titleField;
	private EditText urlField;
	private Spinner folderSpinner;
	/**
	 * -1 when the intent carries no "id" extra; it is passed to saveBookmark unchanged.
	 */
	private long id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.c_activity_edit_bookmark);
		titleField = (EditText) findViewById(R.id.bookmark_title);
		urlField = (EditText) findViewById(R.id.bookmark_url);
		newFolderField = (EditText) findViewById(R.id.bookmark_new_folder);
		folderSpinner = (Spinner) findViewById(R.id.bookmark_folder);
		id = getIntent().getLongExtra("id", -1);
		titleField.setText(getIntent().getStringExtra("title"));
		urlField.setText(getIntent().getStringExtra("url"));

		ArrayList<String> folders = new ArrayList<>();
		folders.add(getString(R.string.BookmarkNewFolder));
		folders.add(getString(R.string.BookmarkNoFolder));
		// Asks only for non-empty folder names, sorted by folder. The same name comes back once
		// per bookmark in it, so the contains check keeps each folder once.
		Cursor c = getContentResolver().query(BookmarksProvider.BOOKMARKS_URI, new String[] {"folder"}, "folder != ''", null, "folder");
		while (c.moveToNext()) {
			if (!folders.contains(c.getString(0))) {
				folders.add(c.getString(0));
			}
		}
		c.close();
		folderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, folders));
		// indexOf gives -1 for a missing or unknown "folder" extra, and 0 would pick the
		// new-folder entry, so max(1, …) falls back to "No folder"; e.g. an extra found at index 3
		// selects 3.
		folderSpinner.setSelection(Math.max(1, folders.indexOf(getIntent().getStringExtra("folder"))));
		folderSpinner.setOnItemSelectedListener(new BookmarkFolderSelectedListener(this));
		findViewById(R.id.btn_save).setOnClickListener(new BookmarkSaveClickListener(this));
		findViewById(R.id.btn_cancel).setOnClickListener(new BookmarkCancelClickListener(this));
	}

	/** Saves the bookmark when title, address and (for a new folder) its name are given. */
	boolean validate() {
		String title = titleField.getText().toString().trim();
		String url = urlField.getText().toString().trim();
		int position = folderSpinner.getSelectedItemPosition();
		// Position 0 takes the typed new folder name, 1 stores an empty folder, and any other
		// position uses the spinner's own label as the folder.
		String folder = position == 0 ? newFolderField.getText().toString().trim()
				: position == 1 ? "" : (String) folderSpinner.getSelectedItem();
		// Because of the trim above, blank-only input counts as empty. An existing folder or "No
		// folder" needs nothing more; on failure a toast shows and nothing is saved.
		if (title.length() == 0 || url.length() == 0 || (position == 0 && folder.length() == 0)) {
			Toast.makeText(this, R.string.BookmarkMissingFields, Toast.LENGTH_SHORT).show();
			return false;
		}
		BookmarksProvider.saveBookmark(getContentResolver(), id, title, url, folder);
		return true;
	}
}
