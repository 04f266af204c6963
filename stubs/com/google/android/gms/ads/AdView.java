// Stand-in for the ad library's AdView, which is not to be had here: an empty view that keeps its unit id,
// size, the request it was asked to load and its lifecycle state; it fetches and shows no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	private String adUnitId, state;
	private AdSize adSize;
	private AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public void loadAd(AdRequest request) {
		this.request = request;
	}

	public AdRequest getAdRequest() {
		return request;
	}

	public void pause() {
		state = "paused";
	}

	public void resume() {
		state = "resumed";
	}

	public void destroy() {
		state = "destroyed";
	}

	/** "paused", "resumed" or "destroyed": the last lifecycle call passed on, or null before any. */
	public String getState() {
		return state;
	}
}
