/*
 * Holds one geocoding result, whose name and position are fixed when it is built while the
 * bounding box and the address parts are filled in later through setters. Only the name and the
 * position have no setter, so they cannot change once the object exists.
 */
package fr.c3t.topology;

/**
 * An address found by geocoding: its name, its position, its bounding box and its details (any of them may be null).
 */
public class ResolvedAddress {

	private String displayName;
	private double lon;
	private double lat;
	/**
	 * The box sides are not set by the constructor, so a box whose setters were never called reads
	 * 0.0 on every side rather than absent.
	 */
	private double top;
	private double bottom;
	private double left;
	private double right;
	/**
	 * Each address part stays null unless its setter is called.
	 */
	private String houseNumber;
	private String road;
	private String suburb;
	private String cityDistrict;
	private String city;
	private String administrative;
	private String county;
	private String state;
	private String postcode;
	private String country;

	/**
	 * Takes longitude before latitude.
	 */
	public ResolvedAddress(String displayName, double lon, double lat) {
		this.displayName = displayName;
		this.lon = lon;
		this.lat = lat;
	}

	public String getDisplayName() {
		return displayName;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}

	public double getTop() {
		return top;
	}

	public void setTop(double top) {
		this.top = top;
	}

	public double getBottom() {
		return bottom;
	}

	public void setBottom(double bottom) {
		this.bottom = bottom;
	}

	public double getLeft() {
		return left;
	}

	public void setLeft(double left) {
		this.left = left;
	}

	public double getRight() {
		return right;
	}

	public void setRight(double right) {
		this.right = right;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public String getRoad() {
		return road;
	}

	public void setRoad(String road) {
		this.road = road;
	}

	public String getSuburb() {
		return suburb;
	}

	public void setSuburb(String suburb) {
		this.suburb = suburb;
	}

	public String getCityDistrict() {
		return cityDistrict;
	}

	public void setCityDistrict(String cityDistrict) {
		this.cityDistrict = cityDistrict;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAdministrative() {
		return administrative;
	}

	public void setAdministrative(String administrative) {
		this.administrative = administrative;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Prints latitude before longitude, the reverse of the constructor's order: name "Paris", lon
	 * 2.35, lat 48.85 gives "Paris (48.85, 2.35)". A null name prints as "null".
	 */
	public String toString() {
		return displayName + " (" + lat + ", " + lon + ")";
	}
}
