// Replacement for the weather service (https://api.heweather.com/x3/weather), which can't be had
// here: an HTTPS server on 127.0.0.1:443 that answers from its own data (weather.tsv beside this
// file). It checks the key against the keys it issued, counts each key's requests against a quota
// ("no more requests"), answers "unknown city" for a city it has no data for, and otherwise "ok"
// with basic, now, seven days of daily_forecast dated from today, suggestion, and aqi where its
// data has one. The JVM's hosts file (-Djdk.net.hosts.file) points the host name here.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherServer {
    /** The keys this service issued to the app (the app's R.array.key). */
    public static final String[] KEYS = {
            "a1f0c2d4e6b84d2f9c3e5a7b9d1f3e5a",
            "b2e1d3c5f7a94e3a8d4f6b8c0e2a4f6b",
            "c3d2e4f6a8b04f4b9e5a7c9d1f3b5a7c"};
    public static final int DEFAULT_QUOTA = 1000;
    /** Condition codes a forecast day cycles through, with their texts. */
    private static final String[][] CONDITIONS = {
            {"100", "晴"}, {"101", "多云"}, {"104", "阴"}, {"305", "小雨"}, {"400", "小雪"}, {"502", "霾"}};

    private static HttpsServer server;
    private static final Map<String, String[]> cities = new HashMap<>();
    private static final Map<String, Integer> requestsLeft = new HashMap<>();
    private static int requests;

    /** Starts the server unless it runs; later calls only reset the quotas and the request count. */
    public static synchronized void start() throws Exception {
        resetQuotas();
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/server/weather.tsv"), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#")) {
                String[] row = line.split("\t");
                cities.put(row[0], row);
            }
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/x3/weather", WeatherServer::handle);
        server.start();
    }

    /** Frees the port, for a test sandbox of its own to start the server again. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized void resetQuotas() {
        for (String key : KEYS) {
            requestsLeft.put(key, DEFAULT_QUOTA);
        }
        requests = 0;
    }

    /** Sets how many more requests the service takes with this key. */
    public static synchronized void setQuota(String key, int left) {
        requestsLeft.put(key, left);
    }

    /** Requests answered since start() or resetQuotas(). */
    public static synchronized int requests() {
        return requests;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject result;
        try {
            result = answer(query.get("cityid"), query.get("key"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = ("{\"HeWeather data service 3.0\":[" + result + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static synchronized JSONObject answer(String cityId, String key) throws JSONException {
        requests++;
        Integer left = key == null ? null : requestsLeft.get(key);
        if (left == null) {
            return new JSONObject().put("status", "invalid key");
        }
        if (left <= 0) {
            return new JSONObject().put("status", "no more requests");
        }
        requestsLeft.put(key, left - 1);
        String[] row = cityId != null && cityId.startsWith("CN") ? cities.get(cityId.substring(2)) : null;
        if (row == null) {
            return new JSONObject().put("status", "unknown city");
        }
        int tmp = Integer.parseInt(row[4]);
        JSONObject result = new JSONObject();
        result.put("status", "ok");
        result.put("basic", new JSONObject().put("city", row[1]).put("cnty", "中国").put("id", "CN" + row[0]));
        result.put("now", new JSONObject()
                .put("cond", new JSONObject().put("code", row[2]).put("txt", row[3]))
                .put("tmp", row[4]).put("hum", row[5])
                .put("wind", wind(row)));
        JSONArray daily = new JSONArray();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        int first = conditionIndex(row[2]);
        // The forecast is made up here, unlike the real service, which reports a forecast for each
        // city. Conditions cycle from today's code through CONDITIONS, and highs and lows are
        // offsets of the current temperature. With 10℃ now, day 2 gets a high of 15 and a low of
        // 6.
        for (int i = 0; i < 7; i++) {
            String[] dayCond = CONDITIONS[(first + i) % CONDITIONS.length];
            String[] nightCond = CONDITIONS[(first + i + 1) % CONDITIONS.length];
            daily.put(new JSONObject()
                    .put("date", dateFormat.format(day.getTime()))
                    .put("astro", new JSONObject().put("sr", "07:0" + (i % 3)).put("ss", "17:2" + (i % 4)))
                    .put("cond", new JSONObject().put("code_d", dayCond[0]).put("txt_d", dayCond[1])
                            .put("code_n", nightCond[0]).put("txt_n", nightCond[1]))
                    .put("tmp", new JSONObject().put("max", String.valueOf(tmp + 3 + i % 3))
                            .put("min", String.valueOf(tmp - 4 - i % 2)))
                    .put("wind", wind(row)));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        result.put("daily_forecast", daily);
        result.put("suggestion", suggestion(tmp, row[2]));
        if (!"-".equals(row[8])) {
            result.put("aqi", new JSONObject().put("city", new JSONObject()
                    .put("aqi", row[8]).put("pm25", row[9]).put("pm10", row[10])));
        }
        return result;
    }

    private static JSONObject wind(String[] row) throws JSONException {
        return new JSONObject().put("dir", row[6]).put("sc", row[7]);
    }

    private static int conditionIndex(String code) {
        for (int i = 0; i < CONDITIONS.length; i++) {
            if (CONDITIONS[i][0].equals(code)) {
                return i;
            }
        }
        return 0;
    }

    /** The six life indices, worked out from the temperature and whether it rains or snows. */
    private static JSONObject suggestion(int tmp, String code) throws JSONException {
        boolean wet = code.startsWith("3") || code.startsWith("4");
        String dress = tmp < 5 ? "寒冷" : tmp < 15 ? "较冷" : tmp < 25 ? "舒适" : "炎热";
        return new JSONObject()
                .put("drsg", index(dress, "天气" + dress + "，" + (tmp < 15 ? "建议穿厚外套。" : "建议穿薄外套或长袖。")))
                .put("flu", index(tmp < 10 ? "较易发" : "少发", tmp < 10 ? "昼夜温差大，注意防寒保暖。" : "感冒机率较低。"))
                .put("cw", index(wet ? "不宜" : "适宜", wet ? "有降水，不宜洗车。" : "无降水，适宜洗车。"))
                .put("sport", index(wet ? "较不宜" : "适宜", wet ? "有降水，建议室内运动。" : "适宜户外运动。"))
                .put("uv", index("100".equals(code) ? "中等" : "弱", "100".equals(code) ? "外出注意防晒。" : "紫外线较弱。"))
                .put("comf", index(tmp >= 15 && tmp < 25 ? "舒适" : "较不舒适", "体感温度" + tmp + "℃。"));
    }

    private static JSONObject index(String brf, String txt) throws JSONException {
        return new JSONObject().put("brf", brf).put("txt", txt);
    }
}
