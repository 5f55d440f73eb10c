/*
 * A plain mutable holder for one center's fields: each getter returns whatever its setter last
 * stored, and any field never set stays null. No setter parses, trims or checks its value, so a
 * coordinate or distance that is not a number is held just as given.
 */
package gov.raldelio.fahc;

/**
 * One health center as the data feed returns it. Every value is kept as the feed's text, since
 * HealthCenterDB stores each of them in a text column.
 */
public class HealthCenter {
	private String mHealthCenterId;
	private String mTitle;
	private String mPhone;
	private String mWebsite;
	private String mStreetAddress;
	private String mCity;
	private String mState;
	private String mZip;
	/**
	 * The distance is whatever text the caller supplies; nothing here computes it from the
	 * coordinates.
	 */
	private String mDistance;
	/**
	 * Latitude and longitude are separate strings, so a caller that needs numbers must parse each
	 * one and deal with a value that fails to parse.
	 */
	private String mLatitude;
	private String mLongitude;

	public String getHealthCenterId() {
		return mHealthCenterId;
	}

	public void setHealthCenterId(String healthCenterId) {
		mHealthCenterId = healthCenterId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getWebsite() {
		return mWebsite;
	}

	public void setWebsite(String website) {
		mWebsite = website;
	}

	/**
	 * The street address, as set by setAddress.
	 */
	public String getStreetAddress() {
		return mStreetAddress;
	}

	public void setAddress(String streetAddress) {
		mStreetAddress = streetAddress;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public String getState() {
		return mState;
	}

	public void setState(String state) {
		mState = state;
	}

	public String getZip() {
		return mZip;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public String getDistance() {
		return mDistance;
	}

	public void setDistance(String distance) {
		mDistance = distance;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public void setLatitude(String latitude) {
		mLatitude = latitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public void setLongitude(String longitude) {
		mLongitude = longitude;
	}
}
