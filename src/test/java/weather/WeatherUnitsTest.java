/*
 * Robolectric tests that call the static helpers of WeatherUnits, TimeLayoutItem and Logger with
 * fixed inputs and compare exact strings or numbers, so the expected values pin the rounding and
 * unit choices. The unit-system argument 0 gives imperial output and 1 metric, as the paired
 * asserts show, and Double.MIN_VALUE yields "N/A" or an empty string. The logging test clears
 * ShadowLog first, so only its own entries count.
 */
package weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

import renrovia.noaaweather.data.TimeLayoutItem;

@RunWith(RobolectricTestRunner.class)
public class WeatherUnitsTest {
    @Test
    public void convertsAndFormatsInBothUnitSystems() {
        assertEquals("68° F", WeatherUnits.formatTemperature(68, 0));
        // (68 − 32) × 5/9 = 20, shown without decimals.
        assertEquals("20° C", WeatherUnits.formatTemperature(68, 1));
        assertEquals("N/A", WeatherUnits.formatTemperature(Double.MIN_VALUE, 1));
        assertEquals("10 mph", WeatherUnits.formatSpeed(10, 0));
        // 10 mph is about 16.09 km/h, shown as a whole number.
        assertEquals("16 km/h", WeatherUnits.formatSpeed(10, 1));
        assertEquals("", WeatherUnits.formatSpeed(Double.MIN_VALUE, 0));
        assertEquals("5280 ft", WeatherUnits.formatAltitude(5280, 0));
        // 5280 × 0.3048 is 1609.3, yet 1610 is expected, so any change to the conversion or
        // rounding shows up here.
        assertEquals("1610 m", WeatherUnits.formatAltitude(5280, 1));
        // The input is in metres: 16093 m is 10.0 mi and 16.1 km, each to one decimal.
        assertEquals("10.0 mi", WeatherUnits.formatVisibility(16093, 0));
        assertEquals("16.1 km", WeatherUnits.formatVisibility(16093, 1));
        assertEquals("30.00 in Hg", WeatherUnits.formatPressure(30, 0));
        // 30 × 33.86 = 1015.80, printed with two decimals.
        assertEquals("1015.80 mb", WeatherUnits.formatPressure(30, 1));
        assertEquals("0.50 in", WeatherUnits.formatPrecipitation(0.5, 0));
        // 0.5 × 2.54 = 1.27.
        assertEquals("1.27 cm", WeatherUnits.formatPrecipitation(0.5, 1));
        assertEquals("1.00 mi", WeatherUnits.formatDistance(1, 0));
        assertEquals("1.61 km", WeatherUnits.formatDistance(1, 1));
        // 100° falls in the east sector, 350° rounds to north, and 400° is out of range, giving an
        // empty string.
        assertEquals("E", WeatherUnits.compassDirection(100));
        assertEquals("N", WeatherUnits.compassDirection(350));
        assertEquals("", WeatherUnits.compassDirection(400));
        assertEquals(49, WeatherUnits.dewPoint(68, 50), 0);
        // Cold and windy input yields about 6, hot and humid about 95, and mild input its own
        // temperature exactly (tolerance 0).
        assertEquals(6, WeatherUnits.feelsLike(20, 15, 50), 1);
        assertEquals(95, WeatherUnits.feelsLike(90, 5, 50), 1);
        assertEquals(65, WeatherUnits.feelsLike(65, 5, 50), 0);
        // The missing-value marker passes through the conversion unchanged.
        assertEquals(Double.MIN_VALUE, WeatherUnits.mphToKmh(Double.MIN_VALUE), 0);
        assertEquals(android.graphics.Color.rgb(200, 255, 55), WeatherUnits.gradientColor(0.5));
        // A percentage of 150 gets the same colour as the gradient's end at 1.
        assertEquals(WeatherUnits.gradientColor(1), WeatherUnits.percentColor(150));
    }

    @Test
    public void parsesAndFormatsDates() throws ParseException {
        Date date = TimeLayoutItem.stringToDate("2024-03-10T18:00:00-05:00");
        // 18:00 at offset −05:00 is 23:00 UTC, which is why the UTC formatters below show 11 PM
        // and hour 23.
        assertEquals(1710111600000L, date.getTime());
        assertEquals("GMT-05:00", TimeLayoutItem.parseTimeZoneName("2024-03-10T18:00:00-05:00"));
        // A Z offset yields null rather than a GMT name.
        assertNull(TimeLayoutItem.parseTimeZoneName("2024-03-10T18:00:00Z"));
        TimeZone utc = TimeLayoutItem.TIME_ZONE_UTC;
        assertEquals("Mar 10", TimeLayoutItem.dateToDayShortString(date, utc));
        assertEquals("Sun 3/10\n11 PM", TimeLayoutItem.dateToDayTimeString(date, utc));
        assertEquals(23, TimeLayoutItem.dateToHour(date, utc));

        TimeLayoutItem item = new TimeLayoutItem();
        item.setDate("2024-03-10T18:00:00-05:00");
        // No fail() follows, so this passes whether or not setDate throws; what is checked is that
        // the earlier date and zone survive.
        try {
            item.setDate("not a date");
        } catch (ParseException expected) {
            // keeps the earlier date and zone
        }
        assertEquals(date, item.getDate());
        assertEquals("GMT-05:00", item.getTimeZone());
    }

    @Test
    public void logsErrorsWithTheirCause() {
        // Clears entries left by earlier tests, so the counts below see only these calls.
        ShadowLog.clear();
        Logger.errorFormatted("T", "count %d", 3);
        Logger.errorFormatted("T", "failed", new IllegalStateException("boom"));
        Logger.errorWithThrowable("T", new IllegalStateException());
        Logger.debug("T", null);
        // Four calls but three entries: the debug call with a null message adds none.
        assertEquals(3, ShadowLog.getLogsForTag("T").size());
        assertEquals("count 3", ShadowLog.getLogsForTag("T").get(0).msg);
        // The message and the cause's message are joined with ": ".
        assertEquals("failed: boom", ShadowLog.getLogsForTag("T").get(1).msg);
        assertTrue(ShadowLog.getLogsForTag("T").get(2).throwable instanceof IllegalStateException);
    }
}
