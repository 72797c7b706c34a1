/*
 * Abstracts where views, styled attributes, resources and theme come from, so callers need not
 * hold an Activity directly; ActivityContextProvider is one implementation.
 */
package avalon.ui.context;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

public interface ContextProvider
{

	public abstract TypedArray getStyledAttributes(int resId, int attrs[]);
	
	public abstract View findViewById(int i);
	
	public abstract ViewGroup getDecorView();
	
	public abstract Context getContext();
	
	public abstract Resources getResources();
	
	public abstract Resources.Theme getTheme();
}
