/*
 * Stores a latitude and longitude pair as BigDecimal values, which SunCalculator passes to
 * SolarCalculator.
 */
package com.galvotra.solar;

import java.math.BigDecimal;

public final class GeoPosition {
	private BigDecimal latitude;
	private BigDecimal longitude;

	public GeoPosition(double latitude, double longitude) {
		// The BigDecimal(double) constructor keeps the double's exact binary value, so an input
		// such as 38.7 gets many trailing digits.
		this.latitude = new BigDecimal(latitude);
		this.longitude = new BigDecimal(longitude);
	}

	public final BigDecimal getLatitude() {
		return this.latitude;
	}

	public final BigDecimal getLongitude() {
		return this.longitude;
	}
}
