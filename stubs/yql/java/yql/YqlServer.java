/*
 * Stand-in for the weather web service (YQL), which no longer exists: a small HTTPS server on this
 * machine, JDK only, that answers the three queries the app builds from its data file
 * (yql/places.txt beside it on the class path). Temperatures are in °F and the first forecast day
 * is today on this machine. The system properties "yql.keystore" and "yql.keystore.password" name
 * its certificate for localhost.
 */
package yql;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class YqlServer {
    private static final Pattern PLACES = Pattern.compile("select \\* from geo\\.places where text=\"(.*)\"");
    private static final Pattern FORECAST = Pattern.compile("select \\* from weather\\.forecast where woeid=(\\S+)");
    private static final Pattern NEAREST = Pattern.compile(
            "select \\* from weather\\.forecast where woeid in \\(SELECT woeid FROM geo\\.places WHERE text=\"\\(([^,]+),([^)]+)\\)\"\\)");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    private final List<String[]> places = new ArrayList<>();
    private final HttpsServer server;

    /** Starts the server on a free port of the loopback address. */
    public YqlServer() throws Exception {
        try (InputStream in = YqlServer.class.getResourceAsStream("/yql/places.txt")) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    places.add(line.split("\\|"));
                }
            }
        }
        char[] password = System.getProperty("yql.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("yql.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/v1/public/yql", this::handle);
        server.start();
    }

    /** The base URL that the app's "weather.service.url" setting takes. */
    public String url() {
        return "https://localhost:" + server.getAddress().getPort() + "/v1/public/yql";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        String body;
        int status = 200;
        try {
            body = answer(queryOf(exchange.getRequestURI().getRawQuery()));
        } catch (IllegalArgumentException e) {
            status = 400;
            body = "{\"error\":{\"description\":" + quote(e.getMessage()) + "}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String queryOf(String rawQuery) {
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.startsWith("q=")) {
                    return URLDecoder.decode(pair.substring(2), StandardCharsets.UTF_8);
                }
            }
        }
        throw new IllegalArgumentException("no query");
    }

    private String answer(String query) {
        Matcher m = PLACES.matcher(query);
        if (m.matches()) {
            List<String> found = new ArrayList<>();
            for (String[] p : places) {
                if (p[1].equalsIgnoreCase(m.group(1).trim())) {
                    found.add("{\"name\":" + quote(p[1]) + ",\"woeid\":" + quote(p[0])
                            + ",\"country\":{\"content\":" + quote(p[2]) + "}}");
                }
            }
            String place = found.size() == 1 ? found.get(0) : "[" + String.join(",", found) + "]";
            return result(found.size(), found.isEmpty() ? null : "{\"place\":" + place + "}");
        }
        m = FORECAST.matcher(query);
        if (m.matches()) {
            for (String[] p : places) {
                if (p[0].equals(m.group(1))) {
                    return result(1, "{\"channel\":" + channel(p) + "}");
                }
            }
            return result(0, null);
        }
        m = NEAREST.matcher(query);
        if (m.matches()) {
            double lat;
            double lon;
            try {
                lat = Double.parseDouble(m.group(1));
                lon = Double.parseDouble(m.group(2));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("bad coordinates");
            }
            String[] nearest = null;
            double best = Double.MAX_VALUE;
            for (String[] p : places) {
                double d = distance(lat, lon, Double.parseDouble(p[3]), Double.parseDouble(p[4]));
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            return result(1, "{\"channel\":" + channel(nearest) + "}");
        }
        // Only the three query shapes matched above get an answer, and anything else gets a 400
        // error, whereas the real YQL service ran arbitrary YQL statements.
        throw new IllegalArgumentException("unknown query");
    }

    /** Central angle between two points, by the haversine formula. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * Math.asin(Math.sqrt(a));
    }

    private static String channel(String[] p) {
        StringBuilder forecast = new StringBuilder();
        LocalDate day = LocalDate.now();
        for (int i = 0; i < 5; i++, day = day.plusDays(1)) {
            String[] f = p[8 + i].split("/");
            forecast.append(i == 0 ? "" : ",")
                    .append("{\"code\":").append(quote(f[0]))
                    .append(",\"date\":").append(quote(DATE.format(day)))
                    .append(",\"day\":").append(quote(day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)))
                    .append(",\"high\":").append(quote(f[1]))
                    .append(",\"low\":").append(quote(f[2]))
                    .append(",\"text\":").append(quote(f[3])).append("}");
        }
        // Each channel has only the city and country, the current condition and five forecast
        // days, while the real weather.forecast channel also had units, wind, atmosphere,
        // astronomy and other fields.
        return "{\"location\":{\"city\":" + quote(p[1]) + ",\"country\":" + quote(p[2]) + "},"
                + "\"item\":{\"condition\":{\"code\":" + quote(p[5]) + ",\"temp\":" + quote(p[6])
                + ",\"text\":" + quote(p[7]) + "},\"forecast\":[" + forecast + "]}}";
    }

    private static String result(int count, String results) {
        // The envelope holds only "count" and "results"; the real YQL response's "query" object
        // also carried fields such as "created" and "lang".
        return "{\"query\":{\"count\":" + count + ",\"results\":" + results + "}}";
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
