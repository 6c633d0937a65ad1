// Replacement for the daily-wallpaper service (http://lab.example/api/bing.php), which can't be
// had here: an HTTP server on 127.0.0.1:80 that answers from its own data (wallpaper.tsv beside
// this file) with the day's title, description and the URL of a picture it serves itself. The
// JVM's hosts file (-Djdk.net.hosts.file) points the host name here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperServer {
    private static HttpServer server;
    private static final List<String[]> pictures = new ArrayList<>();

    /** Starts the server unless it runs. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        pictures.clear();
        for (String line : Files.readAllLines(Paths.get("stubs/server/wallpaper.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                pictures.add(line.split("\t"));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/api/bing.php", WallpaperServer::today);
        server.createContext("/images/", WallpaperServer::picture);
        server.start();
    }

    /** Frees the port, for a test sandbox of its own to start the server again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The picture of the day: the entries are served in turn, one a day. */
    public static String[] todaysPicture() {
        return pictures.get(todaysIndex());
    }

    private static int todaysIndex() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % pictures.size();
    }

    private static void today(HttpExchange exchange) throws IOException {
        int index = todaysIndex();
        String[] picture = pictures.get(index);
        try {
            send(exchange, "application/json; charset=utf-8", new JSONObject()
                    .put("title", picture[0]).put("desc", picture[1])
                    .put("url", "http://lab.example/images/" + index + ".jpg")
                    .toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** /images/N.jpg: a 960x540 JPEG filled with picture N's colour; 404 for any other name. */
    private static void picture(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        int index = name.matches("\\d+\\.jpg") ? Integer.parseInt(name.substring(0, name.length() - 4)) : -1;
        if (index < 0 || index >= pictures.size()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        BufferedImage image = new BufferedImage(960, 540, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(Integer.parseInt(pictures.get(index)[2], 16)));
        g.fillRect(0, 0, 960, 540);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        send(exchange, "image/jpeg", jpeg.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
