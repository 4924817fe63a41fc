/*
 * Holds one forecast or observation period's values and moves them between three forms: a parsed
 * map (first constructor), an Android Bundle (toBundle and the Bundle constructor) and a Parcel
 * (writeToParcel and the Parcel constructor). The Bundle and Parcel paths carry every field, while
 * the map path fills only some and leaves low temperature at Double.MIN_VALUE and sunrise and
 * sunset at 0. Times are kept as epoch milliseconds and the time zone as an ID string, and they
 * are turned into Date and TimeZone objects only when read.
 */
package renrovia.noaaweather.data;

import weather.MapUtils;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/*
    A class for packaging a set of weather data
*/

public class WeatherItem implements Parcelable {
	private static final String TAG = "WeatherItem";

	/**
	 * These keys are shared by the map constructor, toBundle and the Bundle constructor, so a
	 * Bundle must be read with the same keys it was written with; the map's minute offset uses its
	 * own literal key, timezone_minutes.
	 */
	private static final String KEY_NAME = "name";
	private static final String KEY_TEMPERATURE = "temperature";
	private static final String KEY_LOW_TEMPERATURE = "low_temperature";
	private static final String KEY_PRECIPITATION = "precipitation";
	private static final String KEY_SUMMARY = "summary";
	private static final String KEY_ICON_URL = "icon_url";
	private static final String KEY_FORECAST = "forecast";
	private static final String KEY_CREATION_DATE = "creation_date";
	private static final String KEY_DATE = "date";
	private static final String KEY_TIMEZONE = "timezone";
	private static final String KEY_LOCATION = "location";
	private static final String KEY_ALTITUDE = "altitude";
	private static final String KEY_LAT = "lat";
	private static final String KEY_LON = "lon";
	private static final String KEY_OFFICE = "office";
	private static final String KEY_SUNRISE = "sunrise";
	private static final String KEY_SUNSET = "sunset";

	String name;
	double temperature;
	double lowTemperature;
	int precipitationPercent;
	String summary;
	@Nullable String iconUrl;
	String forecast;
	long creationDate;
	long date;
	@Nullable String timeZone;
	String location;
	double altitude;
	double lat;
	double lon;
	String office;
	long sunriseTime;
	long sunsetTime;

	/**
	 * Each cast fixes the boxed type the map must hold: temperature, precipitation, dates and
	 * altitude must be Long, and lat and lon must be Double, or the cast throws
	 * ClassCastException. A missing key takes the default given, so a missing temperature becomes
	 * Long.MIN_VALUE widened to double.
	 */
	public WeatherItem(Map<String, Object> data) {
		name = (String) MapUtils.getOrDefault(data, KEY_NAME, "");
		temperature = (long) MapUtils.getOrDefault(data, KEY_TEMPERATURE, Long.MIN_VALUE);
		lowTemperature = Double.MIN_VALUE;
		precipitationPercent = ((Long) MapUtils.getOrDefault(data, KEY_PRECIPITATION, 0L)).intValue();
		summary = (String) MapUtils.getOrDefault(data, KEY_SUMMARY, "");
		iconUrl = (String) MapUtils.getOrDefault(data, KEY_ICON_URL, null);
		forecast = (String) MapUtils.getOrDefault(data, KEY_FORECAST, "");
		creationDate = (long) MapUtils.getOrDefault(data, KEY_CREATION_DATE, 0L);
		date = (long) MapUtils.getOrDefault(data, KEY_DATE, 0L);

		// The minute offset wins over a zone name and is cut to whole hours by integer division
		// toward zero: -300 gives -5 and "GMT-5", 330 gives 5 and "GMT+5" with the half hour
		// dropped, and anything from -59 to 59 gives 0 and falls through to the name, then to
		// plain "GMT".
		int timeZoneMinutes = ((Long) MapUtils.getOrDefault(data, "timezone_minutes", 0L)).intValue();
		int timeZoneHours = timeZoneMinutes / 60;
		if (timeZoneHours > 0) {
			timeZone = "GMT+" + timeZoneHours;
		} else if (timeZoneHours < 0) {
			// No plus sign is added here because the negative number already prints its own minus.
			timeZone = "GMT" + timeZoneHours;
		} else {
			String timeZoneName = (String) MapUtils.getOrDefault(data, KEY_TIMEZONE, null);
			if (!TextUtils.isEmpty(timeZoneName)) {
				timeZone = timeZoneName;
			} else {
				timeZone = "GMT";
			}
		}

		location = (String) MapUtils.getOrDefault(data, KEY_LOCATION, "");
		altitude = (long) MapUtils.getOrDefault(data, KEY_ALTITUDE, -1L);
		lat = (double) MapUtils.getOrDefault(data, KEY_LAT, Double.MIN_VALUE);
		lon = (double) MapUtils.getOrDefault(data, KEY_LON, Double.MIN_VALUE);
		office = (String) MapUtils.getOrDefault(data, KEY_OFFICE, "");
	}

	public WeatherItem() {
		this("");
	}

	/**
	 * Starts with empty strings, zero numbers, altitude -1 and a null time zone, so getTimeZone
	 * returns null until a zone is set; the date fields and sunrise and sunset stay at 0.
	 */
	public WeatherItem(String name) {
		this.name = name;
		temperature = 0;
		lowTemperature = Double.MIN_VALUE;
		precipitationPercent = 0;
		summary = "";
		iconUrl = null;
		forecast = "";
		timeZone = null;
		location = "";
		altitude = -1;
		lat = 0;
		lon = 0;
		office = "";
	}

	public double getAltitude() {
		return altitude;
	}

	public Date getCreationDate() {
		return new Date(creationDate);
	}

	public Date getDate() {
		return new Date(date);
	}

	public String getForecast() {
		return forecast;
	}

	public String getIconUrl() {
		// The http-to-https rewrite happens on every read and leaves the stored URL as is, so
		// toBundle and writeToParcel still carry the original.
		return iconUrl == null ? null : iconUrl.replace("http://", "https://");
	}

	public double getLatitude() {
		return lat;
	}

	public String getLocation() {
		return location;
	}

	public double getLongitude() {
		return lon;
	}

	public double getLowTemperature() {
		return lowTemperature;
	}

	public String getName() {
		return name;
	}

	public String getOffice() {
		return office;
	}

	public int getPrecipitationPercent() {
		return precipitationPercent;
	}

	public String getShortDate() {
		// The pattern "EEE a" gives an abbreviated weekday and an AM/PM marker, such as "Mon PM",
		// using the device's default time zone rather than timeZone.
		SimpleDateFormat format = new SimpleDateFormat("EEE a", Locale.US);
		return format.format(date);
	}

	public String getSummary() {
		return summary;
	}

	public long getSunriseTime() {
		return sunriseTime;
	}

	public long getSunsetTime() {
		return sunsetTime;
	}

	public double getTemperature() {
		return temperature;
	}

	public TimeZone getTimeZone() {
		// IDs built by the map constructor, such as "GMT-5", are custom IDs that
		// TimeZone.getTimeZone parses, and an unknown ID yields GMT rather than null.
		return timeZone == null ? null : TimeZone.getTimeZone(timeZone);
	}

	public String getTimeZoneName() {
		return timeZone;
	}

	/**
	 * Reads the keys toBundle writes; an absent key gets the Bundle getter's default, 0 for
	 * numbers and null for strings.
	 */
	public WeatherItem(Bundle data) {
		name = data.getString(KEY_NAME);
		temperature = data.getDouble(KEY_TEMPERATURE);
		lowTemperature = data.getDouble(KEY_LOW_TEMPERATURE);
		precipitationPercent = data.getInt(KEY_PRECIPITATION);
		summary = data.getString(KEY_SUMMARY);
		iconUrl = data.getString(KEY_ICON_URL);
		forecast = data.getString(KEY_FORECAST);
		creationDate = data.getLong(KEY_CREATION_DATE);
		date = data.getLong(KEY_DATE);
		timeZone = data.getString(KEY_TIMEZONE);
		location = data.getString(KEY_LOCATION);
		altitude = data.getDouble(KEY_ALTITUDE);
		lat = data.getDouble(KEY_LAT);
		lon = data.getDouble(KEY_LON);
		office = data.getString(KEY_OFFICE);
		sunriseTime = data.getLong(KEY_SUNRISE);
		sunsetTime = data.getLong(KEY_SUNSET);
	}

	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setCreationDate(Date creationDate) {
		// A null date is stored as 0, the epoch, the same as the untouched default.
		if (creationDate != null) {
			this.creationDate = creationDate.getTime();
		} else {
			this.creationDate = 0;
		}
	}

	public void setCreationDate(String creationDate) throws ParseException {
		// Unlike setDate(String), this takes no time zone from the string; a ParseException leaves
		// the field unchanged.
		this.creationDate = TimeLayoutItem.stringToDate(creationDate).getTime();
	}


	public void setDate(Date date) {
		if (date != null) {
			this.date = date.getTime();
		} else {
			this.date = 0;
		}
	}

	public void setDate(String date) throws ParseException {
		// The date is parsed first, so a ParseException propagates before timeZone is touched; on
		// success, whatever TimeLayoutItem.parseTimeZoneName returns for the same string replaces
		// the earlier zone.
		this.date = TimeLayoutItem.stringToDate(date).getTime();
		this.timeZone = TimeLayoutItem.parseTimeZoneName(date);
	}

	public void setForecast(String forecast) {
		this.forecast = forecast;
	}

	public void setIconUrl(@Nullable String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLatitude(double lat) {
		this.lat = lat;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongitude(double lon) {
		this.lon = lon;
	}

	public void setLowTemperature(double lowTemperature) {
		this.lowTemperature = lowTemperature;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOffice(String office) {
		this.office = office;
	}

	public void setPrecipitationPercent(int precipitationPercent) {
		this.precipitationPercent = precipitationPercent;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setSunriseTime(long sunriseTime) {
		this.sunriseTime = sunriseTime;
	}

	public void setSunsetTime(long sunsetTime) {
		this.sunsetTime = sunsetTime;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	/**
	 * Writes every field, including those the map constructor never sets, under the keys the
	 * Bundle constructor reads.
	 */
	public Bundle toBundle() {
		Bundle data = new Bundle();
		data.putString(KEY_NAME, name);
		data.putDouble(KEY_TEMPERATURE, temperature);
		data.putDouble(KEY_LOW_TEMPERATURE, lowTemperature);
		data.putInt(KEY_PRECIPITATION, precipitationPercent);
		data.putString(KEY_SUMMARY, summary);
		data.putString(KEY_ICON_URL, iconUrl);
		data.putString(KEY_FORECAST, forecast);
		data.putLong(KEY_CREATION_DATE, creationDate);
		data.putLong(KEY_DATE, date);
		data.putString(KEY_TIMEZONE, timeZone);
		data.putString(KEY_LOCATION, location);
		data.putDouble(KEY_ALTITUDE, altitude);
		data.putDouble(KEY_LAT, lat);
		data.putDouble(KEY_LON, lon);
		data.putString(KEY_OFFICE, office);
		data.putLong(KEY_SUNRISE, sunriseTime);
		data.putLong(KEY_SUNSET, sunsetTime);
		return data;
	}

	// Implement the Parcelable interface
	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	// Parcelable methods
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Fields are written in a fixed order that the Parcel constructor reads back one for one;
		// adding, removing or reordering a field must be done in both places, or every later field
		// reads the wrong value.
		parcel.writeString(name);
		parcel.writeDouble(temperature);
		parcel.writeDouble(lowTemperature);
		parcel.writeInt(precipitationPercent);
		parcel.writeString(summary);
		parcel.writeString(iconUrl);
		parcel.writeString(forecast);
		parcel.writeLong(creationDate);
		parcel.writeLong(date);
		parcel.writeString(timeZone);
		parcel.writeString(location);
		parcel.writeDouble(altitude);
		parcel.writeDouble(lat);
		parcel.writeDouble(lon);
		parcel.writeString(office);
		parcel.writeLong(sunriseTime);
		parcel.writeLong(sunsetTime);
	}

	public WeatherItem(Parcel parcel) {
		name = parcel.readString();
		temperature = parcel.readDouble();
		lowTemperature = parcel.readDouble();
		precipitationPercent = parcel.readInt();
		summary = parcel.readString();
		iconUrl = parcel.readString();
		forecast = parcel.readString();
		creationDate = parcel.readLong();
		date = parcel.readLong();
		timeZone = parcel.readString();
		location = parcel.readString();
		altitude = parcel.readDouble();
		lat = parcel.readDouble();
		lon = parcel.readDouble();
		office = parcel.readString();
		sunriseTime = parcel.readLong();
		sunsetTime = parcel.readLong();
	}

	// Creator that rebuilds items from a Parcel
	public static final Creator<WeatherItem> CREATOR = new Creator<WeatherItem>() {
		@Override
		public WeatherItem createFromParcel(Parcel parcel) {
			return new WeatherItem(parcel);
		}

		@Override
		public WeatherItem[] newArray(int size) {
			return new WeatherItem[size];
		}
	};
}
