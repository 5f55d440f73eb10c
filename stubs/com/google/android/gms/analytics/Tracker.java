/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): each hit is written
 * to android.util.Log under the tag "Tracker" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	public static final String TAG = "Tracker";

	public void send(Map<String, String> hit) {
		Log.i(TAG, hit.toString());
	}
}
