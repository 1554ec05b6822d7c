package com.cynolin.SriRam.Temple;

import android.app.Activity;

/**
 * The app's base activity. Listeners inside its subclasses reach the activity through
 * {@link #activity}.
 */
public class SuperActivity extends Activity
{
	/**
	 * Inside an anonymous listener, this names the listener, not the activity.
	 */
	protected Activity activity = this;
}
