/*
 * Downloads an hourly forecast XML document for one latitude and longitude from the National
 * Weather Service forecast site, turns it into at most 72 HourlyForecastItem objects, stamps them
 * with the coordinates and hands them to the cache. Control runs parse → readDwml → readData:
 * readData first creates one item per start time from time-layout, then readParameters copies each
 * value list onto those items by position. The readers are written so that each is entered on its
 * element's start tag and returns with the parser on that element's end tag, which lets every
 * enclosing loop advance with next(). The times and each list of values are capped at the same
 * count, so their positions line up. Any download or parse failure ends with null and nothing
 * cached.
 */
package app.forecast;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import renrovia.noaaweather.data.CacheDatabaseHelper;
import renrovia.noaaweather.data.HourlyForecastItem;
import weather.Logger;

public class NoaaDwmlParser{
    /**
     * Null makes every parser.require call below match the element name in any namespace, which
     * pairs with namespace processing being turned off in parse.
     */
    private static final String namespace = null;
    private static final String logTag = "NoaaDwmlParser";
    /**
     * Caps how many start times, values and weather conditions are kept, and sizes the lists;
     * because the times and every value list share this cap, a document with 168 hourly entries
     * yields 72 of each and the per-index copy in readParameters still lines up.
     */
    private static final int HOURLY_FORECAST_ITEM_COUNT = 72;
    /**
     * Both come from the caller and are used only by fetchHourlyForecast: one for the blocking
     * HTTP request, the other to replace the cached rows for the coordinates.
     */
    private final OkHttpClient httpClient;
    private final CacheDatabaseHelper cacheHelper;

    public NoaaDwmlParser(OkHttpClient httpClient, CacheDatabaseHelper cacheHelper){
        this.httpClient = httpClient;
        this.cacheHelper = cacheHelper;
    }

    /**
     * Downloads the place's hourly DWML document and parses it; the items get the place and are
     * cached. Null when the download or the document fails.
     */
    public List<HourlyForecastItem> fetchHourlyForecast(double latitude, double longitude) {
        // Locale.US keeps the decimal separator a period whatever the device locale, and %.5f
        // rounds to five places, so a latitude of 40.7128 is sent as 40.71280.
        String url = String.format(Locale.US,
                "https://forecast.weather.gov/MapClick.php?lat=%.5f&lon=%.5f&FcstType=digitalDWML", latitude, longitude);
        Log.d(logTag, url);
        // execute() blocks the calling thread; try-with-resources closes the Response and its body
        // on every path, including after parse has consumed the stream.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // A non-success status or a missing body ends here with null, and nothing is cached.
            if (!response.isSuccessful() || response.body() == null) {
                Logger.error(logTag, "Unexpected code " + response);
                return null;
            }
            // parse can rethrow an IOException unchecked; the IOException clause below still
            // catches it, because catch clauses match the runtime type.
            List<HourlyForecastItem> items = parse(response.body().byteStream());
            // Null means the document had no data element; then nothing is stamped or cached.
            if (items != null) {
                for (HourlyForecastItem item : items) {
                    item.setLatitude(latitude);
                    item.setLongitude(longitude);
                }
                // Coordinates are set before caching so the stored rows carry the place, and the
                // cache is written only after the whole document has parsed.
                cacheHelper.replaceHourlyItems(latitude, longitude, items);
            }
            return items;
        } catch (IOException | XmlPullParserException | RuntimeException e) {
            Logger.errorWithThrowable(logTag, e);
            return null;
        }
    }

    /**
     * Each time-layout appends one item per start time, and each parameters element then fills
     * fields by index, so a parameters element only takes effect when it follows the time-layout
     * whose count it matches. The location result is dropped; reading it only moves the parser
     * past it.
     */
    private ArrayList readData(XmlPullParser parser) throws IOException, XmlPullParserException{
        ArrayList hourly_forecast_list = new ArrayList(HOURLY_FORECAST_ITEM_COUNT);

        parser.require(XmlPullParser.START_TAG, namespace, "data");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("time-layout")){
                List<String> forecast_times = readTimeLayout(parser);
                for(String time : forecast_times){
                    hourly_forecast_list.add(new HourlyForecastItem(time));
                }
            }
            else if(name.equals("parameters")){
                readParameters(parser, hourly_forecast_list);
            }
            else if(name.equals("location")){
                readLocation(parser);
            }
            else{
                skip(parser);
            }
        }

        return hourly_forecast_list;
    }

    /**
     * Returns null when the root has no data child, which fetchHourlyForecast treats as a failed
     * parse; the head's creation date is read only to move past it and is dropped.
     */
    private ArrayList readDwml(XmlPullParser parser) throws IOException, XmlPullParserException{
        ArrayList forecast_list = null;

        parser.require(XmlPullParser.START_TAG, namespace, "dwml");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("head")){
                readHead(parser);
            } else if(name.equals("data")){
                forecast_list = readData(parser);
            }
        }

        return forecast_list;
    }

    /**
     * Returns the text of head → product → creation-date, or null when that element is absent.
     */
    private String readHead(XmlPullParser parser) throws IOException, XmlPullParserException{
        String forecast_creation_time = null;

        parser.require(XmlPullParser.START_TAG, namespace, "head");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("product")){
                parser.require(XmlPullParser.START_TAG, namespace, "product");
                // This inner loop ends on product's end tag, after which the outer loop resumes
                // with product's next sibling inside head.
                while(parser.next() != XmlPullParser.END_TAG){
                    if(parser.getEventType() != XmlPullParser.START_TAG){
                        continue;
                    }

                    name = parser.getName();
                    if(name.equals("creation-date")){
                        forecast_creation_time = readText(parser);
                    }
                    else{
                        skip(parser);
                    }
                }
            }
            else{
                skip(parser);
            }
        }

        return forecast_creation_time;
    }

    /**
     * Returns the description text, or null when there is none.
     */
    private String readLocation(XmlPullParser parser) throws IOException, XmlPullParserException{
        String location_name = null;

        parser.require(XmlPullParser.START_TAG, namespace, "location");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("description")){
                location_name = readText(parser);
            }
            else{
                skip(parser);
            }
        }

        return location_name;
    }

    /**
     * Each value list is copied onto item_list only when its length equals the item count;
     * otherwise it is dropped with a debug log and that field stays unset on every item. Example:
     * 72 items and 72 humidity values set humidity on all 72, while 71 values set none.
     */
    private void readParameters(XmlPullParser parser, List item_list) throws IOException, XmlPullParserException{
        String name;
        String type;

        parser.require(XmlPullParser.START_TAG, namespace, "parameters");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            name = parser.getName();
            // Read without a namespace; null when the element has no type attribute.
            type = parser.getAttributeValue(null, "type");
            Log.d(logTag, "name: " + name + ", type: "+ type);

            // Only hourly temperature and dew point are kept; a temperature element of any other
            // type is skipped with its children.
            if(name.equals("temperature")){
                if(type.equals("hourly")){
                    List temps = readValues(parser, name);
                    if(temps.size() == item_list.size()){
                        for(int i=0; i < temps.size(); ++i){
                            ((HourlyForecastItem)item_list.get(i)).setTemperature((String)temps.get(i));
                        }
                    }
                    else{
                        Log.d(logTag, "temperature count " + temps.size() + " != times count " + item_list.size());
                    }
                }
                else if(type.equals("dew point")){
                    List dew_points = readValues(parser, name);
                    if(dew_points.size() == item_list.size()){
                        for(int i=0; i < dew_points.size(); ++i){
                            ((HourlyForecastItem)item_list.get(i)).setDewPoint((String)dew_points.get(i));
                        }
                    }
                    else{
                        Log.d(logTag, "dew point count " + dew_points.size() + " != times count " + item_list.size());
                    }
                }
                else{
                    skip(parser);
                }
            }
            else if(name.equals("probability-of-precipitation")){
                List pops = readValues(parser, name);
                if(pops.size() == item_list.size()){
                    for(int i=0; i < pops.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setPop((String)pops.get(i));
                    }
                }
                else{
                    Log.d(logTag, "pop count " + pops.size() + " != times count " + item_list.size());
                }
            }
            else if(name.equals("wind-speed")){
                // Sustained speed and gust both arrive as wind-speed elements and are told apart
                // only by type.
                if(type.equals("sustained")){
                    List wind_speeds = readValues(parser, name);
                    if(wind_speeds.size() == item_list.size()){
                        for(int i=0; i < wind_speeds.size(); ++i){
                            ((HourlyForecastItem)item_list.get(i)).setWindSpeed((String)wind_speeds.get(i));
                        }
                    }
                    else{
                        Log.d(logTag, "windspeed count " + wind_speeds.size() + " != times count " + item_list.size());
                    }
                }
                else if(type.equals("gust")){
                    List gusts = readValues(parser, name);
                    if(gusts.size() == item_list.size()){
                        for(int i=0; i < gusts.size(); ++i){
                            ((HourlyForecastItem)item_list.get(i)).setWindGustSpeed((String)gusts.get(i));
                        }
                    }
                    else{
                        Log.d(logTag, "gust count " + gusts.size() + " != times count " + item_list.size());
                    }
                }
                else{
                    skip(parser);
                }
            }
            else if(name.equals("direction")){
                List wind_directions = readValues(parser, name);
                if(wind_directions.size() == item_list.size()){
                    for(int i=0; i < wind_directions.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setWindDirection((String)wind_directions.get(i));
                    }
                }
                else{
                    Log.d(logTag, "wind direction count " + wind_directions.size() + " != times count " + item_list.size());
                }
            }
            else if(name.equals("cloud-amount")){
                List cloud_covers = readValues(parser, name);
                if(cloud_covers.size() == item_list.size()){
                    for(int i=0; i < cloud_covers.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setCloudCover((String)cloud_covers.get(i));
                    }
                }
                else{
                    Log.d(logTag, "cloud cover count " + cloud_covers.size() + " != times count " + item_list.size());
                }
            }
            else if(name.equals("humidity")){
                List humidities = readValues(parser, name);
                if(humidities.size() == item_list.size()){
                    for(int i=0; i < humidities.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setHumidity((String)humidities.get(i));
                    }
                }
                else{
                    Log.d(logTag, "humidity count " + humidities.size() + " != times count " + item_list.size());
                }
            }
            else if(name.equals("hourly-qpf")){
                List precips = readValues(parser, name);
                if(precips.size() == item_list.size()){
                    for(int i=0; i < precips.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setPrecipitation((String)precips.get(i));
                    }
                }
                else{
                    Log.d(logTag, "precipitation count " + precips.size() + " != times count " + item_list.size());
                }
            }
            else if(name.equals("weather")){
                // Weather needs its own reader because each position is a weather-conditions
                // element described by attributes, not a value with text.
                List conds = readWeather(parser);
                if(conds.size() == item_list.size()){
                    for(int i=0; i < conds.size(); ++i){
                        ((HourlyForecastItem)item_list.get(i)).setCondition((String)conds.get(i));
                    }
                }
                else{
                    Log.d(logTag, "condition count " + conds.size() + " != times count " + item_list.size());
                }
            }
            else{
                // Any other parameter is skipped with all its children, leaving the parser on its
                // end tag for the loop.
                skip(parser);
            }
        }
    }

    // Extracts the text value of the current tag.
    // If the tag is empty, returns an empty string.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException{
        // Must be called on a start tag. After text, nextTag moves to the element's end tag; for
        // an empty element next() already returns that end tag, so in both cases the caller's
        // next() reaches the following sibling.
        String result = "";
        if(parser.next() == XmlPullParser.TEXT){
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    // Parses the contents of a <time-layout> bundle.
    private List readTimeLayout(XmlPullParser parser) throws IOException, XmlPullParserException{
        // Keeps at most 72 start-valid-time texts in document order; end-valid-time and any other
        // child are skipped.
        List result = new ArrayList(HOURLY_FORECAST_ITEM_COUNT);
        int times_added = 0;

        parser.require(XmlPullParser.START_TAG, namespace, "time-layout");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }
            String name = parser.getName();
            if(name.equals("start-valid-time")){
                if(times_added < HOURLY_FORECAST_ITEM_COUNT){
                    result.add(readText(parser));
                    ++times_added;
                }
                else{
                    // Times past the cap are still read so the parser ends on each one's end tag
                    // and the loop stays in step.
                    readText(parser);
                }
            }
            else if(name.equals("end-valid-time")){
                skip(parser);
            }
            else{
                skip(parser);
            }
        }
        return result;
    }

    /**
     * Collects the text of each value child of the element named name, at most 72; an empty value
     * gives "" and so still holds its position. Other children are skipped.
     */
    private List readValues(XmlPullParser parser, String name) throws IOException, XmlPullParserException{
        int value_added = 0;
        List result = new ArrayList(HOURLY_FORECAST_ITEM_COUNT);

        parser.require(XmlPullParser.START_TAG, namespace, name);
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String tag_name = parser.getName();
            if(tag_name.equals("value")){
                if(value_added < HOURLY_FORECAST_ITEM_COUNT){
                    result.add(readText(parser));
                    ++value_added;
                }
                else{
                    // Values past the cap are read and discarded only to keep the parser
                    // positioned.
                    readText(parser);
                }
            } else{
                skip(parser);
            }
        }

        return result;
    } // readValues()

    /**
     * Returns one string per weather-conditions element, capped at 72, so its size can be checked
     * against the item count like the value lists.
     */
    private List readWeather(XmlPullParser parser) throws IOException, XmlPullParserException{
        List conditions = new ArrayList(HOURLY_FORECAST_ITEM_COUNT);
        int conditions_added = 0;

        parser.require(XmlPullParser.START_TAG, namespace, "weather");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            String name = parser.getName();
            if(name.equals("weather-conditions")){
                if(conditions_added < HOURLY_FORECAST_ITEM_COUNT){
                    conditions.add(readWeatherConditions(parser));
                    ++conditions_added;
                }
                else{
                    // Conditions past the cap are walked without building a string so the parser
                    // still reaches their end tags.
                    skipWeatherConditions(parser);
                }
            }
            else{
                skip(parser);
            }
        }

        return conditions;
    }

    // Joins the non-empty condition attributes of each <value> into one string.
    private String readWeatherConditions(XmlPullParser parser) throws IOException, XmlPullParserException{
        StringBuilder result = new StringBuilder();
        String name, attribute_value;
        // Attributes are appended in this fixed order, each followed by a space, and the results
        // of all value children run together: a value with coverage chance, intensity light and
        // weather-type rain gives "chance light rain " with a trailing space. A weather-conditions
        // element with no value children gives "", which still fills one position.
        String[] attributes = new String[]{ "additive", "coverage", "intensity", "weather-type", "qualifier" };

        parser.require(XmlPullParser.START_TAG, namespace, "weather-conditions");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            name = parser.getName();
            if(name.equals( "value")){
                for(String s : attributes){
                    attribute_value = parser.getAttributeValue(null, s);
                    if(attribute_value != null && attribute_value.length() > 0){
                        result.append(attribute_value).append(' ');
                    }
                }
                // readText is used only to move to the value's end tag; its text is discarded.
                readText(parser);
            }
            else{
                skip(parser);
            }
        }

        return result.toString();
    }

    // Skips the current element together with all of its children.
    private void skip(XmlPullParser parser) throws IOException, XmlPullParserException{
        // Throws IllegalStateException when the parser is not on a start tag.
        if(parser.getEventType() != XmlPullParser.START_TAG){
            throw new IllegalStateException();
        }
        // depth counts open elements from the current one: for <a><b/></a> started at a, b's start
        // makes 2, b's end makes 1 and a's end makes 0, so the loop stops on a's own end tag. Text
        // events leave depth unchanged.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG: --depth; break;
                case XmlPullParser.START_TAG: ++depth; break;
            }
        }
    }

    /**
     * Moves over one weather-conditions element the same way readWeatherConditions does but builds
     * no string; used once 72 conditions are kept.
     */
    private void skipWeatherConditions(XmlPullParser parser) throws IOException, XmlPullParserException{
        String name;

        parser.require(XmlPullParser.START_TAG, namespace, "weather-conditions");
        while(parser.next() != XmlPullParser.END_TAG){
            if(parser.getEventType() != XmlPullParser.START_TAG){
                continue;
            }

            name = parser.getName();
            if(name.equals("value")){
                readText(parser);
            } else{
                skip(parser);
            }
        }
    }

    /**
     * Returns what readDwml gives, which is null when the document has no data element; XML errors
     * propagate as XmlPullParserException and I/O errors are rethrown unchecked.
     */
    public ArrayList parse(InputStream xmlStream)
            throws XmlPullParserException{
        try{
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, getName returns each name as written, which is what
            // the readers compare against.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the encoding from the document itself.
            parser.setInput(xmlStream, null);
            // nextTag skips the prolog and whitespace to the root's start tag, which readDwml
            // requires to be dwml.
            parser.nextTag();
            ArrayList result = readDwml(parser);
            // The stream is closed here only when reading succeeds; on an exception it is left
            // open for the caller, which in fetchHourlyForecast closes the whole Response.
            xmlStream.close();
            return result;
        } catch(IOException ex){
            // rethrowUnchecked always throws, so this throw never runs; it only lets the compiler
            // see that the method ends on every path.
            throw rethrowUnchecked(ex);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T{
        // At the call site T is inferred as RuntimeException, so no throws clause is needed, and
        // the cast is erased at runtime, so the original IOException propagates unchanged.
        throw (T) thrown;
    }

}
