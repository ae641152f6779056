package com.velnenor.stub.accuweather;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small working replacement for the AccuWeather API, which can't be had here. It listens on
 * 127.0.0.1 with plain HTTP and serves, from the locations and daily forecasts the test gives,
 * what the app asks for in AccuWeather's JSON: location search by name
 * ({@code /locations/v1/search?q=}), location by key ({@code /locations/v1/<key>}) and the 5-day
 * forecast ({@code /forecasts/v1/daily/5day/<key>?metric=}), in Celsius or Fahrenheit.
 */
public class AccuWeatherStandIn {

    private static final String PATH_SEARCH = "/locations/v1/search";
    private static final String PATH_LOCATION = "/locations/v1/";
    private static final String PATH_FORECAST = "/forecasts/v1/daily/5day/";

    private final HttpServer mServer;
    private final Gson mGson = new Gson();
    private final Map<String, Map<String, Object>> mLocations = new LinkedHashMap<>();
    private final Map<String, List<Object[]>> mDays = new HashMap<>();

    /**
     * Starts the replacement on a free port of 127.0.0.1.
     */
    public AccuWeatherStandIn() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /**
     * @return the host name for the config's ACCUWEATHER_HOST_NAME (with ACCUWEATHER_PROTOCOL http)
     */
    public String getHostName() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /**
     * Adds a city.
     */
    public synchronized void addCity(String key, String name, String area, String country,
            double latitude, double longitude, String timeZone) {
        Map<String, Object> location = new LinkedHashMap<>();
        location.put("Key", key);
        location.put("Type", "City");
        location.put("Rank", 10);
        location.put("LocalizedName", name);
        location.put("Country", named(country));
        location.put("AdministrativeArea", named(area));
        Map<String, Object> position = new LinkedHashMap<>();
        position.put("Latitude", latitude);
        position.put("Longitude", longitude);
        location.put("GeoPosition", position);
        Map<String, Object> zone = new LinkedHashMap<>();
        zone.put("Name", timeZone);
        location.put("TimeZone", zone);
        mLocations.put(key, location);
    }

    /**
     * Adds a day to a city's forecast; temperatures in Celsius, the date as ISO 8601.
     */
    public synchronized void addDay(String key, String date, int icon, String phrase,
            float minimum, float maximum) {
        mDays.computeIfAbsent(key, k -> new ArrayList<>()).add(
                new Object[] {date, icon, phrase, minimum, maximum});
    }

    /**
     * Stops the replacement.
     */
    public void stop() {
        mServer.stop(0);
    }

    private static Map<String, Object> named(String name) {
        Map<String, Object> named = new LinkedHashMap<>();
        named.put("ID", name);
        named.put("LocalizedName", name);
        return named;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private synchronized Object answer(String path, Map<String, String> params) {
        if (path.equals(PATH_SEARCH)) {
            String wanted = params.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            List<Object> found = new ArrayList<>();
            for (Map<String, Object> location : mLocations.values()) {
                if (String.valueOf(location.get("LocalizedName")).toLowerCase(Locale.ROOT).contains(wanted)) {
                    found.add(location);
                }
            }
            return found;
        }
        if (path.startsWith(PATH_FORECAST)) {
            List<Object[]> days = mDays.get(path.substring(PATH_FORECAST.length()));
            if (days == null) {
                return null;
            }
            boolean metric = !"false".equals(params.get("metric"));
            List<Object> forecasts = new ArrayList<>();
            for (Object[] day : days) {
                Map<String, Object> forecast = new LinkedHashMap<>();
                forecast.put("Date", day[0]);
                Map<String, Object> temperature = new LinkedHashMap<>();
                temperature.put("Minimum", temperature((Float) day[3], metric));
                temperature.put("Maximum", temperature((Float) day[4], metric));
                forecast.put("Temperature", temperature);
                Map<String, Object> sky = new LinkedHashMap<>();
                sky.put("Icon", day[1]);
                sky.put("IconPhrase", day[2]);
                forecast.put("Day", sky);
                forecast.put("Night", sky);
                forecasts.add(forecast);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("DailyForecasts", forecasts);
            return body;
        }
        if (path.startsWith(PATH_LOCATION)) {
            return mLocations.get(path.substring(PATH_LOCATION.length()));
        }
        return null;
    }

    private static Map<String, Object> temperature(float celsius, boolean metric) {
        Map<String, Object> value = new LinkedHashMap<>();
        value.put("Value", metric ? celsius : celsius * 9f / 5f + 32f);
        value.put("Unit", metric ? "C" : "F");
        value.put("UnitType", metric ? 17 : 18);
        return value;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Object body = answer(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
        byte[] out = (body == null ? "" : mGson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
