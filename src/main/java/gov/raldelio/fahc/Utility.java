package gov.raldelio.fahc;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

/**
 * A static class with miscellaneous, useful helper methods.
 */
public class Utility {
	/**
	 * The logging tag.
	 */
	private static final String TAG = "Utility";

	/**
	 * Determines if we are making http call or https call. False indicates that
	 * we are making an http call. True indicates that we are making an https
	 * call. Defaults to true.
	 */
	private static final boolean USING_SECURE_FEED = true;

	/**
	 * Indicates whether the app is built for production or development.
	 */
	private static final boolean IN_PRODUCTION = true;

	/**
	 * Determines whether the user is connecting from a device or the simulator.
	 * Affects the location of the web feed.
	 */
	private static final boolean USING_DEVICE = true;
	
	

	/**
	 * Gets a boolean flag indicating whether this is a production build or not.
	 * 
	 * @return False indicates development mode; true indicates production mode.
	 */
	public static boolean inProduction() {
		return IN_PRODUCTION;
	}

	/**
	 * Gets a boolean flag indicating whether the user is using the app from a
	 * device or a simulator. This is pertinent when looking up the address of
	 * the web feed.
	 * 
	 * @return True indicates a device; false indicates a simulator.
	 */
	public static boolean usingDevice() {
		return USING_DEVICE;
	}
	
	/**
	 * Indicates whether the feed is via HTTP or HTTPS.
	 * 
	 * @return A boolean where true means HTTPS and false means HTTP.
	 */
	public static boolean usingSecureFeed() {
		return USING_SECURE_FEED;
	}

	/***
	 * Sends a URL request and gets back a response.
	 * 
	 * @param queryURLtext A URL pointing to a web service or html page.
	 * @return A string containing the contents of the response.
	 */
	public static String sendQuery(final String queryURLtext) {
		HttpURLConnection httpConn = null;
		// The capacity of 512 is only a starting size; the buffer grows as bytes are appended.
		final ByteArrayBuffer baf = new ByteArrayBuffer(512);
		String queryResult = null;

		BufferedInputStream bis = null;

		try {
			final URL url = new URL(queryURLtext);
			httpConn = (HttpURLConnection) url.openConnection();
			httpConn.setAllowUserInteraction(false);
			httpConn.connect();
			final InputStream in = httpConn.getInputStream();

			bis = new BufferedInputStream(in);
			final byte[] buffer = new byte[512];
			int bufferLength = 0; // used to read the buffer

			// read returns -1 at end of stream. Each pass appends only the bufferLength bytes
			// actually read, not the whole 512-byte buffer.
			while ((bufferLength = bis.read(buffer)) != -1) {
				baf.append(buffer, 0, bufferLength);
			}

			// The bytes are decoded with the platform default charset.
			queryResult = new String(baf.toByteArray());
		}
		catch (final MalformedURLException e) {
			Utility.log(Log.ERROR, TAG, e.toString());
		}
		catch (final IOException e) {
			// A failed connection or read, or an error status, returns null like a malformed URL,
			// never the partial bytes gathered so far.
			Utility.log(Log.ERROR, TAG, e.toString());
		}

		// Runs after both the success path and the caught failures. An exception of any other type
		// skips this cleanup.
		if (httpConn != null) {
			httpConn.disconnect();
		}

		if (bis != null) {
			// Try to close the buffered input stream.
			try {
				bis.close();
			}
			catch (final IOException e) {
				Utility.log(Log.WARN, TAG, "Couldn't close stream after failure.");
			}
		}

		return queryResult;
	}

	/**
	 * Sanitizes a String of unwanted characters.
	 * 
	 * @param string The string to sanitize.
	 * @param retainedCharacters A String that holds other allowed characters for
	 *        this String.
	 * @param allowsNewline Whether a newline character is allowed.
	 * @return A string with unwanted characters removed. Any character which is a
	 *         letter or digit will stay.
	 */
	public static String sanitize(String string, final String retainedCharacters,
			final boolean allowsNewline) {

		// Don't do anything with a null or empty string.
		if (string == null || string.equals("")) {
			// Null input returns null, and empty input returns empty.
			return string;
		}

		final StringBuffer buf = new StringBuffer();
		final char[] sChars = string.toCharArray();
		char[] okChars = null;
		if (retainedCharacters != null && retainedCharacters.length() > 0) {
			if (!allowsNewline) {
				okChars = retainedCharacters.toCharArray();
			}
			else {
				okChars = (retainedCharacters + "\n").toCharArray();
			}
		}
		else if (allowsNewline) {
			// With null or empty retainedCharacters, letters, digits and newlines survive.
			okChars = "\n".toCharArray();
		}
		for (int i = 0; i < sChars.length; i++) {
			// Unicode letters and digits pass, not just ASCII.
			if (Character.isLetterOrDigit(sChars[i])) {
				buf.append(sChars[i]);
			}
			else if (okChars != null) {
				for (int j = 0; j < okChars.length; j++) {
					if (sChars[i] == okChars[j]) {
						buf.append(sChars[i]);
					}
				}
			}
		}

		return buf.toString();
	}


	/**
	 * Wraps around Android's log and prints a message in a development
	 * environment only.
	 * 
	 * @param priority The priority of the message.
	 * @param tag The tag that will be at the beginning of the message.
	 * @param message
	 *            The message to log.
	 */
	public static void log(final int priority, final String tag,
			final String message) {
		// While IN_PRODUCTION is true, nothing is printed.
		if (!Utility.inProduction()) {
			android.util.Log.println(priority, tag, message);
		}
	}

}
