/*
 * A tab card that inflates its layout, sizes a thumbnail and favicon from screen density, and
 * shows a title that turns bold while selected. setTitle and setSelected both feed refreshTitle,
 * so calling them in either order gives the same text. One click listener is shared by the title
 * bar, close button and thumbnail, and callers tell the close button apart with isCloseButton.
 */
package avalon.browser.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import avalon.clockvault.clockvault.R;

public class TabView extends LinearLayout {
	private View.OnClickListener clickListener;
	private TextView titleView;
	private ImageView tabImage;
	private ImageView closeButton;
	private View titleBar;
	private String title;
	private boolean selected;
	private int tabWidth;
	private int tabHeight;
	private int faviconSize;

	public TabView(Context context) {
		super(context);
		initViews(context);
	}

	private void refreshTitle() {
		if (title != null) {
			if (selected) {
				// The title is HTML-escaped before being wrapped in bold tags, so characters like
				// < or & in page titles show literally instead of being parsed as markup.
				titleView.setText(Html.fromHtml(String.format("<b>%s</b>",
						TextUtils.htmlEncode(title))));
			} else {
				titleView.setText(title);
			}
		} else {
			titleView.setText(null);
		}
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.c_tab_view, this);
		title = null;
		selected = false;
		closeButton = (ImageView) findViewById(R.id.closetab);
		titleView = (TextView) findViewById(R.id.title);
		titleBar = findViewById(R.id.titlebar);
		tabImage = (ImageView) findViewById(R.id.tab_view);
		// Sizes are in density-independent units: at density 2.0 the thumbnail is 400x240 pixels
		// and the favicon 64x64.
		float density = context.getResources().getDisplayMetrics().density;
		tabWidth = (int) (density * 200F);
		tabHeight = (int) (density * 120F);
		faviconSize = (int) (density * 32F);
	}

	public boolean isCloseButton(View view) {
		return view == closeButton;
	}

	public void setFavicon(Bitmap icon) {
		BitmapDrawable drawable = null;
		if (icon != null) {
			drawable = new BitmapDrawable(getResources(),
					Bitmap.createScaledBitmap(icon, faviconSize, faviconSize,
							false));
		}

		titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
	}

	public void setImage(Picture picture) {
		Bitmap bitmap = Bitmap.createBitmap(tabWidth, tabHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		canvas.drawRect(0.0F, 0.0F, tabWidth, tabHeight, paint);
		if (picture != null) {
			// Scales the picture uniformly so its width fills the thumbnail, and the height
			// follows. A taller page is therefore cropped at the bottom, and a shorter one leaves
			// the white fill showing. For example, a 1000-wide page with tabWidth 400 is drawn at
			// scale 0.4.
			float scale = ((float) tabWidth) / picture.getWidth();
			canvas.scale(scale, scale);
			picture.draw(canvas);
		}
		tabImage.setImageBitmap(bitmap);
	}

	public void setImageResource(int resId) {
		tabImage.setImageResource(resId);
	}

	@Override
	public void setOnClickListener(View.OnClickListener listener) {
		clickListener = listener;
		titleBar.setOnClickListener(clickListener);
		closeButton.setOnClickListener(clickListener);
		if (tabImage != null) {
			tabImage.setOnClickListener(clickListener);
		}
	}

	@Override
	public void setSelected(boolean flag) {
		selected = flag;
		refreshTitle();
	}

	public void setTitle(int strId) {
		title = getResources().getString(strId);
		refreshTitle();
	}

	public void setTitle(String s) {
		title = s;
		refreshTitle();
	}
}
