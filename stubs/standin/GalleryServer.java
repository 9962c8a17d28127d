// Stand-in for the online gallery's backend (the real one is gone): a small HTTP server on
// 127.0.0.1 that answers the calls the app's RatingService signs and posts (user.login, user.save,
// views.get, node.get, node.rate) and serves the files the gallery list points at. It works from
// the faces in the gallery/ folder beside this file (faces.txt, and .dcp files and previews
// written by the app's own ClockFileIo) and from the users, sessions, votes and comments it takes
// while it runs.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class GalleryServer implements HttpHandler {
    /** The port the app's string resources SERVER and SITE name. */
    public static final int PORT = 18082;
    public static final String DATA = "stubs/standin/gallery";
    /** The key the app's string resource API_KEY holds. */
    public static final String KEY = "standin-gallery-key";

    private final File folder;
    private final String key;
    /** nid, title, categories, author, rating, created, body, file, comments. */
    private final List<String[]> faces = new ArrayList<String[]>();
    /** name to password and mail, as registered. */
    private final Map<String, String[]> users = new HashMap<String, String[]>();
    /** session id to the name of the user who logged in with it. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** nid to the sum and count of its votes in percent; the listed rating counts as one vote. */
    private final Map<String, int[]> votes = new HashMap<String, int[]>();
    private final SecureRandom random = new SecureRandom();

    private GalleryServer(File folder, String key) throws IOException {
        this.folder = folder;
        this.key = key;
        for (String line : Files.readAllLines(new File(folder, "faces.txt").toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                faces.add(line.split("\\|", -1));
            }
        }
    }

    /** Starts the backend on 127.0.0.1 at the port, serving the faces in the folder. */
    public static GalleryServer start(int port, File folder) throws IOException {
        GalleryServer gallery = new GalleryServer(folder, KEY);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", gallery);
        server.start();
        gallery.server = server;
        return gallery;
    }

    private HttpServer server;

    public void stop() {
        server.stop(0);
    }

    /** The password a registration "mailed" to the user, or null. */
    public synchronized String mailedPassword(String name) {
        return users.containsKey(name) ? users.get(name)[0] : null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port, new File(args.length > 1 ? args[1] : DATA));
        System.out.println("Gallery stand-in on http://127.0.0.1:" + port + "/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = form(exchange.getRequestBody());
            reply(exchange, 200, "application/json", answer(form).getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            } else {
                reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            reply(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(Map<String, String> form) {
        String method = form.get("method");
        String signed = form.get("domain_time_stamp") + ";" + form.get("domain_name") + ";" + form.get("nonce") + ";" + method;
        if (!sign(signed).equals(form.get("hash"))) {
            return error("Access denied: the request is not signed with this site's key.");
        }
        if ("user.login".equals(method)) {
            String[] user = users.get(form.get("username"));
            if (user == null || !user[0].equals(form.get("password"))) {
                return error("Sorry, unrecognized username or password.");
            }
            String sessid = Long.toHexString(random.nextLong());
            sessions.put(sessid, form.get("username"));
            return "{\"#data\":{\"sessid\":\"" + sessid + "\",\"user\":{\"name\":"
                    + quote(form.get("username")) + ",\"mail\":" + quote(user[1]) + "}}}";
        } else if ("user.save".equals(method)) {
            Map<String, String> account = new HashMap<String, String>();
            Matcher field = Pattern.compile("\"(\\w+)\":\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(form.get("account"));
            while (field.find()) {
                account.put(field.group(1), field.group(2).replace("\\/", "/").replace("\\\"", "\""));
            }
            String name = account.get("name");
            if (name == null || name.isEmpty() || users.containsKey(name)) {
                return error("The name " + name + " is not available.");
            }
            users.put(name, new String[] { account.get("pass"), account.get("mail") });
            System.out.println("Mail to " + account.get("mail") + ": your gallery password is " + account.get("pass"));
            return "{\"#data\":\"" + users.size() + "\"}";
        } else if ("views.get".equals(method) && "clocks_all".equals(form.get("view_name"))) {
            StringBuilder list = new StringBuilder("[");
            for (String[] face : faces) {
                list.append(list.length() > 1 ? "," : "").append("{\"nid\":").append(content(face[0]))
                        .append(",\"title\":").append(content(face[1])).append(",\"filepath_1\":").append(content("/files/" + face[7] + ".png"))
                        .append(",\"filepath\":").append(content("/files/" + face[7] + ".dcp")).append(",\"name\":").append(content(face[3]))
                        .append(",\"value\":").append(content(face[4])).append(",\"created\":").append(content(face[5]))
                        .append(",\"body\":").append(content(face[6])).append(",\"tid\":").append(content(face[2])).append("}");
            }
            return list.append("]").toString();
        } else if ("views.get".equals(method) && "clocks_last".equals(form.get("view_name"))) {
            int newest = 0;
            for (String[] face : faces) {
                newest = Math.max(newest, Integer.parseInt(face[0]));
            }
            return "{\"nodes\":[{\"node\":{\"Nid\":\"" + newest + "\"}}]}";
        } else if ("node.get".equals(method)) {
            for (String[] face : faces) {
                if (face[0].equals(form.get("nid"))) {
                    StringBuilder comments = new StringBuilder();
                    for (String comment : face[8].split(";")) {
                        if (comment.contains("=")) {
                            comments.append(comments.length() > 0 ? "," : "").append("{\"name\":")
                                    .append(quote(comment.substring(0, comment.indexOf('=')))).append(",\"comment\":")
                                    .append(quote(comment.substring(comment.indexOf('=') + 1))).append("}");
                        }
                    }
                    return "{\"#data\":{\"nid\":" + quote(face[0]) + ",\"title\":" + quote(face[1]) + ",\"value\":"
                            + quote(face[4]) + ",\"comments\":[" + comments + "]}}";
                }
            }
            return error("No such face.");
        } else if ("node.rate".equals(method)) {
            String name = sessions.get(form.get("sessid"));
            if (name == null) {
                return error("Access denied: log in again to rate a face.");
            }
            if (!form.get("stars").matches("[1-5]")) {
                return error("A rating is 1 to 5 stars.");
            }
            for (String[] face : faces) {
                if (face[0].equals(form.get("nid"))) {
                    if (!votes.containsKey(face[0])) {
                        votes.put(face[0], new int[] { Integer.parseInt(face[4]), 1 });
                    }
                    int[] tally = votes.get(face[0]);
                    tally[0] += Integer.parseInt(form.get("stars")) * 20;
                    tally[1]++;
                    face[4] = Integer.toString(Math.round(tally[0] / (float) tally[1]));
                    String comment = form.get("comment").replace(";", ",");
                    if (!comment.isEmpty()) {
                        face[8] += (face[8].isEmpty() ? "" : ";") + name.replace("=", "-") + "=" + comment;
                    }
                    return "{\"#data\":{\"nid\":" + quote(face[0]) + ",\"value\":" + quote(face[4]) + "}}";
                }
            }
            return error("No such face.");
        }
        return error("Unknown method " + method + ".");
    }

    private String sign(String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(message.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String error(String message) {
        return "{\"#data\":{\"#error\":\"1\",\"#message\":" + quote(message) + "}}";
    }

    private static String content(String value) {
        return "{\"content\":" + quote(value) + "}";
    }

    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    private static Map<String, String> form(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = body.read(buffer)) != -1;) {
            bytes.write(buffer, 0, read);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
