/*
 * Provides static helpers that format Date values in a given zone and that parse ISO-style
 * timestamps, including an optional numeric offset. The same class holds one time-layout entry: a
 * parsed date, a period name, the zone ID taken from the timestamp, and a flag that marks the date
 * as the start or end of a valid period. setDate(String) fills the date and zone ID together.
 * HourlyForecastItem uses the parsing helpers directly.
 */
package renrovia.noaaweather.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeLayoutItem {
    /**
     * Values for validTime. A new entry counts as a start time until setValidTime changes it.
     */
    public static final int END_VALID_TIME = 1;

    public static final int START_VALID_TIME = 0;

    public static final TimeZone TIME_ZONE_UTC = TimeZone.getTimeZone("UTC");

    Date date = null;

    String periodName = null;

    /**
     * A zone ID such as "GMT-05:00", or null when the timestamp had no numeric offset.
     */
    String timeZone = null;

    int validTime = START_VALID_TIME;

    /**
     * Uses the device's default zone and locale, because no zone is set on the format.
     */
    public static String dateToDateString(Date date) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT);

        return format.format(date);
    }

    /**
     * The date is in full form (weekday, month, day, year) and the time is in short form, both
     * shown in the given zone.
     */
    public static String dateToDateTimeShortString(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    /**
     * Locale.US is fixed, so month abbreviations are in English whatever the device language.
     */
    public static String dateToDayShortString(Date date, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat("MMM d", Locale.US);

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    /**
     * Produces two lines: the weekday and month/day, then the 12-hour hour with an AM/PM marker.
     * It uses the same pattern as dateToTwoLineDateString.
     */
    public static String dateToDayTimeString(Date date, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat("EEE M/d\nh a", Locale.US);

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    /**
     * Returns 0 to 23 for the hour in the given zone, so the same instant can give different hours
     * for different zones.
     */
    public static int dateToHour(Date date, TimeZone timeZone) {
        Calendar cal = Calendar.getInstance(timeZone);

        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    @SuppressLint("NewApi")
    public static String dateToRelativeString(Context context, Date date) {
        // Times within a day of now are shown relative to now, to the nearest minute; older times
        // also show the date and time. Flags 0 keeps the default formatting.
        return DateUtils.getRelativeDateTimeString(context, date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0).toString();
    }

    public static String dateToString(Date date) {
        DateFormat format = DateFormat.getDateTimeInstance();

        return format.format(date);
    }

    public static String dateToTimeShortString(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT);

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    public static String dateToTimeString(Date date, TimeZone timeZone) {
        DateFormat format = DateFormat.getTimeInstance();

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    public static String dateToTwoLineDateString(Date date, TimeZone timeZone) {
        DateFormat format = new SimpleDateFormat("EEE M/d\nh a", Locale.US);

        format.setTimeZone(timeZone);

        return format.format(date);
    }

    /**
     * Only a colon offset at the very end matches: "-05:00" gives "GMT-05:00". A trailing "Z", a
     * "-0500" without a colon, or no offset gives null.
     */
    public static String parseTimeZoneName(String time) {
        Pattern pattern = Pattern.compile("([-+]\\d\\d:\\d\\d)$");
        Matcher matcher = pattern.matcher(time);

        return (matcher.find()) ? String.format(Locale.US, "GMT%s", matcher.group(1)) : null;
    }

    public static Date stringToDate(String time) throws java.text.ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        // normalize "-08:00" to "-0800", and a UTC "Z" to "+0000", for SimpleDateFormat
        time = time.replaceAll("([-+])(\\d\\d):(\\d\\d)$", "$1$2$3").replaceAll("Z$", "+0000");

        Date date;

        try {
            // The Z pattern letter reads the RFC 822 form "-0800", which is why the offset is
            // normalised above first.
            date = format.parse(time);
        } catch(java.text.ParseException e) {
            // Fall back to parsing without a timezone offset
            format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            // The result is read in the device's default zone. If this parse also fails, its
            // ParseException goes to the caller.
            date = format.parse(time);
        }

        return date;
    }

    public Date getDate() {
        return date;
    }

    public String getDateString() {
        return dateToString(date);
    }

    public String getPeriodName() {
        return periodName;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public int getValidTime() {
        return validTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDate(String date) throws java.text.ParseException {
        // The date is parsed first, so if parsing throws, neither the date nor the zone ID
        // changes.
        this.date = stringToDate(date);
        this.timeZone = parseTimeZoneName(date);
    }

    public void setPeriodName(String periodName) {
        this.periodName = periodName;
    }

    /**
     * Expected to be START_VALID_TIME or END_VALID_TIME, although any int is stored.
     */
    public void setValidTime(int validTime) {
        this.validTime = validTime;
    }
}
