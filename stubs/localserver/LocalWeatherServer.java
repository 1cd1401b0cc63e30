/*
 * Local stand-in for the outside servers the app reads (README, "Stand-ins"): Firebase Remote
 * Config, the Foreca, OpenWeatherMap, US National Weather Service and Aeris weather APIs, and a
 * radar tile server. It runs on this machine (127.0.0.1, free ports) and computes every answer from the request: the
 * weather at a place and hour follows from its coordinates and the time (a warmer equator, a
 * daily temperature swing, clouds and precipitation drawn from a seed of place and day), so two
 * places or two days differ and the same request gives the same answer. The remote-config answer
 * points the app's Foreca base URL at this server and hands out the API keys that its endpoints
 * then check. The hosts that the app's code writes out (OpenWeatherMap, NWS, Aeris) reach it as
 * the JVM's HTTPS proxy: it answers CONNECT for those hosts with TLS under its own certificate,
 * made here with keytool and put in the JVM's default trust store. The start command and the
 * tests start it; the remote-config stand-in finds it through the system property
 * "remoteconfig.url".
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class LocalWeatherServer {

    /** The key every endpoint of this server accepts; handed out through remote config. */
    static final String API_KEY = "local-stand-in";
    /** The hosts that the app's code names, and the path each is served under here. */
    private static final Map<String, String> HOSTS = Map.of("api.openweathermap.org", "/owm",
            "pro.openweathermap.org", "/owm-pro", "api.weather.gov", "/nws", "api.aerisapi.com", "/aeris");
    private static final char[] STORE_PASSWORD = API_KEY.toCharArray();
    private static final String[] WIND_NAMES = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
    private static final String[] CLOUD_TEXT = {"Clear", "Mostly Clear", "Partly Cloudy", "Mostly Cloudy", "Cloudy", "Overcast"};

    private static HttpServer server;
    private static String base;

    /** Starts the servers once per process and points remote config and HTTPS at them. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", LocalWeatherServer::handle);
            server.start();
            startProxy();
        }
        System.setProperty("remoteconfig.url", base + "/remoteconfig");
        return base;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().startsWith("/radar/")) {
            radar(exchange);
            return;
        }
        String[] reply = respond(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
        byte[] bytes = reply[2].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply[1]);
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * The radar server: POST authorize/token (form user, password) gives a token; with it as
     * "Authorization: Bearer TOKEN", layers gives the latest frame's time of its one layer, 24
     * (precipitation), and tile/24/Z/X/Y.png a 256-pixel PNG tile whose rain bands are computed from
     * the tile's place and the frame time.
     */
    private static void radar(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/radar/".length());
        byte[] body;
        String type = "application/json";
        int status = 200;
        long frame = System.currentTimeMillis() / 300000L;
        if (path.equals("authorize/token")) {
            Map<String, String> form = query(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            boolean ok = API_KEY.equals(form.get("user")) && API_KEY.equals(form.get("password"));
            status = ok ? 200 : 401;
            body = (ok ? "{\"access_token\":\"" + API_KEY + "\"}" : "{\"error\":\"invalid user\"}").getBytes(StandardCharsets.UTF_8);
        } else if (!("Bearer " + API_KEY).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = "{\"error\":\"invalid token\"}".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("layers")) {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            body = ("{\"layers\":[{\"id\":\"24\",\"name\":\"precipitation\",\"time\":\"" + iso.format(new Date(frame * 300000L)) + "\"}]}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("tile/24/\\d+/\\d+/\\d+\\.png")) {
            String[] zxy = path.substring(8, path.length() - 4).split("/");
            int x0 = Integer.parseInt(zxy[1]) * 256, y0 = Integer.parseInt(zxy[2]) * 256;
            java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            for (int py = 0; py < 256; py++) {
                for (int px = 0; px < 256; px++) {
                    // rain bands that drift with the frame: 0 dry .. 1 heavy
                    double rain = Math.sin((x0 + px + frame * 8) / 90.0) * Math.cos((y0 + py) / 70.0);
                    int a = rain < 0.2 ? 0 : (int) Math.min(220, rain * 255);
                    int g = (int) (200 * (1 - rain));
                    tile.setRGB(px, py, (a << 24) | (40 << 16) | (g << 8) | 255);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(tile, "png", png);
            body = png.toByteArray();
            type = "image/png";
        } else {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The answer to a request as {status, content type, body}. */
    private static String[] respond(String path, String rawQuery) {
        Map<String, String> q = query(rawQuery);
        int status = 200;
        String body;
        String type = "application/json";
        try {
            if (path.equals("/remoteconfig")) {
                body = remoteConfig();
            } else if (path.startsWith("/geocode/")) {
                body = PlaceSearch.answer(path, q);
            } else if (!API_KEY.equals(firstOf(q, "auth", "appid", "APPID", "client_id")) && !path.startsWith("/nws/")) {
                status = 401;
                // Every provider gets the same {"error":"invalid key"} body with status 401 in
                // this stub. The real OpenWeatherMap service answers a bad key with a JSON body of
                // "cod" and "message" instead.
                body = "{\"error\":\"invalid key\"}";
            } else if (path.equals("/foreca/forecast")) {
                body = foreca(num(q, "lat"), num(q, "lon"));
            } else if (path.equals("/owm/data/2.5/onecall")) {
                body = owmOneCall(num(q, "lat"), num(q, "lon"));
            } else if (path.equals("/owm/data/2.5/weather")) {
                // The real OpenWeatherMap current-weather endpoint returns the full current
                // conditions: coordinates, weather, main readings, wind and more. Here the body
                // carries only the timezone offset in seconds, derived from longitude; for
                // example, lon 30 gives 2 hours, so the body is {"timezone":7200}.
                body = "{\"timezone\":" + offsetHours(num(q, "lon")) * 3600 + "}";
            } else if (path.equals("/owm-pro/data/2.5/forecast/daily")) {
                body = owmDailyXml(num(q, "lat"), num(q, "lon"), Integer.parseInt(q.getOrDefault("cnt", "7")));
                type = "application/xml";
            } else if (path.startsWith("/nws/points/")) {
                // The real NWS points endpoint returns forecast URLs under a forecast office and
                // its grid x,y. Here the gridpoints path reuses the requested "lat,lon" text as it
                // stands, and the hourly branch below splits it back into two doubles.
                String point = "https://api.weather.gov/gridpoints/" + path.substring("/nws/points/".length());
                body = "{\"properties\":{\"forecast\":\"" + point + "/forecast\",\"forecastHourly\":\"" + point + "/forecast/hourly\"}}";
            } else if (path.startsWith("/nws/gridpoints/") && path.endsWith("/forecast/hourly")) {
                String[] point = path.substring("/nws/gridpoints/".length(), path.length() - "/forecast/hourly".length()).split(",");
                body = nwsHourly(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            } else if (path.equals("/nws/alerts/active")) {
                String[] point = q.getOrDefault("point", "0,0").split(",");
                body = nwsAlerts(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            } else if (path.startsWith("/aeris/")) {
                body = aeris(path.substring("/aeris/".length()), q);
            } else {
                status = 404;
                body = "{\"error\":\"not found\"}";
            }
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\":\"" + e + "\"}";
        }
        return new String[] {String.valueOf(status), type, body};
    }

    /**
     * Values set as on the remote-config console: the property "remoteconfig.values", "key=value,...";
     * a value may be JSON text (a comma ends a value only where a key= follows).
     */
    private static String consoleValues() {
        StringBuilder entries = new StringBuilder();
        String values = System.getProperty("remoteconfig.values", "");
        for (String pair : values.startsWith("${") ? new String[0] : values.split(",(?=\\s*[\\w.]+=)")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                entries.append(",\"").append(kv[0].trim()).append("\":\"")
                        .append(kv[1].trim().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return entries.toString();
    }

    private static String remoteConfig() {
        return "{\"entries\":{"
                + "\"foreca_base_url\":\"" + base + "/foreca/forecast?\","
                + "\"app_foreca_auth_key\":\"" + API_KEY + "\","
                + "\"app_owm_key\":\"" + API_KEY + "\","
                + "\"aeris_client_id\":\"" + API_KEY + "\","
                + "\"app_location_iq_search_base_url\":\"" + base + "/geocode/search\","
                + "\"app_location_iq_base_url\":\"" + base + "/geocode\","
                + "\"app_location_iq_key\":\"" + API_KEY + "\","
                + "\"app_use_location_iq\":\"3df\","
                + "\"app_new_foreca_radar_base_url\":\"" + base + "/radar/\","
                + "\"app_new_foreca_radar_api_user\":\"" + API_KEY + "\","
                + "\"app_new_foreca_radar_api_pass\":\"" + API_KEY + "\","
                + "\"aeris_client_secret\":\"" + API_KEY + "\"" + consoleValues() + "}}";
    }

    // ---- HTTPS for the hosts the code names: a CONNECT proxy that ends TLS itself ----

    private static KeyStore keys;
    private static SSLContext serverTls;

    /**
     * Makes the stand-in's key pair and a trust store file of its certificate, which the JVM's
     * default TLS reads (javax.net.ssl.trustStore), then listens for CONNECT.
     */
    private static void startProxy() throws IOException {
        try {
            keys = makeKeyStore();
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("local-stand-in", keys.getCertificate("local-stand-in"));
            File trustFile = File.createTempFile("local-stand-in-trust", ".p12");
            trustFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, STORE_PASSWORD);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", API_KEY);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = proxy.accept();
                    Thread connection = new Thread(() -> tunnel(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "local-weather-proxy");
        acceptor.setDaemon(true);
        acceptor.start();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
    }

    /**
     * The server side of TLS, made at the first connection with the security providers then in
     * place (under Robolectric, Conscrypt serves the elliptic curves, which the JDK's own TLS can't
     * use once Conscrypt is installed).
     */
    private static synchronized SSLContext serverTls() throws GeneralSecurityException {
        if (serverTls == null) {
            Provider conscrypt = Security.getProvider("Conscrypt");
            KeyManagerFactory kmf = conscrypt == null ? KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    : KeyManagerFactory.getInstance("PKIX", conscrypt);
            kmf.init(keys, STORE_PASSWORD);
            serverTls = conscrypt == null ? SSLContext.getInstance("TLS") : SSLContext.getInstance("TLS", conscrypt);
            serverTls.init(kmf.getKeyManagers(), null, null);
        }
        return serverTls;
    }

    /** A key pair whose certificate names every host of HOSTS, made by the JDK's keytool. */
    private static KeyStore makeKeyStore() throws IOException, GeneralSecurityException, InterruptedException {
        File dir = Files.createTempDirectory("local-stand-in").toFile();
        File file = new File(dir, "keys.p12");
        String names = "SAN=dns:" + String.join(",dns:", HOSTS.keySet());
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "local-stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=local-stand-in", "-ext", names, "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", API_KEY, "-keypass", API_KEY).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, STORE_PASSWORD);
        }
        file.delete();
        dir.delete();
        return keys;
    }

    /** One proxied connection: CONNECT host:443, then HTTP requests over TLS until it closes. */
    private static void tunnel(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String[] connect = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // the proxy request's headers
            }
            String host = connect.length > 1 ? connect[1].replaceFirst(":\\d+$", "") : "";
            String prefix = HOSTS.get(host);
            OutputStream out = plain.getOutputStream();
            if (prefix == null) {
                out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            SSLSocket tls = (SSLSocket) serverTls().getSocketFactory().createSocket(plain, host, plain.getPort(), true);
            tls.setUseClientMode(false);
            InputStream tlsIn = tls.getInputStream();
            OutputStream tlsOut = tls.getOutputStream();
            for (String request = readLine(tlsIn); request != null && !request.isEmpty(); request = readLine(tlsIn)) {
                while (!readLine(tlsIn).isEmpty()) {
                    // the request's headers; the app sends GETs without a body
                }
                String target = request.split(" ")[1];
                int mark = target.indexOf('?');
                String[] reply = respond(prefix + (mark < 0 ? target : target.substring(0, mark)), mark < 0 ? null : target.substring(mark + 1));
                byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
                tlsOut.write(("HTTP/1.1 " + reply[0] + " " + (reply[0].equals("200") ? "OK" : "Error") + "\r\nContent-Type: " + reply[1]
                        + "\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                tlsOut.write(body);
                tlsOut.flush();
            }
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            // the client went away
        }
    }

    /** A CRLF-ended line, "" for an empty one, null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.US_ASCII);
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    // ---- the weather model ----

    /** The weather at a place in one hour (epoch hours). */
    static final class Hour {
        final double temp, feels, dew, wind, pressure, precip, uv;
        final int cloud, precipLevel, kind, windDeg, humidity, pop, visibility;
        final boolean night;

        Hour(double lat, double lon, long epochHour) {
            int local = localHour(lon, epochHour);
            long day = Math.floorDiv(epochHour + offsetHours(lon), 24);
            long seed = mix(Math.round(lat * 10), Math.round(lon * 10), day, local / 6);
            night = local < 6 || local >= 18;
            temp = round1(27 - 0.45 * Math.abs(lat) + 6 * Math.sin(2 * Math.PI * (local - 9) / 24) - (seed % 5));
            cloud = (int) (seed % 6);
            precipLevel = cloud >= 4 ? (int) ((seed / 7) % 5) : 0;
            kind = temp < 0 ? 2 : (temp < 2 ? 1 : 0);
            wind = round1(5 + (seed / 11) % 30);
            windDeg = (int) ((seed / 13) % 360);
            humidity = 40 + cloud * 8 + precipLevel * 2;
            dew = round1(temp - (100 - humidity) / 5.0);
            feels = round1(temp - wind / 15.0);
            pressure = 1000 + (seed / 17) % 25;
            precip = round1(precipLevel * 1.5);
            pop = precipLevel * 20 + cloud * 3;
            uv = night ? 0 : round1(Math.max(0, 8 - cloud) * Math.sin(Math.PI * (local - 6) / 12));
            visibility = 10000 - precipLevel * 2000;
        }

        /** Foreca's four-letter symbol: day/night, cloud 0-6, precipitation 0-4, rain/sleet/snow. */
        String symbol() {
            return (night ? "n" : "d") + cloud + precipLevel + kind;
        }

        /** OpenWeatherMap condition id. */
        int owmId() {
            if (precipLevel == 4) return 211;
            if (precipLevel > 0) return kind == 2 ? 600 + precipLevel - 1 : (kind == 1 ? 611 : 500 + precipLevel - 1);
            return cloud == 0 ? 800 : 800 + Math.min(cloud, 4);
        }

        String text() {
            if (precipLevel == 4) return "Thunderstorms";
            if (precipLevel > 0) return (precipLevel == 1 ? "Chance " : "") + (kind == 2 ? "Snow" : (kind == 1 ? "Sleet" : "Rain Showers"));
            return night && cloud == 0 ? "Clear" : (cloud == 0 ? "Sunny" : CLOUD_TEXT[cloud]);
        }

        String windName() {
            return WIND_NAMES[(int) Math.round(windDeg / 45.0) % 8];
        }
    }

    // ---- the providers' formats ----

    private static String foreca(double lat, double lon) {
        long now = nowHour();
        Hour cc = new Hour(lat, lon, now);
        StringBuilder sb = new StringBuilder("{\"cc\":{");
        sb.append(kv("station", "Local stand-in")).append(',').append(kv("dt", local(lon, now, "yyyy-MM-dd HH:mm"))).append(',')
                .append(kv("pw", "")).append(',').append(kv("s", cc.symbol())).append(',').append(foreHour(cc))
                .append("},\"location\":{").append(kv("tzdiff", "" + offsetHours(lon))).append("},\"daily\":[");
        long today = now - localHour(lon, now);
        for (int d = 0; d < 10; d++) {
            double max = -99, min = 99;
            for (int h = 0; h < 24; h++) {
                Hour hour = new Hour(lat, lon, today + d * 24 + h);
                max = Math.max(max, hour.temp);
                min = Math.min(min, hour.temp);
            }
            Hour noon = new Hour(lat, lon, today + d * 24 + 12);
            if (d > 0) sb.append(',');
            sb.append('{').append(kv("dt", local(lon, today + d * 24, "yyyy-MM-dd"))).append(',').append(kv("tx", "" + max)).append(',')
                    .append(kv("tn", "" + min)).append(',').append(kv("s", noon.symbol())).append(',').append(kv("pr", "" + noon.precip * 6)).append(',')
                    .append(kv("pp", "" + noon.pop)).append(',').append(kv("ws", "" + noon.wind)).append(',').append(kv("wn", noon.windName())).append(',')
                    .append(kv("wd", "" + noon.windDeg)).append(',').append(kv("rn", "" + (noon.humidity - 10))).append(',').append(kv("rx", "" + noon.humidity)).append(',')
                    .append(kv("pn", "" + (noon.pressure - 2))).append(',').append(kv("px", "" + (noon.pressure + 2))).append(',')
                    .append(kv("pan", "" + inHg(noon.pressure - 2))).append(',').append(kv("pax", "" + inHg(noon.pressure + 2))).append(',')
                    .append(kv("uv", "" + noon.uv)).append(',').append(kv("sr", "06:" + String.format(Locale.US, "%02d", (int) Math.abs(lat) % 60))).append(',')
                    .append(kv("ss", "18:" + String.format(Locale.US, "%02d", (int) Math.abs(lon) % 60))).append(',')
                    .append(kv("mr", d % 7 == 3 ? "" : String.format(Locale.US, "%02d:10", (d * 2 + 8) % 24))).append(',')
                    .append(kv("ms", String.format(Locale.US, "%02d:40", (d * 2 + 20) % 24))).append('}');
        }
        sb.append("],\"hourly\":[");
        for (int h = 0; h < 48; h++) {
            Hour hour = new Hour(lat, lon, now + h);
            if (h > 0) sb.append(',');
            sb.append('{').append(kv("dt", local(lon, now + h, "yyyy-MM-dd HH:00"))).append(',').append(kv("s", hour.symbol())).append(',')
                    .append(foreHour(hour)).append(',').append(kv("pp", "" + hour.pop)).append('}');
        }
        return sb.append("]}").toString();
    }

    private static String foreHour(Hour h) {
        return kv("t", "" + h.temp) + ',' + kv("tf", "" + h.feels) + ',' + kv("pr", "" + h.precip) + ',' + kv("uv", "" + h.uv) + ','
                + kv("ws", "" + h.wind) + ',' + kv("wn", h.windName()) + ',' + kv("wd", "" + h.windDeg) + ',' + kv("rh", "" + h.humidity) + ','
                + kv("p", "" + h.pressure) + ',' + kv("pa", "" + inHg(h.pressure)) + ',' + kv("v", "" + h.visibility) + ',' + kv("dp", "" + h.dew);
    }

    private static String owmOneCall(double lat, double lon) {
        long now = nowHour();
        long today = now - localHour(lon, now);
        StringBuilder sb = new StringBuilder("{\"timezone_offset\":" + offsetHours(lon) * 3600 + ",\"current\":");
        sb.append(owmHour(new Hour(lat, lon, now), now, true, today)).append(",\"daily\":[");
        for (int d = 0; d < 8; d++) {
            if (d > 0) sb.append(',');
            double max = -99, min = 99;
            for (int h = 0; h < 24; h++) {
                double t = new Hour(lat, lon, today + d * 24 + h).temp;
                max = Math.max(max, t);
                min = Math.min(min, t);
            }
            Hour noon = new Hour(lat, lon, today + d * 24 + 12);
            sb.append("{\"dt\":").append((today + d * 24 + 12) * 3600).append(",\"sunrise\":").append((today + d * 24 + 6) * 3600)
                    .append(",\"sunset\":").append((today + d * 24 + 18) * 3600).append(",\"pressure\":").append(noon.pressure)
                    .append(",\"humidity\":").append(noon.humidity).append(",\"dew_point\":").append(noon.dew).append(",\"wind_speed\":").append(noon.wind / 3.6)
                    .append(",\"wind_deg\":").append(noon.windDeg).append(",\"wind_gust\":").append(noon.wind / 2.4).append(",\"uvi\":").append(noon.uv)
                    .append(",\"clouds\":").append(noon.cloud * 20).append(",\"rain\":").append(noon.kind == 0 ? noon.precip * 6 : 0)
                    .append(",\"snow\":").append(noon.kind == 0 ? 0 : noon.precip * 6).append(",\"pop\":").append(noon.pop / 100.0)
                    .append(",\"temp\":{\"min\":").append(min).append(",\"max\":").append(max).append("},\"feels_like\":{\"day\":").append(noon.feels)
                    .append("},\"weather\":[").append(owmWeather(noon)).append("]}");
        }
        sb.append("],\"hourly\":[");
        for (int h = 0; h < 48; h++) {
            if (h > 0) sb.append(',');
            sb.append(owmHour(new Hour(lat, lon, now + h), now + h, false, today));
        }
        return sb.append("]}").toString();
    }

    private static String owmHour(Hour h, long hour, boolean current, long today) {
        String precip = h.precipLevel == 0 ? "" : ",\"" + (h.kind == 0 ? "rain" : "snow") + "\":{\"1h\":" + h.precip + "}";
        return "{\"dt\":" + hour * 3600 + (current ? ",\"sunrise\":" + (today + 6) * 3600 + ",\"sunset\":" + (today + 18) * 3600 : "")
                + ",\"temp\":" + h.temp + ",\"feels_like\":" + h.feels + ",\"pressure\":" + h.pressure + ",\"humidity\":" + h.humidity
                + ",\"dew_point\":" + h.dew + ",\"uvi\":" + h.uv + ",\"clouds\":" + h.cloud * 20 + ",\"visibility\":" + h.visibility
                + ",\"wind_speed\":" + h.wind / 3.6 + ",\"wind_deg\":" + h.windDeg + ",\"wind_gust\":" + h.wind / 2.4
                + (current ? "" : ",\"pop\":" + h.pop / 100.0) + precip + ",\"weather\":[" + owmWeather(h) + "]}";
    }

    private static String owmWeather(Hour h) {
        // Real OpenWeatherMap icon codes are 01 to 04, 09, 10, 11, 13 and 50, each followed by d
        // or n. Here the code is 1 plus the cloud level, so cloud 4 and 5 give "05" and "06",
        // which the real service never sends, and rain or snow never changes the icon.
        return "{\"id\":" + h.owmId() + "," + kv("description", h.text().toLowerCase(Locale.US)) + "," + kv("icon", String.format(Locale.US, "%02d", 1 + h.cloud) + (h.night ? "n" : "d")) + "}";
    }

    private static String owmDailyXml(double lat, double lon, int count) {
        long now = nowHour();
        long today = now - localHour(lon, now);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><weatherdata><forecast>");
        for (int d = 0; d < count; d++) {
            Hour noon = new Hour(lat, lon, today + d * 24 + 12);
            double max = -99, min = 99;
            for (int h = 0; h < 24; h++) {
                double t = new Hour(lat, lon, today + d * 24 + h).temp;
                max = Math.max(max, t);
                min = Math.min(min, t);
            }
            sb.append("<time day=\"").append(local(lon, today + d * 24, "yyyy-MM-dd")).append("\">")
                    .append("<sun rise=\"").append(utc((today + d * 24 + 6) * 3600)).append("\" set=\"").append(utc((today + d * 24 + 18) * 3600)).append("\"/>")
                    .append("<symbol number=\"").append(noon.owmId()).append("\"/>")
                    .append("<precipitation value=\"").append(noon.precip * 6).append("\" probability=\"").append(noon.pop / 100.0).append("\"/>")
                    .append("<windDirection deg=\"").append(noon.windDeg).append("\"/><windSpeed mps=\"").append(round1(noon.wind / 3.6)).append("\"/>")
                    .append("<temperature min=\"").append(min).append("\" max=\"").append(max).append("\"/>")
                    .append("<pressure value=\"").append(noon.pressure).append("\"/><humidity value=\"").append(noon.humidity).append("\"/>")
                    .append("<clouds all=\"").append(noon.cloud * 20).append("\"/></time>");
        }
        return sb.append("</forecast></weatherdata>").toString();
    }

    /** The hours left in the local day: one period each (the app fills the day's hourly slots). */
    private static String nwsHourly(double lat, double lon) {
        long now = nowHour();
        StringBuilder sb = new StringBuilder("{\"properties\":{\"periods\":[");
        // The real NWS hourly forecast covers several days of periods, each with start and end
        // times, a temperature unit and wind fields. Here the periods are only the hours left in
        // the local day, with number, Fahrenheit temperature and short forecast.
        for (int h = 0; h < 24 - localHour(lon, now); h++) {
            Hour hour = new Hour(lat, lon, now + h);
            if (h > 0) sb.append(',');
            sb.append("{\"number\":").append(h + 1).append(",\"temperature\":").append(Math.round(hour.temp * 1.8 + 32))
                    .append(",").append(kv("shortForecast", hour.text())).append('}');
        }
        return sb.append("]}}").toString();
    }

    /** An active alert while a thunderstorm is in the next hours at the point, else none. */
    private static String nwsAlerts(double lat, double lon) {
        Hour storm = nextStorm(lat, lon);
        if (storm == null) {
            return "{\"features\":[]}";
        }
        String now = isoNow();
        // In this stub, sent, effective, onset, expires and ends all carry the same instant. A
        // real NWS alert's expiry lies after the time it was sent.
        return "{\"features\":[{\"properties\":{" + kv("status", "Actual") + "," + kv("messageType", "Alert") + "," + kv("category", "Met") + ","
                + kv("severity", "Severe") + "," + kv("certainty", "Likely") + "," + kv("urgency", "Expected") + ","
                + kv("event", "Severe Thunderstorm Warning") + "," + kv("sender", "w-nws.webmaster@noaa.gov") + ","
                + kv("senderName", "Local stand-in") + "," + kv("headline", "Severe Thunderstorm Warning near " + lat + "," + lon) + ","
                + kv("description", "Thunderstorms with " + storm.precip + " mm of rain an hour and winds of " + storm.wind + " km/h.") + ","
                + kv("instruction", "Move indoors.") + "," + kv("sent", now) + "," + kv("effective", now) + "," + kv("onset", now) + ","
                + kv("expires", now) + "," + kv("ends", now) + "}}]}";
    }

    private static String aeris(String endpoint, Map<String, String> q) {
        if (endpoint.startsWith("tropicalcyclones")) {
            // no storm season here: the closest active cyclones, of which there are none
            return "{\"success\":true,\"response\":[]}";
        }
        String[] point = endpoint.substring(endpoint.indexOf('/') + 1).replace("forecasts/", "").split(",");
        double lat = Double.parseDouble(point[0]);
        double lon = Double.parseDouble(point[1]);
        long now = nowHour();
        if (endpoint.startsWith("alerts/")) {
            Hour storm = nextStorm(lat, lon);
            if (storm == null) {
                return "{\"success\":true,\"response\":[]}";
            }
            String iso = isoNow();
            return "{\"success\":true,\"response\":[{\"details\":{\"emergency\":false," + kv("type", "SV.W") + "," + kv("cat", "thunderstorm") + ","
                    + kv("name", "Severe Thunderstorm Warning") + "," + kv("bodyFull", "Thunderstorms with winds of " + storm.wind + " km/h.")
                    + "},\"timestamps\":{" + kv("issuedISO", iso) + "," + kv("beginsISO", iso) + "," + kv("addedISO", iso) + "," + kv("expiresISO", iso) + "}}]}";
        }
        if (endpoint.startsWith("airquality/")) {
            StringBuilder sb = new StringBuilder("{\"success\":true,\"response\":[{\"periods\":[");
            for (int h = 0; h < 24; h++) {
                Hour hour = new Hour(lat, lon, now + h);
                int aqi = 20 + (int) (hour.wind < 10 ? 60 - hour.wind * 4 : 10) + hour.cloud * 3;
                if (h > 0) sb.append(',');
                sb.append('{').append(kv("dateTimeISO", iso(now + h))).append(',').append(kv("dominant", "o3")).append(",\"aqi\":").append(aqi)
                        .append(",\"pollutants\":[{").append(kv("type", "o3")).append(",\"aqi\":").append(aqi).append(",\"valuePPB\":").append(aqi / 2)
                        .append(",\"valueUGM3\":").append(aqi).append("},{").append(kv("type", "pm2.5")).append(",\"aqi\":").append(aqi / 2)
                        .append(",\"valuePPB\":null,\"valueUGM3\":").append(aqi / 4).append("}]}");
            }
            return sb.append("]}]}").toString();
        }
        // conditions: minute precipitation for the next two hours, at the granularity asked for
        String filter = q.getOrDefault("filter", "");
        int step = filter.contains("5min") ? 5 : (filter.contains("10min") ? 10 : 1);
        StringBuilder sb = new StringBuilder("{\"success\":true,\"response\":[{\"place\":{" + kv("name", lat + "," + lon) + ","
                + kv("state", "") + "," + kv("country", "") + "},\"periods\":[");
        for (int m = 0; m < 120; m += step) {
            Hour hour = new Hour(lat, lon, now + m / 60);
            double mm = hour.precipLevel == 0 ? 0 : round1(hour.precip * (0.5 + 0.5 * Math.sin(m / 20.0)));
            if (m > 0) sb.append(',');
            sb.append('{').append(kv("weatherPrimaryCoded", "::" + (hour.precipLevel == 0 ? "CL" : (hour.kind == 2 ? "S" : "R")))).append(',')
                    .append(kv("weatherPrimary", hour.text())).append(',').append(kv("icon", hour.symbol() + ".png")).append(",\"isDay\":").append(!hour.night)
                    .append(",\"precipMM\":").append(mm).append(",\"precipIN\":").append(round1(mm / 25.4)).append(",\"snowCM\":").append(hour.kind == 2 ? mm : 0)
                    .append(',').append(kv("dateTimeISO", iso(now * 60 + m, 60))).append('}');
        }
        return sb.append("]}]}").toString();
    }

    // ---- helpers ----

    private static Hour nextStorm(double lat, double lon) {
        long now = nowHour();
        for (int h = 0; h < 6; h++) {
            Hour hour = new Hour(lat, lon, now + h);
            if (hour.precipLevel == 4) {
                return hour;
            }
        }
        return null;
    }

    private static long nowHour() {
        return System.currentTimeMillis() / 3_600_000L;
    }

    static int offsetHours(double lon) {
        return (int) Math.round(lon / 15);
    }

    static int localHour(double lon, long epochHour) {
        return (int) Math.floorMod(epochHour + offsetHours(lon), 24);
    }

    private static String local(double lon, long epochHour, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date((epochHour + offsetHours(lon)) * 3_600_000L));
    }

    private static String utc(long epochSeconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(epochSeconds * 1000L));
    }

    private static String iso(long epochHour) {
        return iso(epochHour, 3600);
    }

    private static String iso(long units, long secondsPerUnit) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(units * secondsPerUnit * 1000L));
    }

    private static String isoNow() {
        return iso(System.currentTimeMillis() / 1000L, 1);
    }

    private static long mix(long... values) {
        long h = 1125899906842597L;
        for (long v : values) {
            h = 31 * h + v;
            h ^= (h >>> 29);
            h *= 0x9E3779B97F4A7C15L;
        }
        return Math.abs(h ^ (h >>> 32)) % 1_000_003L;
    }

    private static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    private static double inHg(double hPa) {
        return Math.round(hPa * 0.02953 * 100) / 100.0;
    }

    private static String kv(String key, String value) {
        return "\"" + key + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static double num(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    private static String firstOf(Map<String, String> q, String... keys) {
        for (String key : keys) {
            if (q.containsKey(key)) {
                return q.get(key);
            }
        }
        return null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }
}
