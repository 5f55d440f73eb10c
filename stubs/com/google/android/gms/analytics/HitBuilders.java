/*
 * Stand-in for Google Analytics' hit builders (com.google.android.gms.analytics): a hit is a map
 * of its fields.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {

	/**
	 * Fields are keyed by plain names such as label, unlike the library, whose hits use
	 * Measurement Protocol keys such as &el.
	 */
	public static class EventBuilder {
		private final Map<String, String> mHit = new TreeMap<String, String>();

		public EventBuilder() {
			mHit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new TreeMap<String, String>(mHit);
		}
	}

	public static class ExceptionBuilder {
		private final Map<String, String> mHit = new TreeMap<String, String>();

		public ExceptionBuilder() {
			mHit.put("type", "exception");
		}

		public ExceptionBuilder setDescription(String description) {
			mHit.put("description", description);
			return this;
		}

		public ExceptionBuilder setFatal(boolean fatal) {
			mHit.put("fatal", String.valueOf(fatal));
			return this;
		}

		public Map<String, String> build() {
			return new TreeMap<String, String>(mHit);
		}
	}
}
