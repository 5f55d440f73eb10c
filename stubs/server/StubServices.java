/*
 * Stand-in for the two web services the app talks to, which can't be had here: the
 * health-center data service (the reachability probe and the feed) and the geocoding web API
 * that GoogleGeocoder asks. One HTTP server on this machine serves both. The app reaches it as
 * its HTTP proxy (the JVM's http.proxyHost and http.proxyPort), so each request names the real
 * host and is routed here by its path. The secure feed is served over TLS alone: its HTTPS
 * proxy (https.proxyHost and https.proxyPort) tunnels each CONNECT to an HTTPS server with the
 * JVM's key store (javax.net.ssl.keyStore). Places and centers are made up: places.txt and
 * centers.txt beside this file.
 *
 * Run alone: java -Djavax.net.ssl.keyStore=target/stub-tls.p12 -Djavax.net.ssl.keyStorePassword=stubpass
 *     -cp target/classes server.StubServices 18089 18090
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class StubServices {
	private static final double EARTH_RADIUS_MILES = 3958.8;

	// places.txt columns
	private static final int PLACE_NAME = 0, PLACE_LAT = 1, PLACE_LON = 2;
	// centers.txt columns
	private static final int CENTER_LAT = 8, CENTER_LON = 9;
	private static final String[] CENTER_KEYS = { "id", "title", "tel", "link" };
	private static final String[] ADDRESS_KEYS = { "street-address", "locality", "region", "postal-code" };

	private final List<String[]> mPlaces = read("places.txt");
	private final List<String[]> mCenters = read("centers.txt");
	private final HttpServer mServer;
	private final HttpsServer mSecureServer;
	private final ServerSocket mTunnel;

	private StubServices(int port, int tlsPort) throws IOException, GeneralSecurityException {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		mServer = HttpServer.create(new InetSocketAddress(loopback, port), 0);
		mServer.createContext("/HGDWDataWebService/HGDWDataService.aspx", this::answerDataService);
		mServer.createContext("/maps/api/geocode/json", this::answerGeocode);
		mSecureServer = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		mSecureServer.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		mSecureServer.createContext("/DataService.aspx", this::answerDataService);
		mTunnel = new ServerSocket(tlsPort, 0, loopback);
	}

	/** Starts both services on the given ports of this machine: plain HTTP, and the HTTPS proxy. */
	public static StubServices start(int port, int tlsPort) throws IOException, GeneralSecurityException {
		StubServices services = new StubServices(port, tlsPort);
		services.mServer.start();
		services.mSecureServer.start();
		daemon(services::acceptTunnels);
		return services;
	}

	public void stop() {
		mServer.stop(0);
		mSecureServer.stop(0);
		try {
			mTunnel.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
	}

	/** Each CONNECT is answered at once and its bytes piped to the HTTPS server, both ways. */
	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = mTunnel.accept();
				daemon(() -> {
					try {
						InputStream in = client.getInputStream();
						// Skip the CONNECT request, up to the blank line that ends it.
						for (int matched = 0; matched < 4;) {
							int c = in.read();
							if (c < 0) {
								client.close();
								return;
							}
							matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : (c == '\r' ? 1 : 0);
						}
						client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						Socket server = new Socket(InetAddress.getLoopbackAddress(), mSecureServer.getAddress().getPort());
						daemon(() -> pipe(server, client));
						pipe(client, server);
					} catch (IOException e) {
						// The client went away.
					}
				});
			}
		} catch (IOException e) {
			// stop() closed the tunnel's socket.
		}
	}

	/** Copies from one socket to the other until either closes, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try (from; to) {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// The other direction closed them.
		}
	}

	private static void daemon(Runnable task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * The bare URL answers 200 (the reachability probe). With a query: the centers within radius
	 * miles of the ZIP's place, or of lat and lon, nearest first, as a JSON array.
	 */
	private void answerDataService(HttpExchange exchange) throws IOException {
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		if (params.isEmpty()) {
			reply(exchange, "OK");
			return;
		}
		double lat, lon;
		if (params.containsKey("zip")) {
			String[] place = findZip(params.get("zip"));
			if (place == null) {
				reply(exchange, "[]");
				return;
			}
			lat = Double.parseDouble(place[PLACE_LAT]);
			lon = Double.parseDouble(place[PLACE_LON]);
		} else {
			lat = Double.parseDouble(params.get("lat"));
			lon = Double.parseDouble(params.get("lon"));
		}
		double radius = Double.parseDouble(params.get("radius"));

		List<String[]> found = new ArrayList<String[]>();
		Map<String[], Double> distances = new HashMap<String[], Double>();
		for (String[] center : mCenters) {
			double miles = miles(lat, lon, Double.parseDouble(center[CENTER_LAT]), Double.parseDouble(center[CENTER_LON]));
			if (miles <= radius) {
				found.add(center);
				distances.put(center, miles);
			}
		}
		found.sort((a, b) -> Double.compare(distances.get(a), distances.get(b)));

		StringBuilder json = new StringBuilder("[");
		for (String[] center : found) {
			json.append(json.length() > 1 ? ",{" : "{");
			for (int i = 0; i < CENTER_KEYS.length; i++) {
				json.append(quote(CENTER_KEYS[i])).append(':').append(quote(center[i])).append(',');
			}
			json.append("\"address\":{");
			for (int i = 0; i < ADDRESS_KEYS.length; i++) {
				json.append(i > 0 ? "," : "").append(quote(ADDRESS_KEYS[i])).append(':')
						.append(quote(center[CENTER_KEYS.length + i]));
			}
			json.append("},\"distance\":").append(quote(String.format(Locale.US, "%.1f", distances.get(center))))
					.append(",\"location\":").append(quote(center[CENTER_LAT] + " " + center[CENTER_LON])).append('}');
		}
		reply(exchange, json.append(']').toString());
	}

	/** The places whose name, in the USA, holds every word of the address asked for. */
	private void answerGeocode(HttpExchange exchange) throws IOException {
		String[] words = words(params(exchange.getRequestURI().getRawQuery()).get("address"));
		StringBuilder results = new StringBuilder();
		for (String[] place : mPlaces) {
			List<String> placeWords = List.of(words(place[PLACE_NAME] + " USA"));
			boolean holdsAll = true;
			for (String word : words) {
				holdsAll &= placeWords.contains(word);
			}
			if (holdsAll) {
				results.append(results.length() > 0 ? "," : "")
						.append("{\"formatted_address\":").append(quote(place[PLACE_NAME]))
						.append(",\"geometry\":{\"location\":{\"lat\":").append(place[PLACE_LAT])
						.append(",\"lng\":").append(place[PLACE_LON]).append("}}}");
			}
		}
		String status = results.length() > 0 ? "OK" : "ZERO_RESULTS";
		reply(exchange, "{\"results\":[" + results + "],\"status\":\"" + status + "\"}");
	}

	private String[] findZip(String zip) {
		for (String[] place : mPlaces) {
			if (List.of(words(place[PLACE_NAME])).contains(zip)) {
				return place;
			}
		}
		return null;
	}

	/** Great-circle distance in miles. */
	private static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
	}

	private static String[] words(String text) {
		return text == null ? new String[0] : text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", " ").trim().split(" ");
	}

	private static Map<String, String> params(String rawQuery) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static String quote(String value) {
		return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static List<String[]> read(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				StubServices.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				if (!line.startsWith("#") && !line.isEmpty()) {
					rows.add(line.split("\\|"));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("Can't read " + name, e);
		}
		return rows;
	}
}
