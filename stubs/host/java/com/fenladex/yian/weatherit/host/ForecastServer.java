// Stand-in for the forecast web API (not reachable here), written from the app's calls: a loopback
// HTTP server that answers GET /forecast/{key}/{lat},{lng}?units=us|si|ca|uk2&lang=.. with JSON
// computed from the place, the units and the current clock by a simple deterministic climate model
// (times in Unix seconds; °F and mph for us, °C and m/s for si, °C and km/h for ca, °C and mph for uk2).
// Alerts (the "alerts" key is absent when no rule fires), whatever the date:
//  - "Wind Advisory" when the wind in the next 24 hours exceeds 15 m/s: always for |longitude| >= 165
//    (e.g. Auckland 174.8, Suva 178.4), never for |longitude| <= 150;
//  - else "Frost Warning" when the temperature in the next 24 hours drops below -5 °C: always for
//    |latitude| >= 75 (e.g. Longyearbyen 78.2, McMurdo -77.8), never for |latitude| <= 60.
// So |latitude| <= 60 with |longitude| <= 150 (e.g. London, Athens, Cairo) never gives an alert.
package com.fenladex.yian.weatherit.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForecastServer {

    private static final Pattern PATH = Pattern.compile("/forecast/([^/]+)/([^/,]+),([^/,]+)");
    private static final Pattern UNITS = Pattern.compile("(?:^|&)units=([^&]*)");
    private static final long HOUR = 3600_000L;

    private HttpServer server;
    private String endpoint;
    private volatile String lastQuery;

    /** Starts on a free loopback port and returns the endpoint, "http://127.0.0.1:" + port. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        return endpoint;
    }

    public String getEndpoint() {
        return endpoint;
    }

    /** The query of the last forecast request, e.g. "units=si&lang=en". */
    public String getLastQuery() {
        return lastQuery;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 404;
        String body = "{\"code\":404,\"error\":\"Not found\"}";
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        // The key segment is never checked here, so any key gets a forecast; the real service
        // answers 403 Forbidden for a key it does not know.
        if ("GET".equals(exchange.getRequestMethod()) && m.matches()) {
            lastQuery = exchange.getRequestURI().getRawQuery();
            try {
                double lat = Double.parseDouble(m.group(2));
                double lng = Double.parseDouble(m.group(3));
                if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new NumberFormatException();
                Matcher u = UNITS.matcher(String.valueOf(exchange.getRequestURI().getRawQuery()));
                // Only units is read from the query and lang is ignored, so every summary is
                // English here, unlike the real service, which writes its summaries in the
                // requested language.
                String units = u.find() ? u.group(1) : "us";
                body = new Gson().toJson(forecast(lat, lng, units, System.currentTimeMillis()));
                status = 200;
            } catch (NumberFormatException e) {
                status = 400;
                body = "{\"code\":400,\"error\":\"The given location is invalid.\"}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> forecast(double lat, double lng, String units, long now) {
        // Any other value, units=auto among them, falls back to us in this stub; the real service
        // turns auto into the units used at the requested location.
        if (!"si".equals(units) && !"ca".equals(units) && !"uk2".equals(units)) units = "us";
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("latitude", lat);
        json.put("longitude", lng);
        // This stub reports the host's own zone whatever the coordinates and takes its hour and
        // day boundaries from that zone too. The real service gives the zone of the requested
        // place and starts each daily point at local midnight there.
        json.put("timezone", TimeZone.getDefault().getID());
        json.put("currently", point(lat, lng, now, units, isDay(lat, now)));
        long hourStart = startOf(now, ChronoUnit.HOURS, 0);
        List<Map<String, Object>> hours = new ArrayList<>();
        double maxWind = 0, minTemp = Double.MAX_VALUE;
        for (int i = 0; i < 48; i++) {
            long t = hourStart + i * HOUR;
            hours.add(point(lat, lng, t, units, isDay(lat, t)));
            if (i <= 24) {
                maxWind = Math.max(maxWind, windMs(lat, lng, t));
                minTemp = Math.min(minTemp, tempC(lat, lng, t));
            }
        }
        json.put("hourly", block(hours, "for the next 48 hours."));
        List<Map<String, Object>> days = new ArrayList<>();
        double weekMax = -Double.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            long midnight = startOf(now, ChronoUnit.DAYS, i);
            long[] sun = sun(lat, midnight);
            double max = -Double.MAX_VALUE, min = Double.MAX_VALUE;
            for (int h = 0; h < 24; h++) {
                max = Math.max(max, tempC(lat, lng, midnight + h * HOUR));
                min = Math.min(min, tempC(lat, lng, midnight + h * HOUR));
            }
            Map<String, Object> day = point(lat, lng, midnight + 12 * HOUR, units, true);
            day.put("time", midnight / 1000);
            day.remove("temperature");
            day.put("summary", phrase((String) day.get("icon"), (Double) day.get("precipProbability"))
                    + ", high of " + Math.round(temp(max, units)) + unit(units) + ".");
            day.put("temperatureMax", round(temp(max, units)));
            day.put("temperatureMin", round(temp(min, units)));
            day.put("sunriseTime", sun[0] / 1000);
            day.put("sunsetTime", sun[1] / 1000);
            days.add(day);
            weekMax = Math.max(weekMax, max);
        }
        json.put("daily", block(days, "this week, highs up to " + Math.round(temp(weekMax, units)) + unit(units) + "."));
        Map<String, Object> alert = new LinkedHashMap<>();
        if (maxWind > 15) {
            alert.put("title", "Wind Advisory");
            alert.put("description", "Winds up to " + Math.round(wind(maxWind, units)) + windUnit(units)
                    + " expected in the next 24 hours. Secure loose objects and take care outdoors.");
        } else if (minTemp < -5) {
            alert.put("title", "Frost Warning");
            alert.put("description", "Temperatures down to " + Math.round(temp(minTemp, units)) + unit(units)
                    + " expected in the next 24 hours. Protect pipes, plants and pets from the cold.");
        }
        if (!alert.isEmpty()) {
            alert.put("time", hourStart / 1000);
            alert.put("expires", hourStart / 1000 + 6 * 3600);
            alert.put("uri", endpoint + "/alerts/" + lat + "," + lng);
            json.put("alerts", Collections.singletonList(alert));
        }
        return json;
    }

    private static Map<String, Object> point(double lat, double lng, long t, String units, boolean day) {
        double c = tempC(lat, lng, t), w = windMs(lat, lng, t), h = t / (double) HOUR;
        double rain = clamp(0.45 + 0.45 * Math.sin(lat * 0.3 + lng * 0.2 + h / 9) * Math.cos(h / 31 + lng * 0.05)
                + 0.1 * Math.sin(h / 5 + lat));
        double cloud = clamp(0.15 + 0.8 * rain + 0.15 * Math.sin(h / 6 + lng * 0.3));
        double humidity = clamp(0.4 + 0.45 * rain + 0.1 * Math.cos(h / 8 + lat * 0.2));
        String icon = rain > 0.6 ? (c < 0 ? "snow" : "rain") : w > 12 ? "wind" : cloud > 0.75 ? "cloudy"
                : cloud > 0.35 ? (day ? "partly-cloudy-day" : "partly-cloudy-night") : day ? "clear-day" : "clear-night";
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("time", t / 1000);
        p.put("icon", icon);
        p.put("summary", phrase(icon, rain) + ", " + Math.round(temp(c, units)) + unit(units));
        p.put("temperature", round(temp(c, units)));
        p.put("apparentTemperature", round(temp(c - 0.3 * w + 3 * (humidity - 0.5), units)));
        p.put("precipProbability", round(rain));
        p.put("cloudCover", round(cloud));
        p.put("humidity", round(humidity));
        p.put("windSpeed", round(wind(w, units)));
        return p;
    }

    private static Map<String, Object> block(List<Map<String, Object>> data, String tail) {
        Map<String, Integer> counts = new HashMap<>();
        String icon = null;
        for (Map<String, Object> p : data) {
            String i = (String) p.get("icon");
            counts.merge(i, 1, Integer::sum);
            if (icon == null || counts.get(i) > counts.get(icon)) icon = i;
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("summary", phrase(icon, 1) + " " + tail);
        b.put("icon", icon);
        b.put("data", data);
        return b;
    }

    /** °C: colder towards the poles (more so beyond 60°), a season by hemisphere, a daily cycle
     *  (warmest at 15:00 local time, +-4) and a drift from day to day (+-2). */
    private static double tempC(double lat, double lng, long t) {
        double days = t / (24.0 * HOUR), l = Math.abs(lat);
        double season = 8 * lat / 90 * Math.sin(2 * Math.PI * (days - 109) / 365.2425);
        double daily = 4 * Math.cos(2 * Math.PI * (localHour(t) - 15) / 24);
        double drift = 2 * Math.sin(days * 1.3 + lng * 0.1 + lat * 0.05);
        return 28 - 0.0055 * l * l - 0.8 * Math.max(0, l - 60) + season + daily + drift;
    }

    /** m/s: 1..7 everywhere, plus 15 in a storm belt reached from |longitude| 150 to 165. */
    private static double windMs(double lat, double lng, long t) {
        double h = t / (double) HOUR, x = clamp((Math.abs(lng) - 150) / 15);
        return 4 + 2 * Math.sin(lat * 0.1 + h / 7) + Math.sin(lng * 0.07 + h / 11) + 15 * x * x * (3 - 2 * x);
    }

    /** Sunrise and sunset (ms) around local noon, from the day length at that latitude and date. */
    private static long[] sun(double lat, long midnight) {
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (midnight / (24.0 * HOUR) - 80) / 365.2425);
        double cosW = Math.max(-1, Math.min(1, -Math.tan(Math.toRadians(lat)) * Math.tan(decl)));
        double hours = Math.max(2, Math.min(20, 2 * Math.toDegrees(Math.acos(cosW)) / 15));
        long noon = midnight + 12 * HOUR, half = (long) (hours / 2 * HOUR);
        return new long[]{noon - half, noon + half};
    }

    private static boolean isDay(double lat, long t) {
        long[] sun = sun(lat, startOf(t, ChronoUnit.DAYS, 0));
        return t >= sun[0] && t < sun[1];
    }

    /** The start of the hour or (DAYS) of the day holding t in the default zone, plus some days. */
    private static long startOf(long t, ChronoUnit unit, int plusDays) {
        return Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()).truncatedTo(unit).plusDays(plusDays)
                .toInstant().toEpochMilli();
    }

    private static double localHour(long t) {
        return ((t + TimeZone.getDefault().getOffset(t)) / (double) HOUR) % 24;
    }

    private static String phrase(String icon, double rain) {
        switch (icon) {
            case "snow": return "Snow";
            case "rain": return rain < 0.8 ? "Light rain" : "Rain";
            case "wind": return "Windy";
            case "cloudy": return "Overcast";
            case "partly-cloudy-day": case "partly-cloudy-night": return "Partly cloudy";
            default: return "Clear";
        }
    }

    private static double temp(double c, String units) {
        return "us".equals(units) ? c * 9 / 5 + 32 : c;
    }

    private static String unit(String units) {
        return "us".equals(units) ? "°F" : "°C";
    }

    private static double wind(double ms, String units) {
        return "si".equals(units) ? ms : "ca".equals(units) ? ms * 3.6 : ms * 2.23694;
    }

    private static String windUnit(String units) {
        return "si".equals(units) ? " m/s" : "ca".equals(units) ? " km/h" : " mph";
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
