// Stand-in for the weather web service that the app's WeatherClient calls (the real one is gone):
// a small HTTP server on 127.0.0.1 that answers a city's WOEID and the weather feed of a WOEID,
// worked out from the cities and observations in weather-cities.txt beside this file.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class WeatherServer implements HttpHandler {
    /** The port the app's string resource weather_server names. */
    public static final int PORT = 18081;
    public static final String DATA = "stubs/standin/weather-cities.txt";

    /** woeid, city, country, temperature, humidity, visibility, code, text, high, low. */
    private final List<String[]> cities = new ArrayList<String[]>();

    private WeatherServer(File data) throws IOException {
        for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                cities.add(line.split("\\|", -1));
            }
        }
    }

    /** Starts the service on 127.0.0.1 at the port, serving the cities in the data file. */
    public static HttpServer start(int port, File data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new WeatherServer(data));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(args.length > 1 ? args[1] : DATA));
        System.out.println("Weather stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String value = query == null || query.indexOf('=') < 0 ? "" : URLDecoder.decode(query.substring(query.indexOf('=') + 1), "UTF-8");
        String body = null;
        if (path.endsWith("/woeid")) {
            body = "<query><results>";
            for (String[] city : cities) {
                if (city[1].equalsIgnoreCase(value.trim())) {
                    body += "<place><woeid>" + city[0] + "</woeid><name>" + xml(city[1]) + "</name></place>";
                    break;
                }
            }
            body += "</results></query>";
        } else if (path.endsWith("/forecast")) {
            for (String[] city : cities) {
                if (city[0].equals(value)) {
                    body = feed(city);
                }
            }
        }
        byte[] bytes = (body == null ? "Not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** An RSS 2.0 feed in the yweather namespace, in Celsius; a city with no forecast has none. */
    private static String feed(String[] city) {
        String now = new SimpleDateFormat("EEE, dd MMM yyyy hh:mm a z", Locale.US).format(new Date());
        String forecast = city[8].isEmpty() ? "" : "<yweather:forecast day=\"" + now.substring(0, 3) + "\" low=\""
                + city[9] + "\" high=\"" + city[8] + "\" text=\"" + xml(city[7]) + "\" code=\"" + city[6] + "\"/>";
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<rss version=\"2.0\" xmlns:yweather=\"http://xml.weather.yahoo.com/ns/rss/1.0\"><channel>"
                + "<title>Weather - " + xml(city[1]) + "</title>"
                + "<yweather:location city=\"" + xml(city[1]) + "\" region=\"\" country=\"" + xml(city[2]) + "\"/>"
                + "<yweather:units temperature=\"C\" distance=\"km\"/>"
                + "<yweather:atmosphere humidity=\"" + city[4] + "\" visibility=\"" + city[5] + "\"/>"
                + "<item><yweather:condition text=\"" + xml(city[7]) + "\" code=\"" + city[6] + "\" temp=\"" + city[3]
                + "\" date=\"" + now + "\"/>" + forecast + "</item></channel></rss>";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
