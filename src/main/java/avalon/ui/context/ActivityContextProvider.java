package avalon.ui.context;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Implements ContextProvider by forwarding each call to the wrapped Activity, so code written
 * against the interface can read styled attributes, views, resources and theme from an activity.
 * getDecorView casts the window's decor view to ViewGroup.
 */
public class ActivityContextProvider
	implements ContextProvider
{

	private final Activity activity;

	public ActivityContextProvider(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public TypedArray getStyledAttributes(int i, int ai[])
	{
		return activity.obtainStyledAttributes(i, ai);
	}

	@Override
	public View findViewById(int i)
	{
		return activity.findViewById(i);
	}

	@Override
	public ViewGroup getDecorView()
	{
		return (ViewGroup)activity.getWindow().getDecorView();
	}

	@Override
	public Context getContext()
	{
		return activity;
	}

	@Override
	public Resources getResources()
	{
		return activity.getResources();
	}

	@Override
	public android.content.res.Resources.Theme getTheme()
	{
		return activity.getTheme();
	}
}
