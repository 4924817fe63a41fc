// Stand-in for the web services the app talks to, which can't be reached here: NWS (point forecast
// JSON, hourly DWML, active alerts, forecast discussions, icons), the Dark Sky format forecast API,
// the sunrise/sunset API, NOAA's tide stations and predictions, and the WMS map image servers.
// One local HTTP server answers them all; the app's client sends every request here when the
// system property noaaweather.server names it, with the original host in X-Original-Host. Each
// answer is computed from the request (place, time, station, image size).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class WeatherServer {
    private static final long HOUR = 3600_000L;
    private static String baseUrl;

    private WeatherServer() {
    }

    /** Starts the server once per process on a free local port; returns its base URL. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", WeatherServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "weather-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("X-Original-Host");
        if (host == null) host = "";
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json";
        byte[] body;
        try {
            String request = q.getOrDefault("request", "");
            if (request.equalsIgnoreCase("GetMap")) {
                type = "image/png";
                // The bbox is read as minx,miny,maxx,maxy in meters and the image is always PNG,
                // whatever CRS/SRS and format the request names, and a missing width or height
                // falls back to 256; a WMS server follows the requested CRS and format and rejects
                // a GetMap that lacks width or height.
                body = mapImage(num(q, "width", 256), num(q, "height", 256), q.getOrDefault("bbox", "-2e7,-2e7,2e7,2e7"),
                        q.getOrDefault("layers", "") + q.getOrDefault("time", ""));
            } else if (request.equalsIgnoreCase("GetLegendGraphic")) {
                type = "image/png";
                body = legend(num(q, "width", 272), num(q, "height", 21), q.getOrDefault("layer", ""));
            } else if (path.matches(".*\\.(png|gif|jpg)")) {
                type = "image/png";
                // Every icon path, .gif and .jpg included, gets a 55 by 58 PNG sent as image/png,
                // where the real servers send the format the path names.
                body = icon(path);
            } else if (host.equals("forecast.weather.gov") && path.equals("/MapClick.php")) {
                double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
                if (!inUs(lat, lon)) {
                    status = 404;
                    type = "text/html";
                    body = bytes("<html><body>Point forecast unavailable for this location.</body></html>");
                } else if ("digitalDWML".equals(q.get("FcstType"))) {
                    type = "text/xml";
                    body = bytes(new Place(lat, lon).dwml());
                } else {
                    body = bytes(new Place(lat, lon).nwsJson("1".equals(q.get("unit"))));
                }
            } else if (host.equals("forecast.weather.gov") && path.equals("/product.php")) {
                type = "text/html";
                // Only issuedby is read: the product and site parameters are ignored, so any
                // product request is answered with an Area Forecast Discussion.
                body = bytes(discussion(q.getOrDefault("issuedby", "")));
            } else if (host.equals("api.weather.gov") && path.equals("/alerts/active")) {
                String[] point = q.get("point").split(",");
                body = bytes(new Place(Double.parseDouble(point[0]), Double.parseDouble(point[1])).alerts());
            } else if (host.equals("api.darksky.net") && path.startsWith("/forecast/")) {
                String[] point = path.substring(path.lastIndexOf('/') + 1).split(",");
                // Only units=si switches to metric; Dark Sky's ca, uk2 and auto units get US units
                // here, and parameters such as exclude, extend and lang are ignored.
                body = bytes(new Place(Double.parseDouble(point[0]), Double.parseDouble(point[1])).darkSky("si".equals(q.get("units"))));
            } else if (host.equals("api.sunrise-sunset.org")) {
                // A missing date reaches sunTimes as null and comes back as INVALID_DATE, as does
                // the word today, where the sunrise/sunset API defaults to and accepts today;
                // times here are always ISO 8601 in UTC, which that API gives only when asked with
                // formatted=0.
                body = bytes(sunTimes(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lng")), q.get("date")));
            } else if (path.equals("/mdapi/prod/webapi/stations.json")) {
                // The query, such as type, is ignored: every request gets the same 60 stations
                // along the coast line.
                body = bytes(stations());
            } else if (path.startsWith("/mdapi/prod/webapi/stations/")) {
                String id = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
                body = bytes("{\"stations\":[" + station(id) + "]}");
            } else if (path.equals("/api/prod/datagetter")) {
                // Only station, begin_date and range are read; product, datum, units, time_zone,
                // interval and end_date are ignored, so the answer is always high and low
                // predictions in feet with GMT times.
                body = bytes(predictions(q.get("station"), q.get("begin_date"), num(q, "range", 48)));
            } else {
                status = 404;
                body = bytes("{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            status = 400;
            body = bytes("{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static int num(Map<String, String> q, String key, int fallback) {
        return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /** The contiguous US, Alaska and Hawaii as boxes. */
    static boolean inUs(double lat, double lon) {
        // Only these three boxes count as covered, so US territories that NWS also forecasts for,
        // such as Puerto Rico and Guam, get the 404 page here.
        return lat >= 24.4 && lat <= 49.4 && lon >= -125 && lon <= -66.9
                || lat >= 51 && lat <= 71.5 && lon >= -170 && lon <= -129
                || lat >= 18.8 && lat <= 22.3 && lon >= -160.5 && lon <= -154.7;
    }

    /** A stable pseudo-random number in [0, 1) for the given values. */
    static double noise(double... values) {
        long h = 1125899906842597L;
        for (double v : values) h = 31 * h + Double.doubleToLongBits(v);
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }

    /** The weather of one place, varying with its latitude, the season and the hour. */
    static final class Place {
        final double lat, lon;
        final int offsetHours;
        final TimeZone zone;
        final long now = System.currentTimeMillis();

        Place(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
            // The offset comes from longitude alone, in whole hours and with no daylight saving,
            // where the real services use the place's local time zone.
            offsetHours = (int) Math.round(lon / 15.0);
            zone = TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offsetHours));
        }

        String offset() {
            return String.format(Locale.US, "%+03d:00", offsetHours);
        }

        String iso(long time) {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            f.setTimeZone(zone);
            return f.format(new Date(time)) + offset();
        }

        int localHour(long time) {
            Calendar c = Calendar.getInstance(zone);
            c.setTimeInMillis(time);
            return c.get(Calendar.HOUR_OF_DAY);
        }

        /** Fahrenheit at a time: colder toward the poles and in winter, warmest mid-afternoon. */
        double temperature(long time) {
            Calendar c = Calendar.getInstance(zone);
            c.setTimeInMillis(time);
            double season = Math.cos(2 * Math.PI * (c.get(Calendar.DAY_OF_YEAR) - 200) / 365.0) * Math.signum(lat);
            double daily = Math.cos(2 * Math.PI * (c.get(Calendar.HOUR_OF_DAY) - 15) / 24.0);
            return 88 - 0.9 * Math.abs(lat) + 18 * season + 9 * daily + 4 * noise(lat, lon, time / HOUR) - 2;
        }

        int pop(long time) {
            return (int) (noise(lat, lon, time / (6 * HOUR)) * 10) * 10;
        }

        double wind(long time) {
            return 3 + 17 * noise(lon, lat, time / (3 * HOUR));
        }

        int windDirection(long time) {
            return (int) (360 * noise(lat, time / (6 * HOUR), lon)) % 360;
        }

        int humidity(long time) {
            return 30 + (int) (60 * noise(time / (3 * HOUR), lat, lon));
        }

        static String sky(int pop) {
            return pop >= 60 ? "Rain" : pop >= 30 ? "Chance Showers" : pop >= 10 ? "Partly Cloudy" : "Clear";
        }

        static String iconCode(int pop) {
            return pop >= 60 ? "ra" : pop >= 30 ? "shra" : pop >= 10 ? "sct" : "skc";
        }

        List<String> hazards() {
            long day = now / (24 * HOUR);
            int kind = (int) (noise(Math.floor(lat), Math.floor(lon), day) * 4);
            List<String> list = new ArrayList<>();
            if (kind == 0 || kind == 2) list.add("Wind Advisory");
            if (kind == 1) list.add("Hazardous Weather Outlook");
            if (kind == 2) list.add("Winter Storm Watch");
            return list;
        }

        String name() {
            return String.format(Locale.US, "Area %.2f%s %.2f%s", Math.abs(lat), lat >= 0 ? "N" : "S", Math.abs(lon), lon >= 0 ? "E" : "W");
        }

        String office() {
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < 3; i++) s.append((char) ('A' + (int) (26 * noise(Math.floor(lat), Math.floor(lon), i))));
            return s.toString();
        }

        String nwsJson(boolean metric) {
            int hour = localHour(now);
            boolean day = hour >= 6 && hour < 18;
            Calendar c = Calendar.getInstance(zone);
            c.setTimeInMillis(now);
            StringBuilder names = new StringBuilder(), times = new StringBuilder(), temps = new StringBuilder(),
                    pops = new StringBuilder(), weather = new StringBuilder(), icons = new StringBuilder(), texts = new StringBuilder();
            long start = now;
            for (int i = 0; i < 13; i++) {
                String name = i == 0 ? (day ? "Today" : "Tonight")
                        : c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US) + (day ? "" : " Night");
                long peak = start + (day ? 3 : 9) * HOUR;
                double f = temperature(peak);
                int pop = pop(peak);
                String sky = sky(pop);
                String sep = i == 0 ? "" : ",";
                names.append(sep).append(json(name));
                times.append(sep).append(json(iso(start)));
                long temp = Math.round(metric ? (f - 32) * 5 / 9 : f);
                temps.append(sep).append(json(Long.toString(temp)));
                pops.append(sep).append(pop == 0 ? "null" : json(Integer.toString(pop)));
                weather.append(sep).append(json(sky));
                icons.append(sep).append(json("https://forecast.weather.gov/newimages/medium/" + (day ? "" : "n") + iconCode(pop) + (pop > 0 ? pop : "") + ".png"));
                texts.append(sep).append(json(String.format(Locale.US, "%s, with a %s near %d. %s wind around %d %s.%s",
                        sky, day ? "high" : "low", temp, new String[]{"North", "East", "South", "West"}[windDirection(peak) / 90],
                        Math.round(metric ? wind(peak) * 1.609 : wind(peak)), metric ? "km/h" : "mph", pop > 0 ? " Chance of precipitation is " + pop + "%." : "")));
                // the next period starts at 6 am or 6 pm local time
                c.setTimeInMillis(start);
                c.set(Calendar.HOUR_OF_DAY, day ? 18 : 6);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                if (!day) c.add(Calendar.DAY_OF_MONTH, localHour(start) >= 18 ? 1 : 0);
                start = c.getTimeInMillis();
                day = !day;
            }
            StringBuilder hazard = new StringBuilder(), hazardUrl = new StringBuilder();
            for (String h : hazards()) {
                String sep = hazard.length() == 0 ? "" : ",";
                hazard.append(sep).append(json(h));
                hazardUrl.append(sep).append(json(String.format(Locale.US,
                        "http://forecast.weather.gov/showsigwx.php?warnzone=%sZ001&product1=%s&lat=%.4f&lon=%.4f", office(), h.replace(' ', '+'), lat, lon)));
            }
            double obLat = lat + 0.05 * (noise(lat) - 0.5), obLon = lon + 0.05 * (noise(lon) - 0.5);
            // written as the service writes it: a 24-hour time with a lowercase am/pm, at the labelled zone's offset
            SimpleDateFormat obDate = new SimpleDateFormat("dd MMM HH:mm a", Locale.US);
            int obOffset = Math.max(-10, Math.min(-5, offsetHours));
            obDate.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", obOffset)));
            String zoneName = new String[]{"HST", "AKST", "PST", "MST", "CST", "EST"}[obOffset + 10];
            long obTime = now - 20 * 60_000L;
            double obTemp = temperature(obTime);
            int obPop = pop(obTime);
            return "{\"creationDate\":" + json(iso(now))
                    + ",\"location\":{\"areaDescription\":" + json(name()) + ",\"elevation\":" + json(Long.toString(elevation()))
                    + ",\"wfo\":" + json(office()) + ",\"latitude\":\"" + lat + "\",\"longitude\":\"" + lon + "\"}"
                    + ",\"time\":{\"startPeriodName\":[" + names + "],\"startValidTime\":[" + times + "]}"
                    + ",\"data\":{\"temperature\":[" + temps + "],\"pop\":[" + pops + "],\"weather\":[" + weather + "],\"iconLink\":["
                    + icons + "],\"text\":[" + texts + "],\"hazard\":[" + hazard + "],\"hazardUrl\":[" + hazardUrl + "]}"
                    + ",\"currentobservation\":{\"id\":\"K" + office() + "\",\"name\":" + json(office() + " Airport")
                    + ",\"elev\":\"" + elevation() + "\",\"latitude\":\"" + obLat + "\",\"longitude\":\"" + obLon + "\""
                    + ",\"Date\":" + json(obDate.format(new Date(obTime)).replace("AM", "am").replace("PM", "pm") + " " + zoneName)
                    + ",\"Temp\":\"" + Math.round(obTemp) + "\",\"Dewp\":\"" + Math.round(obTemp - 8 - 10 * noise(obLat)) + "\""
                    + ",\"Relh\":\"" + humidity(obTime) + "\",\"Winds\":\"" + Math.round(wind(obTime)) + "\",\"Windd\":\"" + windDirection(obTime) + "\""
                    + ",\"Gust\":\"" + Math.round(wind(obTime) * 1.5) + "\",\"Weather\":" + json(sky(obPop))
                    + ",\"Weatherimage\":" + json(iconCode(obPop) + ".png") + ",\"Visibility\":\"" + (obPop >= 60 ? "3.00" : "10.00") + "\""
                    + ",\"SLP\":\"" + String.format(Locale.US, "%.2f", 29.6 + 0.8 * noise(obTime / HOUR, lat)) + "\"}}";
        }

        long elevation() {
            return Math.round(Math.abs(Math.sin(Math.toRadians(lat * 7)) * Math.cos(Math.toRadians(lon * 5))) * 6000);
        }

        String dwml() {
            int count = 96;
            long first = now / HOUR * HOUR + HOUR;
            StringBuilder times = new StringBuilder(), temp = new StringBuilder(), dew = new StringBuilder(), pop = new StringBuilder(),
                    wind = new StringBuilder(), gust = new StringBuilder(), dir = new StringBuilder(), cloud = new StringBuilder(),
                    hum = new StringBuilder(), qpf = new StringBuilder(), wx = new StringBuilder();
            for (int i = 0; i < count; i++) {
                long t = first + i * HOUR;
                double f = temperature(t);
                int p = pop(t);
                times.append("<start-valid-time>").append(iso(t)).append("</start-valid-time><end-valid-time>").append(iso(t + HOUR)).append("</end-valid-time>");
                temp.append(v(Math.round(f)));
                dew.append(v(Math.round(f - 8 - 10 * noise(t / HOUR, lon))));
                pop.append(v(p));
                wind.append(v(Math.round(wind(t))));
                gust.append(p >= 30 ? v(Math.round(wind(t) * 1.6)) : "<value xsi:nil=\"true\"/>");
                dir.append(v(windDirection(t)));
                cloud.append(v(Math.min(100, p + 20)));
                hum.append(v(humidity(t)));
                qpf.append(v(p >= 60 ? String.format(Locale.US, "%.2f", 0.02 + 0.1 * noise(t, lat)) : "0.00"));
                wx.append(p >= 30 ? "<weather-conditions><value coverage=\"" + (p >= 60 ? "likely" : "chance")
                        + "\" intensity=\"light\" weather-type=\"rain showers\" qualifier=\"none\"/></weather-conditions>" : "<weather-conditions/>");
            }
            String layout = "k-p1h-n" + count + "-1";
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<dwml version=\"1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
                    + "<head><product concise-name=\"tabular-digital\"><title>NOAA's National Weather Service Forecast Data</title>"
                    + "<creation-date refresh-frequency=\"PT1H\">" + iso(now) + "</creation-date></product></head><data>"
                    + "<location><location-key>point1</location-key><description>" + name() + "</description>"
                    + "<point latitude=\"" + lat + "\" longitude=\"" + lon + "\"/></location>"
                    + "<time-layout time-coordinate=\"local\" summarization=\"none\"><layout-key>" + layout + "</layout-key>" + times + "</time-layout>"
                    + "<parameters applicable-location=\"point1\">"
                    + "<temperature type=\"hourly\" units=\"Fahrenheit\" time-layout=\"" + layout + "\">" + temp + "</temperature>"
                    + "<temperature type=\"dew point\" units=\"Fahrenheit\" time-layout=\"" + layout + "\">" + dew + "</temperature>"
                    + "<probability-of-precipitation type=\"floating\" units=\"percent\" time-layout=\"" + layout + "\">" + pop + "</probability-of-precipitation>"
                    + "<wind-speed type=\"sustained\" units=\"miles/hour\" time-layout=\"" + layout + "\">" + wind + "</wind-speed>"
                    + "<wind-speed type=\"gust\" units=\"miles/hour\" time-layout=\"" + layout + "\">" + gust + "</wind-speed>"
                    + "<direction type=\"wind\" units=\"degrees true\" time-layout=\"" + layout + "\">" + dir + "</direction>"
                    + "<cloud-amount type=\"total\" units=\"percent\" time-layout=\"" + layout + "\">" + cloud + "</cloud-amount>"
                    + "<humidity type=\"relative\" units=\"percent\" time-layout=\"" + layout + "\">" + hum + "</humidity>"
                    + "<hourly-qpf type=\"floating\" units=\"inches\" time-layout=\"" + layout + "\">" + qpf + "</hourly-qpf>"
                    + "<weather time-layout=\"" + layout + "\">" + wx + "</weather></parameters></data></dwml>";
        }

        private static String v(Object value) {
            return "<value>" + value + "</value>";
        }

        String alerts() {
            StringBuilder features = new StringBuilder();
            for (String h : hazards()) {
                if (h.equals("Hazardous Weather Outlook")) continue;
                if (features.length() > 0) features.append(',');
                // Each feature carries only event and description, where api.weather.gov alerts
                // also have properties such as headline, severity, onset and expires, and an id
                // and geometry.
                features.append("{\"type\":\"Feature\",\"properties\":{\"event\":").append(json(h)).append(",\"description\":")
                        .append(json(String.format(Locale.US, "* WHAT...%s conditions expected.\n\n* WHERE...%s.\n\n* WHEN...Until %s.",
                                h.replace(" Advisory", "").replace(" Watch", ""), name(), iso(now + 12 * HOUR)))).append("}}");
            }
            return "{\"type\":\"FeatureCollection\",\"features\":[" + features + "]}";
        }

        String darkSky(boolean si) {
            // Dark Sky gives an IANA region zone such as America/Chicago; this id is a
            // fixed-offset Etc/GMT zone, whose sign runs opposite to the offset, so an offset of
            // +2 hours gives Etc/GMT-2.
            String zoneId = "Etc/GMT" + (offsetHours > 0 ? "-" : "+") + Math.abs(offsetHours);
            long hourStart = now / HOUR * HOUR;
            StringBuilder hours = new StringBuilder(), days = new StringBuilder(), alerts = new StringBuilder();
            for (int i = 0; i < 48; i++) {
                if (i > 0) hours.append(',');
                hours.append(dataPoint(hourStart + i * HOUR, si, false));
            }
            Calendar c = Calendar.getInstance(zone);
            c.setTimeInMillis(now);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < 8; i++) {
                if (i > 0) days.append(',');
                days.append(dataPoint(c.getTimeInMillis(), si, true));
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            for (String h : hazards()) {
                if (alerts.length() > 0) alerts.append(',');
                alerts.append("{\"title\":").append(json(h)).append(",\"time\":").append(now / 1000 - 3600).append(",\"expires\":")
                        .append(now / 1000 + 12 * 3600).append(",\"description\":").append(json(h + " for " + name() + "."))
                        .append(",\"uri\":").append(json(String.format(Locale.US, "https://alerts.example.org/%s/%.2f,%.2f", h.replace(' ', '-'), lat, lon))).append('}');
            }
            return "{\"latitude\":" + lat + ",\"longitude\":" + lon + ",\"timezone\":" + json(zoneId) + ",\"offset\":" + offsetHours
                    + ",\"currently\":" + dataPoint(now, si, false) + ",\"hourly\":{\"data\":[" + hours + "]},\"daily\":{\"data\":[" + days
                    + "]},\"alerts\":[" + alerts + "]}";
        }

        private String dataPoint(long time, boolean si, boolean day) {
            int p = pop(time + (day ? 12 * HOUR : 0));
            String icon = p >= 60 ? "rain" : p >= 30 ? "cloudy" : p >= 10 ? "partly-cloudy-day" : "clear-day";
            StringBuilder s = new StringBuilder("{\"time\":").append(time / 1000).append(",\"summary\":").append(json(sky(p)))
                    .append(",\"icon\":").append(json(icon)).append(",\"precipProbability\":").append(p / 100.0)
                    .append(",\"precipIntensity\":").append(p >= 60 ? (si ? 1.2 : 0.05) : 0)
                    .append(",\"humidity\":").append(humidity(time) / 100.0).append(",\"pressure\":").append(1000 + Math.round(30 * noise(time / HOUR, lon)))
                    .append(",\"windSpeed\":").append(speed(wind(time), si)).append(",\"windGust\":").append(speed(wind(time) * 1.5, si))
                    .append(",\"windBearing\":").append(windDirection(time)).append(",\"cloudCover\":").append(Math.min(100, p + 20) / 100.0)
                    .append(",\"visibility\":").append(si ? 16.09 : 10);
            if (day) {
                double[] sun = sunriseSunset(lat, lon, time + 12 * HOUR);
                s.append(",\"temperatureHigh\":").append(degrees(temperature(time + 15 * HOUR), si))
                        .append(",\"temperatureLow\":").append(degrees(temperature(time + 28 * HOUR), si))
                        .append(",\"sunriseTime\":").append((long) sun[0] / 1000).append(",\"sunsetTime\":").append((long) sun[1] / 1000);
            } else {
                s.append(",\"temperature\":").append(degrees(temperature(time), si)).append(",\"apparentTemperature\":").append(degrees(temperature(time) - 2, si))
                        .append(",\"dewPoint\":").append(degrees(temperature(time) - 10, si));
            }
            return s.append('}').toString();
        }

        private static double degrees(double f, boolean si) {
            return Math.round((si ? (f - 32) * 5 / 9 : f) * 100) / 100.0;
        }

        private static double speed(double mph, boolean si) {
            return Math.round((si ? mph / 2.23694 : mph) * 100) / 100.0;
        }
    }

    static String discussion(String office) {
        if (office.isEmpty()) return "<html><body>No product</body></html>";
        Place place = new Place(40, -100);
        String upper = office.toUpperCase(Locale.US);
        return "<html><head><title>Area Forecast Discussion</title></head><body>\n<pre class=\"glossaryProduct\">\n"
                + "000\nFXUS6" + (int) (10 * noise(upper.hashCode())) + " K" + upper + "\nAFD" + upper + "\n\n"
                + "Area Forecast Discussion\nNational Weather Service " + upper + "\n" + new Date(place.now) + "\n\n"
                + ".SHORT TERM...\nA front moves through the area with winds near " + Math.round(place.wind(place.now))
                + " mph.\n\n.LONG TERM...\nTemperatures return to seasonal values.\n\n&&\n\n$$\n</pre>\n</body></html>\n";
    }

    /** Sunrise and sunset in epoch ms for the UTC day holding time, by the NOAA solar equations. */
    static double[] sunriseSunset(double lat, double lon, long time) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(time);
        int n = c.get(Calendar.DAY_OF_YEAR);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        double g = 2 * Math.PI / 365 * (n - 1);
        double eqTime = 229.18 * (0.000075 + 0.001868 * Math.cos(g) - 0.032077 * Math.sin(g) - 0.014615 * Math.cos(2 * g) - 0.040849 * Math.sin(2 * g));
        double decl = 0.006918 - 0.399912 * Math.cos(g) + 0.070257 * Math.sin(g) - 0.006758 * Math.cos(2 * g) + 0.000907 * Math.sin(2 * g)
                - 0.002697 * Math.cos(3 * g) + 0.00148 * Math.sin(3 * g);
        double phi = Math.toRadians(lat);
        double cosHa = Math.cos(Math.toRadians(90.833)) / (Math.cos(phi) * Math.cos(decl)) - Math.tan(phi) * Math.tan(decl);
        double ha = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHa))));
        double midnight = c.getTimeInMillis();
        return new double[]{midnight + (720 - 4 * (lon + ha) - eqTime) * 60_000, midnight + (720 - 4 * (lon - ha) - eqTime) * 60_000};
    }

    static String sunTimes(double lat, double lon, String date) {
        try {
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            double[] sun = sunriseSunset(lat, lon, day.parse(date).getTime());
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            return "{\"results\":{\"sunrise\":\"" + iso.format(new Date((long) sun[0])) + "\",\"sunset\":\""
                    + iso.format(new Date((long) sun[1])) + "\"},\"status\":\"OK\"}";
        } catch (java.text.ParseException | NullPointerException e) {
            return "{\"results\":\"\",\"status\":\"INVALID_DATE\"}";
        }
    }

    /** Points along the US coasts; the stations lie on the lines between them. */
    private static final double[][] COAST = {
            {44.6, -67.2}, {42.35, -71.05}, {40.7, -74.0}, {36.95, -76.3}, {32.78, -79.92}, {25.77, -80.13}, {24.55, -81.8},
            {27.76, -82.63}, {29.3, -89.9}, {29.3, -94.8}, {27.6, -97.2}, {32.7, -117.2}, {33.7, -118.3}, {37.8, -122.47},
            {41.75, -124.2}, {46.2, -123.8}, {47.6, -122.34}};
    private static final int STATIONS = 60;

    /** The station at fraction f of the coast line. */
    static double[] along(double f) {
        double x = f * (COAST.length - 1);
        int i = Math.min(COAST.length - 2, (int) x);
        double t = x - i;
        return new double[]{COAST[i][0] + t * (COAST[i + 1][0] - COAST[i][0]), COAST[i][1] + t * (COAST[i + 1][1] - COAST[i][1])};
    }

    static String station(String id) {
        long number = Long.parseLong(id);
        long index = number - 9410000;
        double f = index >= 0 && index < STATIONS ? index / (STATIONS - 1.0) : noise(number);
        double[] p = along(f);
        return String.format(Locale.US, "{\"id\":\"%s\",\"name\":\"Tide Station %s\",\"lat\":%.4f,\"lng\":%.4f}", id, id.substring(3), p[0], p[1]);
    }

    static String stations() {
        StringBuilder s = new StringBuilder("{\"count\":" + STATIONS + ",\"stations\":[");
        for (int i = 0; i < STATIONS; i++) s.append(i == 0 ? "" : ",").append(station(Long.toString(9410000 + i)));
        return s.append("]}").toString();
    }

    /** Tide height in feet: the semidiurnal tide with a diurnal inequality, phased by station. */
    static double tide(long number, long time) {
        double hours = time / (double) HOUR;
        return 3 + 2.5 * Math.cos(2 * Math.PI * (hours / 12.42 + noise(number)))
                + 0.6 * Math.cos(2 * Math.PI * (hours / 24.84 + noise(number, 1)));
    }

    static String predictions(String station, String begin, int rangeHours) {
        long number = Long.parseLong(station);
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat out = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        out.setTimeZone(TimeZone.getTimeZone("UTC"));
        long start;
        try {
            start = day.parse(begin).getTime();
        } catch (java.text.ParseException e) {
            return "{\"error\":{\"message\":\"Wrong begin date\"}}";
        }
        StringBuilder s = new StringBuilder("{\"predictions\":[");
        long step = 6 * 60_000L;
        for (long t = start + step; t < start + rangeHours * HOUR; t += step) {
            double before = tide(number, t - step), here = tide(number, t), after = tide(number, t + step);
            boolean high = here > before && here >= after, low = here < before && here <= after;
            if (high || low) {
                if (s.charAt(s.length() - 1) != '[') s.append(',');
                s.append(String.format(Locale.US, "{\"t\":\"%s\",\"v\":\"%.3f\",\"type\":\"%s\"}", out.format(new Date(t)), here, high ? "H" : "L"));
            }
        }
        return s.append("]}").toString();
    }

    static byte[] icon(String path) {
        double n = noise(path.hashCode());
        int color = 0xff000000 | ((int) (80 + 150 * n) << 16) | ((int) (80 + 150 * noise(n)) << 8) | (int) (80 + 150 * noise(n, n));
        int[] px = new int[55 * 58];
        for (int y = 0; y < 58; y++) for (int x = 0; x < 55; x++) px[y * 55 + x] = (x - 27) * (x - 27) + (y - 29) * (y - 29) < 500 ? color : 0xffe3f2fd;
        return png(55, 58, px);
    }

    /** The layer at that time over the bbox (minx,miny,maxx,maxy in meters): cells about 300 km across. */
    static byte[] mapImage(int w, int h, String bbox, String key) {
        double n = noise(key.hashCode());
        String[] b = bbox.split(",");
        double minX = Double.parseDouble(b[0]), minY = Double.parseDouble(b[1]), maxX = Double.parseDouble(b[2]), maxY = Double.parseDouble(b[3]);
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double mx = minX + (maxX - minX) * (x + 0.5) / w, my = maxY - (maxY - minY) * (y + 0.5) / h;
                double v = Math.sin(mx / 100_000 + 6 * n) * Math.cos(my / 80_000 - 3 * n);
                px[y * w + x] = v > 0.3 ? (0xa0 << 24) | ((int) (120 * v) << 16) | (int) (80 + 150 * v) << 8 | 0x40 : 0;
            }
        }
        return png(w, h, px);
    }

    /** A colour ramp between two colours of the layer. */
    static byte[] legend(int w, int h, String layer) {
        int from = (int) (0xffffff * noise(layer.hashCode())), to = (int) (0xffffff * noise(layer.hashCode(), 1));
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = 0xff000000;
                for (int shift = 0; shift <= 16; shift += 8) {
                    c |= ((from >> shift & 0xff) + ((to >> shift & 0xff) - (from >> shift & 0xff)) * x / Math.max(1, w - 1)) << shift;
                }
                px[y * w + x] = c;
            }
        }
        return png(w, h, px);
    }

    /** An 8-bit RGBA PNG of the given pixels (ARGB ints). */
    static byte[] png(int w, int h, int[] argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < h; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) {
                        int p = argb[y * w + x];
                        z.write(p >> 16 & 0xff);
                        z.write(p >> 8 & 0xff);
                        z.write(p & 0xff);
                        z.write(p >>> 24);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{(byte) (w >>> 24), (byte) (w >>> 16), (byte) (w >>> 8), (byte) w,
                    (byte) (h >>> 24), (byte) (h >>> 16), (byte) (h >>> 8), (byte) h, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
