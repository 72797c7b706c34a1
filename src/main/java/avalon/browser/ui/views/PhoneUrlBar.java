/*
 * Inflates R.layout.c_url_bar into itself and wires the engine icon, the clear, go and menu
 * buttons and the field's Enter key to small listener classes that call back into showEngines,
 * clearUrl, submit and toggleMenu. Suggestions come from SuggestionsAdapter, whose selection,
 * query and cursor-to-text hooks also get this bar. submit turns the typed text into an address
 * and passes it to the listener given to setGoListener. The engine position and search prefix are
 * read from the private "PhoneUrlBar" preferences.
 */
package avalon.browser.ui.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.webkit.URLUtil;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;

import avalon.browser.core.suggestions.UrlSelectionListener;
import avalon.browser.ui.components.SearchEngineCallback;
import avalon.clockvault.clockvault.R;

/**
 * The browser's address field with the search-engine icon and the clear, go and menu buttons.
 * Typed text that is no URL is searched with the chosen engine.
 */
public class PhoneUrlBar extends LinearLayout implements SearchEngineCallback {
	final Context context;
	final SharedPreferences prefs;
	final AutoCompleteTextView urlField;
	final ImageView engineIcon;
	/**
	 * Indexed by the stored "enginePos", so valid positions are 0 to 2.
	 */
	final int[] engineIcons = {R.drawable.c_engine_google, R.drawable.c_engine_bing, R.drawable.c_engine_duckduckgo};
	/**
	 * Search prefixes from R.array.browser_search_engines; entry 0 is used when no "searchString"
	 * has been stored.
	 */
	private final String[] engines;
	private UrlSelectionListener goListener;

	public PhoneUrlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		prefs = context.getSharedPreferences("PhoneUrlBar", Context.MODE_PRIVATE);
		engines = context.getResources().getStringArray(R.array.browser_search_engines);
		LayoutInflater.from(context).inflate(R.layout.c_url_bar, this);
		urlField = (AutoCompleteTextView) findViewById(R.id.url_field);
		engineIcon = (ImageView) findViewById(R.id.engine_icon);
		// With no stored "enginePos", the icon at index 0 shows.
		engineIcon.setImageResource(engineIcons[prefs.getInt("enginePos", 0)]);
		engineIcon.setOnClickListener(new EngineClickListener(this));
		findViewById(R.id.url_clear).setOnClickListener(new ClearUrlClickListener(this));
		findViewById(R.id.url_go).setOnClickListener(new SearchClickListener(this));
		findViewById(R.id.url_menu).setOnClickListener(new ToggleMenuClickListener(this));
		urlField.setOnKeyListener(new EnterKeyListener(this));
		SuggestionsAdapter adapter = new SuggestionsAdapter(context, new SuggestionSelectListener(this));
		adapter.setFilterQueryProvider(new SuggestionQueryProvider(this));
		adapter.setCursorToStringConverter(new UrlCursorConverter(this));
		urlField.setAdapter(adapter);
	}

	/** Who loads what the bar submits. */
	public void setGoListener(UrlSelectionListener listener) {
		goListener = listener;
	}

	public void setUrl(String url) {
		urlField.setText(url);
	}

	void clearUrl() {
		urlField.setText("");
	}

	/** The activity's options menu, as a popup under the button: the browser has no action bar to hold it. */
	void toggleMenu() {
		PopupMenu menu = new PopupMenu(context, findViewById(R.id.url_menu));
		((Activity) context).onCreateOptionsMenu(menu.getMenu());
		menu.setOnMenuItemClickListener(new MenuItemClickListener((Activity) context));
		menu.show();
	}

	/**
	 * Lists the engine names in a plain dialog. SearchEngineItemListener gets that dialog, the
	 * prefix array and this bar as callback for the pick.
	 */
	void showEngines() {
		Dialog dialog = new Dialog(context);
		ListView list = new ListView(context);
		list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
				context.getResources().getStringArray(R.array.browser_search_engine_names)));
		list.setOnItemClickListener(new SearchEngineItemListener(this, dialog, engines, this));
		dialog.setContentView(list);
		dialog.show();
	}

	/** Loads the typed URL, or searches the typed text with the chosen engine. */
	void submit() {
		String text = urlField.getText().toString().trim();
		String url;
		if (URLUtil.isValidUrl(text)) {
			url = text;
		} else if (Patterns.WEB_URL.matcher(text).matches()) {
			url = URLUtil.guessUrl(text);
		} else {
			url = prefs.getString("searchString", engines[0]) + Uri.encode(text);
		}
		// setGoListener must have been called before the first submit.
		goListener.onUrlSelected(url);
	}

	/** After a new engine is picked, the field waits for the words to search. */
	@Override
	public void onEngineSelected(int position) {
		// The position is not used here; only the focus moves to the field.
		urlField.requestFocus();
	}
}
