package gov.raldelio.fahc;

/**
 * One place found by a geocoder: its display name and coordinates in degrees.
 */
public class GeocodeResult {
	private final String fName;
	private final double fLatitude;
	private final double fLongitude;

	public GeocodeResult(String name, double latitude, double longitude) {
		fName = name;
		fLatitude = latitude;
		fLongitude = longitude;
	}

	public String getName() {
		return fName;
	}

	public double getLatitude() {
		return fLatitude;
	}

	public double getLongitude() {
		return fLongitude;
	}
}
