/*
 * Stand-in for Google Analytics' logger (com.google.android.gms.analytics): it keeps the level.
 */
package com.google.android.gms.analytics;

public class Logger {
	public static class LogLevel {
		public static final int VERBOSE = 0;
		public static final int ERROR = 3;
	}

	private int mLogLevel = LogLevel.ERROR;

	public void setLogLevel(int level) {
		mLogLevel = level;
	}
}
