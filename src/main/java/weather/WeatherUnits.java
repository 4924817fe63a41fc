/*
 * Converts, formats and colors weather readings, with Fahrenheit, mph, inches, inHg and miles as
 * the base units callers pass in. A units argument of 0 selects the imperial value and label, and
 * 1 selects the metric one; the formatters need it to be 0 or 1 because it indexes two-entry label
 * arrays. Each converter passes the missing-value sentinel through unchanged. Each formatter
 * returns an empty string for that sentinel, except temperature, which returns N/A. Color helpers
 * turn an hour of day into a gray or text color, and a fraction into an entry of three parallel
 * color tables.
 */
package weather;

import android.graphics.Color;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

// Double.MIN_VALUE marks a missing reading, Integer.MAX_VALUE a missing humidity.
public abstract class WeatherUnits {

    /**
     * Each label array holds the imperial label at index 0 and the metric one at index 1.
     */
    public static final String[] temperatureUnits = {"F", "C"};
    public static final String[] speedUnits = {"mph", "km/h"};
    public static final String[] precipitationUnits = {"in", "cm"};
    public static final String[] distanceUnits = {"mi", "km"};
    public static final String[] altitudeUnits = {"ft", "m"};
    public static final String[] pressureUnits = {"in Hg", "mb"};
    /**
     * Sixteen points spaced 22.5 degrees apart, starting at north; compassDirection indexes this
     * array.
     */
    public static final String[] compassPoints = {
        "N", "NNE", "NE", "ENE",
        "E", "ESE", "SE", "SSE",
        "S", "SSW", "SW", "WSW",
        "W", "WNW", "NW", "NNW"};
    /**
     * The red, green and blue tables each have 56 entries, and gradientColor reads the same index
     * from all three.
     */
    public static final int[] colorRed = {
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        6, 22, 38, 55,
        71, 87, 103, 119,
        136, 152, 168, 184,
        200, 217, 233, 249,
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        241, 225, 208, 192,
        176, 160, 144, 128};
    public static final int[] colorGreen = {
        2, 18, 34, 51,
        67, 83, 99, 115,
        132, 148, 164, 180,
        196, 212, 229, 245,
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        245, 229, 213, 196,
        180, 164, 148, 132,
        115, 99, 83, 67,
        51, 34, 18, 2,
        0, 0, 0, 0,
        0, 0, 0, 0};
    public static final int[] colorBlue = {
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        255, 255, 255, 255,
        249, 233, 217, 200,
        184, 168, 152, 136,
        119, 103, 87, 71,
        55, 38, 22, 6,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0,
        0, 0, 0, 0};
    /**
     * Holds one gray intensity for each hour 0 to 23, read by backgroundColorForHour.
     */
    public static final int[] hourBrightness = {
        0, 21, 43, 64,
        85, 106, 128, 149,
        170, 191, 213, 234,
        255, 234, 213, 191,
        170, 149, 128, 106,
        85, 64, 43, 21};

    /**
     * For example, 100 m gives 328.0 ft.
     */
    public static double toFeet(double altitudeMeters) {
        if (altitudeMeters == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return altitudeMeters * 3.28;
    }

    /**
     * For example, 10 mph gives 16.0934 km/h.
     */
    public static double mphToKmh(double mph) {
        if (mph == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return mph * 1.60934;
    }

    public static double milesToKm(double miles) {
        if (miles == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return miles * 1.60934;
    }

    /**
     * The formula applies only at or below 50 °F with wind above 3 mph; otherwise the input
     * temperature is returned. For example, 30 °F at 16 mph gives about 18.7 °F.
     */
    public static double windChill(double fahrenheit, double mph) {
        if (fahrenheit == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        if (fahrenheit <= 50 && mph > 3) {
            double windFactor = Math.pow(mph, 0.16);
            return 35.74 + 0.6215 * fahrenheit - 35.75 * windFactor + 0.4275 * fahrenheit * windFactor;
        }
        return fahrenheit;
    }

    /**
     * Math.round makes the result a whole degree: 20 °C gives 68.0, and 21 °C gives 70.0 from
     * 69.8.
     */
    public static double celsiusToFahrenheit(double celsius) {
        if (celsius == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return Math.round(32 + 1.8f * celsius);
    }

    /**
     * For example, 2.54 cm gives 1.0 in.
     */
    public static double cmToInches(double cm) {
        if (cm == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return cm / 2.54;
    }

    /**
     * Computes saturation vapor pressure 6.11·10^(7.5c/(c+237.3)) from the already rounded Celsius
     * value, then scales it by humidity/611, which equals the relative humidity fraction divided
     * by 6.11. The log formula inverts the same curve. For example, 68 °F at 50% gives about 9.27
     * °C, returned as 49.0 °F.
     */
    public static double dewPoint(double tempF, int humidity) {
        if (tempF == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        if (humidity == Integer.MAX_VALUE) {
            return tempF;
        }
        double c = fahrenheitToCelsius(tempF);
        double vp = 6.11 * Math.pow(10, 7.5 * c / (c + 237.3));
        vp = vp * humidity / 611;
        double dpC = 237.3 * Math.log(vp) / (7.5 * Math.log(10) - Math.log(vp));
        return celsiusToFahrenheit(dpC);
    }

    /**
     * The int cast makes every non-sentinel result a whole number; for example, 70 °F gives 21.0
     * from 21.11.
     */
    public static double fahrenheitToCelsius(double f) {
        if (f == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return (int) Math.round((f - 32) * (5.0 / 9.0));
    }

    /**
     * Checks run in order. Missing wind or humidity returns the plain temperature before either
     * index is tried. At 80 °F and above with positive humidity the heat index applies, and at 50
     * °F and below with wind the wind chill applies. Between those ranges the temperature is
     * returned unchanged.
     */
    public static double feelsLike(double tempF, double windMph, int humidity) {
        if (tempF == Double.MIN_VALUE){
            return Double.MIN_VALUE;
        }
        if (windMph == Double.MIN_VALUE){
            return tempF;
        }
        if (humidity == Integer.MAX_VALUE){
            return tempF;
        }
        if (tempF >= 80 && humidity > 0)
        {
            return heatIndex(tempF, humidity);
        }
        if (tempF <= 50 && windMph > 0)
        {
            return windChill(tempF, windMph);
        }
        return tempF;
    }

    /**
     * Divides by the same 3.28 factor that toFeet multiplies by, so a round trip restores the
     * input.
     */
    public static double feetToMeters(double feet) {
        if (feet == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return  feet / 3.28;
    }

    /**
     * Whole numbers only; for example, 1000 ft with units 1 gives "305 m".
     */
    public static String formatAltitude(double feet, int units) {
        String str = "";
        if (feet != Double.MIN_VALUE) {
            if (units == 0) {
                str = String.format(Locale.US, "%d %s", Math.round(feet), altitudeUnits[units]);
            }
            else {
                str = String.format(Locale.US, "%d %s", Math.round(feetToMeters(feet)), altitudeUnits[units]);
            }
        }
        return str;
    }

    /**
     * Two decimals in either unit; for example, 0.5 in with units 1 gives "1.27 cm".
     */
    public static String formatPrecipitation(double inches, int units) {
        String str = "";
        if (inches != Double.MIN_VALUE) {
            str = String.format(Locale.US, "%.2f %s", precipitationInUnit(inches, units), precipitationUnits[units]);
        }
        return str;
    }

    /**
     * Any units value other than 0 is treated as centimeters.
     */
    public static double precipitationInUnit(double inches, int units){
        if (units == 0) {
            return inches;
        }
        return inchesToCm(inches);
    }

    /**
     * The hour is read in the given time zone, so the same instant can shade differently per
     * location. Equal red, green and blue values give a gray.
     */
    public static int backgroundColorForHour(Date time, TimeZone tz){
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour < 0 || hour > 23){
            hour = 0;
        }
        int intensity = hourBrightness[hour];
        return Color.rgb(intensity, intensity, intensity);
    }

    /**
     * Clamps the fraction to 0–1 and rounds it onto table indices 0–55; for example, 0.5 gives
     * round(27.5) = 28.
     */
    public static int gradientColor(double percent){
        int len = colorRed.length - 1;
        if (percent < 0){
            percent = 0.0;
        }
        if (percent > 1){
            percent = 1.0;
        }
        int index = (int) Math.round(percent * (double) len);
        return Color.rgb(colorRed[index], colorGreen[index], colorBlue[index]);
    }

    /**
     * Takes a 0–100 percentage; for example, 75 becomes 0.75, giving table index round(41.25) =
     * 41.
     */
    public static int percentColor(double percent){
        double humidityPercent = percent / 100;
        return gradientColor(humidityPercent);
    }

    /**
     * Takes meters, not miles. For example, 16093 m with units 0 becomes 16.093 km times 0.621371,
     * shown as "10.0 mi".
     */
    public static String formatVisibility(double meters, int units) {
        String str = "";
        if (meters != Double.MIN_VALUE) {
            if (units == 0) {
                str = String.format(Locale.US, "%.1f %s", kmToMiles(meters / 1000.0), distanceUnits[units]);
            } else {
                str = String.format(Locale.US, "%.1f %s", meters / 1000.0, distanceUnits[units]);
            }
        }
        return str;
    }

    /**
     * For example, 3 mi with units 1 gives "4.83 km".
     */
    public static String formatDistance(double miles, int units) {
        String str = "";
        if (miles != Double.MIN_VALUE) {
            if (units == 0) {
                str = String.format(Locale.US, "%.2f %s", miles, distanceUnits[units]);
            } else {
                str = String.format(Locale.US, "%.2f %s", milesToKm(miles), distanceUnits[units]);
            }
        }
        return str;
    }

    /**
     * Metric output uses 33.86 mb per inHg, so 30.00 inHg gives "1015.80 mb".
     */
    public static String formatPressure(double inHg, int units) {
        String str = "";
        if (inHg != Double.MIN_VALUE) {
            if (units == 0) {
                str = String.format(Locale.US, "%.2f %s", inHg, pressureUnits[units]);
            } else {
                str = String.format(Locale.US, "%.2f %s", inHgToMb(inHg), pressureUnits[units]);
            }
        }
        return str;
    }

    /**
     * Rounds to whole units; for example, 10 mph with units 1 gives "16 km/h".
     */
    public static String formatSpeed(double mph, int units) {
        String str = "";
        if (mph != Double.MIN_VALUE) {
            str = String.format(Locale.US, "%d %s", Math.round(toSpeedUnit(mph, units)), speedUnits[units]);
        }
        return str;
    }

    public static double toSpeedUnit(double mph, int units){
        if (units == 0) {
            return mph;
        }
        return mphToKmh(mph);
    }

    /**
     * Celsius comes from fahrenheitToCelsius, which already rounds; for example, 70 °F with units
     * 1 gives "21° C".
     */
    public static String formatTemperature(double tempF, int units) {
        String str = "N/A";
        if (tempF != Double.MIN_VALUE) {
            if (units == 0) {
                str = String.format(Locale.US, "%d° %s", Math.round(tempF), temperatureUnits[units]);
            } else {
                str = String.format(Locale.US, "%d° %s", Math.round(fahrenheitToCelsius(tempF)), temperatureUnits[units]);
            }
        }
        return str;
    }

    /**
     * Any units value other than 0 returns the rounded Celsius value.
     */
    public static double toTemperatureUnit(double tempF, int units){
        if (units == 0) {
            return tempF;
        }
        return fahrenheitToCelsius(tempF);
    }

    /**
     * The hour is read in the given time zone. Hours 7 through 18 give black text, and all other
     * hours give white.
     */
    public static int textColorForHour(Date time, TimeZone tz){
        Calendar calendar = Calendar.getInstance(tz);
        calendar.setTime(time);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour >= 7 && hour <= 18) {
            return Color.rgb(0, 0, 0);
        } else {
            return Color.rgb(255, 255, 255);
        }
    }

    /**
     * Divides by 22.5 and rounds to the nearest point; for example, 100° gives round(4.44) = 4,
     * which is "E". From 349 to 360 the result rounds to 16, which wraps back to N.
     */
    public static String compassDirection(int degree) {
        if (degree > 360 || degree < 0) {
            return "";
        }
        int point = (int) Math.round(degree / 22.5);
        if (point == 16) {
            point = 0;
        }
        return compassPoints[point];
    }

    /**
     * Evaluates a polynomial in temperature and humidity, then corrects it. Humidity under 13% at
     * up to 112 °F lowers the result, and humidity over 85% at up to 87 °F raises it. For example,
     * 90 °F at 50% gives about 94.6 °F with no correction.
     */
    public static double heatIndex(double tempF, double humidity) {
        if (tempF == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        if (tempF >= 80) {
            double temp = tempF;
            double rh = humidity;
            double hi = -42.379 + 2.04901523 * temp + 10.14333127 * rh - 0.22475541 * temp * rh -
                    0.00683783 * temp * temp - 0.05481717 * rh * rh +
                    0.00122874 * temp * temp * rh + 0.00085282 * temp * rh * rh -
                    0.00000199 * temp * temp * rh * rh;

            double adjustment = 0;
            if (rh < 13 && temp <= 112) {
                adjustment = -((13 - rh) / 4) * Math.sqrt((17 - Math.abs(temp - 95.)) / 17);
            } else if (rh > 85 && temp <= 87) {
                adjustment = ((rh - 85) / 10) * ((87 - temp) / 5);
            }

            double indexAdjusted = hi + adjustment;
            return indexAdjusted;
        }
        return tempF;
    }

    /**
     * For example, 29.92 inHg gives about 1013.1 mb.
     */
    public static double inHgToMb(double inHg) {
        if (inHg == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return inHg * 33.86;
    }

    /**
     * For example, 1 in gives 2.54 cm.
     */
    public static double inchesToCm(double inches) {
        if (inches == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return inches * 2.54;
    }

    /**
     * For example, 10 km gives about 6.21 mi.
     */
    public static double kmToMiles(double km) {
        if (km == Double.MIN_VALUE) {
            return km;
        }
        return km * 0.621371;
    }

    /**
     * Divides by the same 33.86 factor that inHgToMb multiplies by, so 1013.25 hPa gives about
     * 29.92 inHg.
     */
    public static double hPaToInHg(double hPa) {
        if (hPa == Double.MIN_VALUE) {
            return Double.MIN_VALUE;
        }
        return hPa / 33.86;
    }
}
