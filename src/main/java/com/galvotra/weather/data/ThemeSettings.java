/*
 * Holds one weather snapshot and converts it to and from a pipe-separated string of eleven fields.
 * All three constructors go through populate, which parses the numeric text and leaves a field
 * unchanged when parsing fails. Only the full-argument constructor stamps the current time; the
 * string constructor restores a saved timestamp. toString writes the fields in the order the
 * string constructor reads them (city, country, temperature, humidity, condition text, code, date,
 * visibility, high, low, timestamp), so its output can be fed back in.
 */
package com.galvotra.weather.data;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ThemeSettings { 
	
	private String city;
	private String country;
	private String conditionText;
	private int conditionCode;
	private int temperature;
	private int humidity;
	private int high;
	private int low;
	private float visibility;
	/**
	 * Milliseconds since the epoch, either from System.currentTimeMillis or restored from a saved
	 * string.
	 */
	private long timestamp = 0;
	private Date date;
	
	public ThemeSettings() {
		// "No data" does not parse as a date, so date stays null, and the timestamp "0" parses to
		// 0.
		this.populate("No data", "No data", "0", "0", "No data",
							"0", "No data", "0", "0", "0", false, "0");		
	}
	
	public ThemeSettings(String string) {
		// An empty string skips populate entirely, leaving every field at its Java default (null
		// or 0).
		if (!string.equals("")) {
			try {
				// split takes a regex, so the pipe is escaped, and it drops trailing empty fields.
				// If fewer than eleven parts remain, indexing throws before populate runs, the
				// catch swallows it, and all fields keep their defaults.
				String[] parameters = string.split("\\|");
				this.populate(parameters[0],parameters[1], parameters[2], parameters[3], parameters[4], parameters[5],
								parameters[6], parameters[7], parameters[8], parameters[9], false, parameters[10]);
			} catch (Exception exception) {
				
			}
		}
	}	

	public ThemeSettings(String city, String country, String temperature, String humidity, String conditionText, String conditionCode
							,String date, String visibility, String high, String low, String timestamp) {
		// Passing true makes populate use the current time and ignore the timestamp argument.
		this.populate(city, country, temperature, humidity, conditionText, conditionCode,
				date, visibility, high, low, true, timestamp);
	}
	
	@Override
	public final String toString() {
		String result;
		try {
			// Uses the same pattern as populate, so a formatted date parses back. Month names
			// follow the default locale.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yy");
			result = city + "|" + country + "|";			
			try {
				result = result + Integer.toString(this.temperature);
			} catch (Exception exception) {
				
			}					
			result = result + "|";
			try {
				result = result + Integer.toString(this.humidity);
			} catch (Exception exception) {
				
			}
			result = result + "|" + this.conditionText + "|" + this.conditionCode + "|";
			try {
				// A null date makes format throw, and the catch leaves this field empty between
				// its pipes. Reading that string back leaves date null.
				result = result + simpleDateFormat.format(this.date);
			} catch (Exception exception) {
				
			}
			result = result + "|";
			try {
				result = result + Float.toString(this.visibility);
			} catch (Exception exception) {
				
			}
			result = result + "|";
			try {
				result = result + Integer.toString(this.high);
			} catch (Exception exception) {
				
			}
			result = result + "|";
			try {
				result = result + Integer.toString(this.low);
			} catch (Exception exception) {
				
			}
			result = result + "|";	
			try {
				result = result + Long.toString(this.timestamp);
			} catch (Exception exception) {
				
			}
		} catch (Exception exception) {
			// This outer catch turns any other failure into an empty string.
			exception.printStackTrace();
			result = "";
		}
		
		return result;
	}	
	
	private void populate(String city, String country, String temperature, String humidity, String conditionText, String conditionCode,
			String date, String visibility, String high, String low, boolean updateTimeStamp, String timestamp) {
		Log.d("1010.weather", "weatherInfo: " + city + "/" + country + "/" + temperature + "/" + humidity +"/" 
			+ conditionText + "/" + conditionCode + "/" + date + "/" + visibility + "/" + high + "/" + low);
		this.city = city;
		this.country = country;
		// Each numeric field is parsed under its own guard. For example, a humidity of "n/a"
		// leaves humidity at 0 on a new object while the other fields still parse.
		try {
			this.temperature = Integer.parseInt(temperature);
		} catch (Exception exception) {
			
		}
		try {
			this.humidity = Integer.parseInt(humidity);
		} catch (Exception exception) {
			
		}
		this.conditionText = conditionText;
		try {
			this.conditionCode = Integer.parseInt(conditionCode);
		} catch (Exception exception) {
			
		}
		try {
			this.date = new SimpleDateFormat("dd MMM yy").parse(date);
		} catch (Exception exception) {
			
		}
		try {
			this.visibility = Float.parseFloat(visibility);
		} catch (Exception exception) {
			
		}
		try {
			this.high = Integer.parseInt(high);
		} catch (Exception exception) {
			
		}
		try {
			this.low = Integer.parseInt(low);
		} catch (Exception exception) {
			
		}
		if (updateTimeStamp) {
			this.timestamp = System.currentTimeMillis();
		} else {
			// This parse is unguarded, so a non-numeric saved timestamp throws out of populate
			// after the earlier fields are set. The string constructor then catches it.
			this.timestamp = Long.parseLong(timestamp);
		}		
	}
	public final int getTemperature() {
		return this.temperature;
	}
	
	public final int getConditionCode() {
		return this.conditionCode;
	}
	
	public final String getCity() {
		return this.city;
	}
	
	public final String getCountry() {
		return this.country;
	}
	
	public final int getHumidity() {
		return this.humidity;
	}

	public final String getConditionText() {
		return this.conditionText;
	}
	
	public final int getHigh() {
		return this.high;
	}
	
	public final int getLow() {
		return this.low;
	}
	
	public final long getTimestamp() {
		return this.timestamp;
	}
}
