/*
 * Holds one current-conditions reading (dew point, humidity, visibility, wind, pressure, heat
 * index, wind chill and the observing point's coordinates) on top of the fields stored by
 * WeatherItem. It can be saved to and restored from either a Bundle or a Parcel. In both paths the
 * superclass handles its own data first and this class then adds its fields, so the superclass
 * part must be read and written in the same position each time. Only temperature and the
 * observation coordinates start at a Double.MIN_VALUE sentinel; every other reading starts at
 * zero.
 */
package renrovia.noaaweather.data;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class ObservationItem extends WeatherItem {
    /**
     * These keys share one Bundle with the keys WeatherItem writes, so they must stay distinct
     * from those keys and from each other.
     */
    private static final String KEY_DEW_POINT = "dew_point";
    private static final String KEY_HEAT_INDEX = "heat_index";
    private static final String KEY_HUMIDITY = "humidity";
    private static final String KEY_OBSERVATION_LAT = "observation_lat";
    private static final String KEY_OBSERVATION_LON = "observation_lon";

    private static final String KEY_PRESSURE = "pressure";
    private static final String KEY_VISIBILITY = "visibility";
    private static final String KEY_WIND = "wind";
    private static final String KEY_WIND_CHILL = "wind_chill";
    private static final String KEY_WIND_DIRECTION = "wind_direction";
    private static final String KEY_WIND_GUST = "wind_gust";

    /**
     * These fields start at 0, so an unset reading looks exactly like a real zero reading.
     */
    double dewPoint = 0.0;
    int humidity = 0;
    double visibility = 0.0;
    int windDirection = 0;
    double windGust = 0.0;
    double wind = 0.0;
    double pressure = 0.0;
    double heatIndex = 0.0;
    double windChill = 0.0;
    double observationLat;
    double observationLon;

    /**
     * Uses an empty location string so the sentinel setup in the next constructor still runs.
     */
    public ObservationItem() {
        this("");
    }

    public ObservationItem(String location) {
        super(location);

        // temperature belongs to WeatherItem. It is reset here to the Double.MIN_VALUE sentinel,
        // replacing any default set by the superclass.
        temperature = Double.MIN_VALUE;
        observationLat = Double.MIN_VALUE;
        observationLon = Double.MIN_VALUE;
    }

    /**
     * super(in) must run first so it consumes the superclass values at the front of the parcel;
     * the reads that follow then match the order used in writeToParcel.
     */
    public ObservationItem(Parcel in) {
        super(in);

        dewPoint = in.readDouble();
        humidity = in.readInt();
        visibility = in.readDouble();
        windDirection = in.readInt();
        windGust = in.readDouble();
        wind = in.readDouble();
        pressure = in.readDouble();
        heatIndex = in.readDouble();
        windChill = in.readDouble();
        observationLat = in.readDouble();
        observationLon = in.readDouble();
    }

    /**
     * Bundle.getDouble and getInt return 0 for a missing key. A bundle without the coordinate keys
     * therefore restores them as 0.0, not as the Double.MIN_VALUE sentinel the other constructor
     * uses.
     */
    public ObservationItem(Bundle bundle) {
        super(bundle);

        dewPoint = bundle.getDouble(KEY_DEW_POINT);
        humidity = bundle.getInt(KEY_HUMIDITY);
        visibility = bundle.getDouble(KEY_VISIBILITY);
        windDirection = bundle.getInt(KEY_WIND_DIRECTION);
        windGust = bundle.getDouble(KEY_WIND_GUST);
        wind = bundle.getDouble(KEY_WIND);
        pressure = bundle.getDouble(KEY_PRESSURE);
        heatIndex = bundle.getDouble(KEY_HEAT_INDEX);
        windChill = bundle.getDouble(KEY_WIND_CHILL);
        observationLat = bundle.getDouble(KEY_OBSERVATION_LAT);
        observationLon = bundle.getDouble(KEY_OBSERVATION_LON);
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHeatIndex() {
        return heatIndex;
    }

    public int getHumidity() {
        return humidity;
    }

    public double getObservationLat() {
        return observationLat;
    }

    public double getObservationLon() {
        return observationLon;
    }

    public double getPressure() {
        return pressure;
    }

    public double getVisibility() {
        return visibility;
    }

    public double getWind() {
        return wind;
    }

    public double getWindChill() {
        return windChill;
    }

    public int getWindDirection() {
        return windDirection;
    }

    public double getWindGust() {
        return windGust;
    }

    public void setDewPoint(double dewPoint) {
        this.dewPoint = dewPoint;
    }

    public void setHeatIndex(double heatIndex) {
        this.heatIndex = heatIndex;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public void setObservationLat(double observationLat) { this.observationLat = observationLat; }

    public void setObservationLon(double observationLon) { this.observationLon = observationLon; }

    public void setPressure(double pressure) {
        this.pressure = pressure;
    }

    public void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public void setWind(double wind) {
        this.wind = wind;
    }

    public void setWindChill(double windChill) {
        this.windChill = windChill;
    }

    public void setWindDirection(int windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindGust(double windGust) {
        this.windGust = windGust;
    }

    @Override
    public Bundle toBundle() {
        // Starts from the Bundle the superclass has already filled, so one Bundle holds both
        // parts.
        Bundle bundle = super.toBundle();

        bundle.putDouble(KEY_DEW_POINT, dewPoint);
        bundle.putInt(KEY_HUMIDITY, humidity);
        bundle.putDouble(KEY_VISIBILITY, visibility);
        bundle.putInt(KEY_WIND_DIRECTION, windDirection);
        bundle.putDouble(KEY_WIND_GUST, windGust);
        bundle.putDouble(KEY_WIND, wind);
        bundle.putDouble(KEY_PRESSURE, pressure);
        bundle.putDouble(KEY_HEAT_INDEX, heatIndex);
        bundle.putDouble(KEY_WIND_CHILL, windChill);
        bundle.putDouble(KEY_OBSERVATION_LAT, observationLat);
        bundle.putDouble(KEY_OBSERVATION_LON, observationLon);

        return bundle;
    }

    /**
     * Android looks up this field to rebuild observations from a Parcel.
     */
    public static final Parcelable.Creator<ObservationItem> CREATOR = new Parcelable.Creator<ObservationItem>() {

        @Override
        public ObservationItem createFromParcel(Parcel source) {
            return new ObservationItem(source);
        }

        @Override
        public ObservationItem[] newArray(int size) {
            return new ObservationItem[size];
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass data is written first, which matches the super(in) call at the start of
        // the Parcel constructor.
        super.writeToParcel(dest, flags);

        dest.writeDouble(dewPoint);
        dest.writeInt(humidity);
        dest.writeDouble(visibility);
        dest.writeInt(windDirection);
        dest.writeDouble(windGust);
        dest.writeDouble(wind);
        dest.writeDouble(pressure);
        dest.writeDouble(heatIndex);
        dest.writeDouble(windChill);
        dest.writeDouble(observationLat);
        dest.writeDouble(observationLon);
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are written.
        return 0;
    }
}
