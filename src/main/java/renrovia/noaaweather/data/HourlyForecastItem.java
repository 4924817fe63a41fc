/*
 * Holds one hour of forecast values (weather, wind and sea state) together with its time and
 * position, and carries them between Android components as a Parcelable. Values usually arrive as
 * text: each String setter parses its input and stores a fixed sentinel when parsing fails, while
 * the typed overloads store whatever they are given. setTime hands an ISO-style timestamp to
 * TimeLayoutItem, which returns the instant and, when the text ends in an offset, a zone ID. The
 * Parcel constructor and writeToParcel move every field in one shared order, so the two must
 * always change together.
 */
package renrovia.noaaweather.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

public class HourlyForecastItem implements Parcelable {
    /**
     * An unset value is marked by a sentinel: Double.MIN_VALUE for doubles and Integer.MAX_VALUE
     * for ints. Double.MIN_VALUE is the smallest positive double (about 4.9e-324), not a negative
     * number, so a test such as temperature < 0 will not find an unset value; readers must compare
     * against the exact sentinel.
     */
    private double temperature = Double.MIN_VALUE;
    private double dewPoint = Double.MIN_VALUE;
    private int pop = Integer.MAX_VALUE;
    private double precipitation = Double.MIN_VALUE;
    private int cloudCover = Integer.MAX_VALUE;
    private int humidity = Integer.MAX_VALUE;
    private double windSpeed = Double.MIN_VALUE;
    private double windGustSpeed = Double.MIN_VALUE;
    private int windDirection = Integer.MAX_VALUE;
    private String condition;
    private double windWaveHeight = Double.MIN_VALUE;
    private double significantWaveHeight = Double.MIN_VALUE;
    private double swellHeight = Double.MIN_VALUE;
    private int swellDirection = Integer.MAX_VALUE;
    private int swellPeriod = Integer.MAX_VALUE;
    private double swell2Height = Double.MIN_VALUE;
    private int swell2Direction = Integer.MAX_VALUE;
    private int swell2Period = Integer.MAX_VALUE;
    /**
     * Milliseconds since the epoch. A failed parse sets it to 0, which cannot be told apart from a
     * real epoch instant.
     */
    private long time;
    /**
     * The coordinates have no sentinel and stay 0.0 until they are set.
     */
    private double lat;
    private double lon;
    /**
     * A zone ID such as "GMT-08:00" taken from the parsed timestamp, or null; getTimeZone turns it
     * into a TimeZone.
     */
    private String timeZone;

    public HourlyForecastItem() {

    }

    /**
     * Parses the timestamp at construction time, so a bad string gives an item whose time is 0.
     */
    public HourlyForecastItem(String time) {
        this();

        setTime(time);
    }

    public int getCloudCover() {
        return cloudCover;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * Builds a new Date on each call, so a caller that changes the returned object does not change
     * this item.
     */
    public Date getDate() {
        return new Date(time);
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public int getHumidity() {
        return humidity;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    public int getPop() {
        return pop;
    }

    public double getPrecipitation() {
        return precipitation;
    }

    public double getSignificantWaveHeight() {
        return significantWaveHeight;
    }

    public int getSwell2Direction() {
        return swell2Direction;
    }

    public double getSwell2Height() {
        return swell2Height;
    }

    public int getSwell2Period() {
        return swell2Period;
    }

    public int getSwellDirection() {
        return swellDirection;
    }

    public double getSwellHeight() {
        return swellHeight;
    }

    public int getSwellPeriod() {
        return swellPeriod;
    }

    public double getTemperature() {
        return temperature;
    }

    public long getTime() {
        return time;
    }

    /**
     * An unrecognized ID resolves to GMT, as TimeZone.getTimeZone does. Without an ID, the time
     * was read in the device's zone, which is returned.
     */
    public TimeZone getTimeZone() {
        return timeZone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    public int getWindDirection() {
        return windDirection;
    }

    public double getWindGustSpeed() {
        return windGustSpeed;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public double getWindWaveHeight() {
        return windWaveHeight;
    }

    /**
     * Each String setter follows this pattern: a value that does not parse resets the field to its
     * sentinel, which also clears any earlier value. For an int field, "12.5" fails
     * Integer.parseInt and stores Integer.MAX_VALUE.
     */
    public void setCloudCover(String cloudCover) {
        try {
            this.cloudCover = Integer.parseInt(cloudCover);
        } catch(NumberFormatException e) {
            this.cloudCover = Integer.MAX_VALUE;
        }
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * For double fields "-3.5" stores -3.5, while text such as "n/a" stores Double.MIN_VALUE.
     */
    public void setDewPoint(String dewPoint) {
        try {
            this.dewPoint = Double.parseDouble(dewPoint);
        } catch(NumberFormatException e) {
            this.dewPoint = Double.MIN_VALUE;
        }
    }

    public void setHumidity(String humidity) {
        try {
            this.humidity = Integer.parseInt(humidity);
        } catch(NumberFormatException e) {
            this.humidity = Integer.MAX_VALUE;
        }
    }

    public void setLatitude(double lat) { this.lat = lat; }

    public void setLongitude(double lon) { this.lon = lon; }
    /**
     * Integer.parseInt accepts only whole numbers: "30" stores 30, but "30.0" or "" stores
     * Integer.MAX_VALUE.
     */
    public void setPop(String pop) {
        try {
            this.pop = Integer.parseInt(pop);
        } catch(NumberFormatException e) {
            this.pop = Integer.MAX_VALUE;
        }
    }

    public void setPrecipitation(String precipitation) {
        try {
            this.precipitation = Double.parseDouble(precipitation);
        } catch(NumberFormatException e) {
            this.precipitation = Double.MIN_VALUE;
        }
    }

    public void setSignificantWaveHeight(double significantWaveHeight) { this.significantWaveHeight = significantWaveHeight; }

    public void setSwell2Direction(int swell2Direction) { this.swell2Direction = swell2Direction; }

    public void setSwell2Height(double swell2Height) { this.swell2Height = swell2Height; }

    public void setSwell2Period(int swell2Period) { this.swell2Period = swell2Period; }

    public void setSwellDirection(int swellDirection) { this.swellDirection = swellDirection; }

    public void setSwellHeight(double swellHeight) { this.swellHeight = swellHeight; }

    public void setSwellPeriod(int swellPeriod) { this.swellPeriod = swellPeriod; }

    public void setTemperature(String temperature) {
        try {
            this.temperature = Double.parseDouble(temperature);
        } catch(NumberFormatException e) {
            this.temperature = Double.MIN_VALUE;
        }
    }

    /**
     * Two results come from one string. A tail "T14:00:00-08:00" yields the instant, converted to
     * UTC milliseconds, and the zone ID "GMT-08:00". A tail without an offset is read in the
     * device's zone, and the zone ID becomes null.
     */
    public void setTime(String time) {
        try {
            this.time = TimeLayoutItem.stringToDate(time).getTime();
            this.timeZone = TimeLayoutItem.parseTimeZoneName(time);
        } catch(ParseException e) {
            // When both parse attempts fail, only the time is reset; timeZone keeps whatever value
            // it held before.
            this.time = 0;
        }
    }

    /**
     * Replaces the zone ID taken from the timestamp. Any string is accepted, and getTimeZone maps
     * an unrecognised ID to GMT.
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setWindDirection(String windDirection) {
        try {
            this.windDirection = Integer.parseInt(windDirection);
        } catch(NumberFormatException e) {
            this.windDirection = Integer.MAX_VALUE;
        }
    }

    public void setWindGustSpeed(String windGustSpeed) {
        try {
            this.windGustSpeed = Double.parseDouble(windGustSpeed);
        } catch(NumberFormatException e) {
            this.windGustSpeed = Double.MIN_VALUE;
        }
    }

    public void setWindSpeed(String windSpeed) {
        try {
            this.windSpeed = Double.parseDouble(windSpeed);
        } catch(NumberFormatException e) {
            this.windSpeed = Double.MIN_VALUE;
        }
    }

    public void setWindWaveHeight(double windWaveHeight) { this.windWaveHeight = windWaveHeight; }

    /**
     * The typed overloads store their value unchecked, so a caller with no value must pass the
     * sentinel itself to keep the unset convention.
     */
    public void setCloudCover(int cloudCover) { this.cloudCover = cloudCover; }

    public void setDewPoint(double dewPoint) { this.dewPoint = dewPoint; }

    public void setHumidity(int humidity) { this.humidity = humidity; }

    public void setPop(int pop) { this.pop = pop; }

    public void setPrecipitation(double precipitation) { this.precipitation = precipitation; }

    public void setTemperature(double temperature) { this.temperature = temperature; }

    public void setWindDirection(int windDirection) { this.windDirection = windDirection; }

    public void setWindGustSpeed(double windGustSpeed) { this.windGustSpeed = windGustSpeed; }

    public void setWindSpeed(double windSpeed) { this.windSpeed = windSpeed; }

    /**
     * Sets only the instant and leaves the current zone ID in place.
     */
    public void setTime(long time) { this.time = time; }

    // Parcelable
    @Override public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * A Parcel carries no field names, only values in sequence. This read order must match
     * writeToParcel exactly, because moving or adding one field on either side shifts every value
     * that follows it.
     */
    public HourlyForecastItem(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
        time = in.readLong();
        timeZone = in.readString();
        condition = in.readString();
        temperature = in.readDouble();
        dewPoint = in.readDouble();
        pop = in.readInt();
        precipitation = in.readDouble();
        cloudCover = in.readInt();
        humidity = in.readInt();
        windSpeed = in.readDouble();
        windGustSpeed = in.readDouble();
        windDirection = in.readInt();
        windWaveHeight = in.readDouble();
        significantWaveHeight = in.readDouble();
        swellHeight = in.readDouble();
        swellDirection = in.readInt();
        swellPeriod = in.readInt();
        swell2Height = in.readDouble();
        swell2Direction = in.readInt();
        swell2Period = in.readInt();
    }

    /**
     * Android finds this static field by name and uses it to rebuild items, and arrays of items,
     * from a Parcel.
     */
    public static final Parcelable.Creator<HourlyForecastItem> CREATOR = new Parcelable.Creator<HourlyForecastItem>() {
        @Override
        public HourlyForecastItem createFromParcel(Parcel in) {
            return new HourlyForecastItem(in);
        }

        @Override
        public HourlyForecastItem[] newArray(int size) {
            return new HourlyForecastItem[size];
        }
    };

    /**
     * The flags are ignored. writeString accepts null, so a null timeZone or condition is read
     * back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeLong(time);
        dest.writeString(timeZone);
        dest.writeString(condition);
        dest.writeDouble(temperature);
        dest.writeDouble(dewPoint);
        dest.writeInt(pop);
        dest.writeDouble(precipitation);
        dest.writeInt(cloudCover);
        dest.writeInt(humidity);
        dest.writeDouble(windSpeed);
        dest.writeDouble(windGustSpeed);
        dest.writeInt(windDirection);
        dest.writeDouble(windWaveHeight);
        dest.writeDouble(significantWaveHeight);
        dest.writeDouble(swellHeight);
        dest.writeInt(swellDirection);
        dest.writeInt(swellPeriod);
        dest.writeDouble(swell2Height);
        dest.writeInt(swell2Direction);
        dest.writeInt(swell2Period);
    }
}
