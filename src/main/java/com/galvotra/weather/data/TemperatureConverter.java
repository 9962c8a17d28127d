package com.galvotra.weather.data;

/** Converts the weather service's Celsius readings. */
public final class TemperatureConverter {
	private TemperatureConverter() {
	}

	/** Degrees Fahrenheit for degrees Celsius, rounded: 20 gives 68. */
	public static int toFahrenheit(int celsius) {
		// celsius * 9 is int arithmetic, then /5f: 1 gives 9 / 5 + 32 = 33.8, rounded to 34.
		return Math.round(celsius * 9 / 5f + 32);
	}
}
