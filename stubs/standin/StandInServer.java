// Stand-in for the three remote services that advlib calls and that can't be had here: the
// config-flag service, the ad server and the task-centre service. It is a plain JDK HTTP server on
// 127.0.0.1 that answers from a JSON data file:
//   {"configs": {NAME: {"config": {...}, "test_ids": [...]}}, "ads": {SLOT: [ad, ...]}}
// The library's requests keep their host names and reach it as an HTTP proxy (routeHttp()).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StandInServer {

    private final JSONObject data;
    private final HttpServer server;
    /** Task ids completed so far, per member id. */
    private final Map<String, Set<String>> completedTasks = new HashMap<>();

    public StandInServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Sends this JVM's plain HTTP requests through this server. */
    public void routeHttp() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String body;
        int status = 200;
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/v1/getFlags":
                    body = flags(query.get("name")).toString();
                    break;
                case "/v1/ads":
                    body = ads(query.get("adslotid"), Integer.parseInt(query.get("adcount")), query.get("member_id")).toString();
                    break;
                case "/v1/task/complete":
                    body = completeTask(query.get("member_id"), query.get("task_id")).toString();
                    break;
                default:
                    status = 404;
                    body = "";
            }
        } catch (Exception e) {
            status = 400;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The config-flag service: the config named, with its experiment ids; code 1 when none. */
    private JSONObject flags(String name) throws JSONException {
        JSONObject entry = data.getJSONObject("configs").optJSONObject(name);
        if (entry == null) {
            return new JSONObject().put("code", 1).put("message", "no config " + name);
        }
        JSONObject feature = new JSONObject().put("config", entry.getJSONObject("config"));
        JSONObject abResult = new JSONObject().put("test_ids", entry.optJSONArray("test_ids"));
        return new JSONObject().put("code", 0).put("data", new JSONObject()
                .put("features", new JSONObject().put(name, feature)).put("ab_result", abResult));
    }

    /** The ad server: up to count of the slot's ads, each stashing the member it was served to. */
    private JSONObject ads(String slot, int count, String memberId) throws JSONException {
        JSONArray slotAds = data.getJSONObject("ads").optJSONArray(slot);
        JSONArray answer = new JSONArray();
        for (int i = 0; slotAds != null && i < slotAds.length() && i < count; i++) {
            JSONObject ad = new JSONObject(slotAds.getJSONObject(i).toString());
            answer.put(ad.put("stash", new JSONObject().put("memberid", memberId)));
        }
        return new JSONObject().put("code", 0).put("ads", answer);
    }

    /** The task-centre service: a member completes each task once; a repeat gets code 1. */
    private synchronized JSONObject completeTask(String memberId, String taskId) throws JSONException {
        if (!completedTasks.computeIfAbsent(memberId, k -> new HashSet<>()).add(taskId)) {
            return new JSONObject().put("code", 1).put("message", "task " + taskId + " already completed");
        }
        return new JSONObject().put("code", 0).put("message", "ok");
    }
}
