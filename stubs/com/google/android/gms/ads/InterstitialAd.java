// Stand-in for the ad service's interstitial (not served, not rebuilt). It reaches no network: a
// load finishes LOAD_MILLIS later on the main looper, and a shown ad is only logged.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd
{
	public static final long LOAD_MILLIS = 1000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener adListener;
	private boolean loaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
		// A second id replaces the first; the real class throws.
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener)
	{
		this.adListener = adListener;
	}

	public void loadAd(AdRequest adRequest)
	{
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				loaded = true;
				if(adListener!=null)
					adListener.onAdLoaded();
			}
		}, LOAD_MILLIS);
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void show()
	{
		Log.i("Ads", "Interstitial shown: "+adUnitId);
		loaded = false;
	}
}
