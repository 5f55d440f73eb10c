/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no package registry
 * here serves. It sends nothing anywhere: its trackers write each hit to the device log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
	private static GoogleAnalytics sInstance;
	private final Logger mLogger = new Logger();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	/** Hits are only ever logged here, so a dry run changes nothing. */
	public void setDryRun(boolean dryRun) {
	}

	/** @param configResId The tracker's XML configuration; the stand-in needs none of it. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
