// Stand-in for the ad service's app event callback (not served, not rebuilt).
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener
{
	void onAppEvent(String name, String info);
}
