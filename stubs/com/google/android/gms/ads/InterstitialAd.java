package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd (not served by any registry): on the main looper,
 * loadAd reports the ad loaded and show reports it opened, then closed. Nothing is displayed.
 */
public class InterstitialAd
{
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;

	public InterstitialAd(Context context) {}

	public void setAdUnitId(String szAdUnitId) {}

	public void setAdListener(AdListener _listener)
	{
		listener = _listener;
	}

	public void loadAd(AdRequest request)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Needs setAdListener first, unlike the real ad.
				listener.onAdLoaded();
			}
		});
	}

	public void show()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdOpened();
			}
		});
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onAdClosed();
			}
		});
	}
}
