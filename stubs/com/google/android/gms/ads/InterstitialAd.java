// Stand-in for Google Mobile Ads' InterstitialAd (no ad service here): a requested ad reports itself
// loaded later on the main thread; show only logs and closes the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private String adUnitId;
	private AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/**
	 * Logs and reports closed at once, where Google's ad stays on screen until the user dismisses
	 * it.
	 */
	public void show() {
		Log.i("Ads", "interstitial " + adUnitId + " shown");
		if (listener != null) {
			listener.onAdClosed();
		}
	}
}
