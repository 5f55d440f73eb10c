/*
 * Stand-in for Google Analytics' logger (com.google.android.gms.analytics). The stand-in has no
 * log of its own, so the level changes nothing.
 */
package com.google.android.gms.analytics;

public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int ERROR = 3;
	}

	public void setLogLevel(int level) {
	}
}
