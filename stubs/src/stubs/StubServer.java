/*
 * Stand-in for the app's outside web services, for running and testing the app on this machine:
 * one small HTTP server on localhost that answers the config service (App.BASE_URL,
 * RenowebService) under /config/, each municipality's service (its webservicepath,
 * MunicipalityService) under /muni, the privacy service (PrivacyApiservice) under /privacy/,
 * the municipality logos under /logo/ and the module pages under /pages/. It answers from
 * stubs/data.json and does the work for real: searches, filters, the version check, and it keeps
 * the reports and statistics it receives. "{base}" in the data stands for this server's address.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class StubServer {

    /** The setting App reads for its config service's address. */
    public static final String CONFIG_URL_PROPERTY = "affaldsportal.config_url";
    /** The setting PrivacyApiserviceClient reads for the privacy service's address. */
    public static final String PRIVACY_URL_PROPERTY = "affaldsportal.privacy_url";

    private static final String[] REPORT_PARTS = {"municipalitycode", "apikey", "moduleid", "deviationtype",
            "addressid", "problemtypeids", "materielid", "origin"};

    /** The served data; a change, or a new object, shows in the next answer. */
    public JsonObject data;
    /** Each report received: its text parts, and its files under "file:<part name>". */
    public final List<Map<String, Object>> reports = new CopyOnWriteArrayList<>();
    /** Each statistics event received, as its parts. */
    public final List<Map<String, Object>> statistics = new CopyOnWriteArrayList<>();

    private final Gson gson = new Gson();
    private final byte[] logo;
    private HttpServer server;
    private String base;
    private int lastCaseNumber = 24000;

    public StubServer(Path folder) throws IOException {
        data = JsonParser.parseString(Files.readString(folder.resolve("data.json"))).getAsJsonObject();
        logo = Files.readAllBytes(folder.resolve("logo.png"));
    }

    /** Starts on the port (0: any free one) and returns the server's address. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        return base;
    }

    /** Points the app's config and privacy clients at this server. */
    public void pointAppHere() {
        System.setProperty(CONFIG_URL_PROPERTY, base + "/config/");
        System.setProperty(PRIVACY_URL_PROPERTY, base + "/privacy/");
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Paths.get(args.length > 1 ? args[1] : "stubs"));
        String base = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub services at " + base + " (config: " + base + "/config/, privacy: " + base + "/privacy/)");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> q = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/config/")) {
                config(ex, path.substring("/config".length()), q);
            } else if (path.startsWith("/muni/")) {
                if (ex.getRequestMethod().equals("POST")) {
                    q = multipart(ex);
                }
                JsonObject muni = municipality(number(q.get("municipalitycode")));
                if (muni == null || !text(muni, "webserviceapikey").equals(q.get("apikey"))) {
                    send(ex, 401, "text/plain", "Forkert apikey".getBytes(StandardCharsets.UTF_8));
                } else {
                    municipalityService(ex, path.substring("/muni".length()), q, muni);
                }
            } else if (path.equals("/privacy/api/common/gdpr/getprivacypolicy/18")) {
                privacy(ex, ex.getRequestHeaders().getFirst("MunicipalityCode"));
            } else if (path.startsWith("/logo/")) {
                send(ex, 200, "image/png", logo);
            } else if (path.startsWith("/pages/")) {
                page(ex, path.substring("/pages/".length()));
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void config(HttpExchange ex, String path, Map<String, Object> q) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("status", status(0));
        if (path.equals("/AFP2/GetAffaldsportal2Config.aspx")) {
            if (q.containsKey("municipalitycode")) {
                JsonObject muni = municipality(number(q.get("municipalitycode")));
                if (muni == null || number(muni.get("active")) != 1) {
                    send(ex, 404, "text/plain", new byte[0]);
                    return;
                }
                answer.add("d", muni);
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement m : data.getAsJsonArray("municipalities")) {
                    if (number(((JsonObject) m).get("active")) == 1) {
                        list.add(m);
                    }
                }
                answer.add("list", list);
            }
        } else if (path.equals("/GetJSONAppVersion.aspx")) {
            answer.add("d", versionCheck(q));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        json(ex, answer);
    }

    /** 2: the app is older than the data's minimum; 3: the municipality is unknown or inactive;
     *  4: its config changed after the time the app sent; else 0. */
    private JsonObject versionCheck(Map<String, Object> q) {
        JsonObject d = new JsonObject();
        int code = number(q.get("municipalitycode"));
        JsonObject muni = municipality(code);
        if (compareVersions(String.valueOf(q.get("appversion")), text(data, "minimumAppVersion")) < 0) {
            d.addProperty("status", 2);
            d.addProperty("message", "Der er en ny version af appen. Opdater venligst.");
        } else if (code != -1 && (muni == null || number(muni.get("active")) != 1)) {
            d.addProperty("status", 3);
            d.addProperty("message", "Din kommune bruger ikke længere appen. Dine adresser i kommunen er fjernet.");
        } else if (muni != null && number(muni.get("lastconfigchange")) > number(q.get("time"))) {
            d.addProperty("status", 4);
            d.addProperty("message", "Kommunens opsætning er ændret.");
        } else {
            d.addProperty("status", 0);
            d.addProperty("message", "");
        }
        return d;
    }

    private void municipalityService(HttpExchange ex, String path, Map<String, Object> q, JsonObject muni) throws IOException {
        int code = number(muni.get("municipalitycode"));
        JsonObject answer = new JsonObject();
        answer.add("status", status(0));
        JsonArray list = new JsonArray();
        switch (path) {
            case "/GetJSONRoad.aspx": {
                String typed = String.valueOf(q.get("roadname")).toLowerCase(Locale.ROOT);
                for (JsonObject road : where("roads", "municipalitycode", code)) {
                    if (text(road, "name").toLowerCase(Locale.ROOT).startsWith(typed)) {
                        list.add(road);
                    }
                }
                break;
            }
            case "/GetJSONAdress.aspx":
                for (JsonObject address : where("addresses", "roadid", number(q.get("roadid")))) {
                    list.add(address);
                }
                break;
            case "/GetJSONContainerList.aspx":
                list = containers(number(q.get("adressId")), number(q.get("supportsSharedEquipment")) == 1);
                break;
            case "/GetJSONFractionList.aspx": {
                List<Integer> onAddress = new ArrayList<>();
                for (JsonElement c : containers(number(q.get("address")), true)) {
                    onAddress.add(number(((JsonObject) c).get("fractionid")));
                }
                for (JsonObject fraction : where("fractions", "municipalitycode", code)) {
                    if (onAddress.contains(number(fraction.get("id")))) {
                        list.add(fraction);
                    }
                }
                break;
            }
            case "/GetJSONProblemtype.aspx":
                for (JsonObject type : where("complainttypes", "fractionid", number(q.get("fractionid")))) {
                    list.add(type);
                }
                break;
            case "/GETJSONCollectorRemarkOnAddress.aspx":
                for (JsonObject remark : where("remarks", "addressid", number(q.get("adrid")))) {
                    list.add(remark);
                }
                answer.add("remarks", list);
                json(ex, answer);
                return;
            case "/GETJSONOperationalInformation.aspx":
                for (JsonObject message : where("messages", "municipalitycode", code)) {
                    list.add(message);
                }
                break;
            case "/AFP2/CreateDeviationProxy.aspx":
                createDeviation(ex, q);
                return;
            case "/AFP2/GetStatistics.aspx":
                statistics.add(q);
                json(ex, answer);
                return;
            default:
                send(ex, 404, "text/plain", new byte[0]);
                return;
        }
        answer.add("list", list);
        json(ex, answer);
    }

    /** The containers standing on the address, and with shared equipment those serving it. The
     *  next pickup date is counted from today: daysFromToday, none when absent. */
    private JsonArray containers(int addressId, boolean withShared) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("containers")) {
            JsonObject c = (JsonObject) e;
            boolean shared = c.has("sharedEquipment") && c.get("sharedEquipment").getAsBoolean();
            boolean serves = shared && withShared && c.getAsJsonArray("servesAddresses").contains(new JsonPrimitive(addressId));
            if (number(c.get("addressid")) != addressId && !serves) {
                continue;
            }
            JsonObject out = c.deepCopy();
            out.addProperty("rwadrid", number(c.get("addressid")));
            out.addProperty("sharedEquipmentAddressId", number(c.get("addressid")));
            String next = "";
            if (c.has("daysFromToday")) {
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_MONTH, number(c.get("daysFromToday")));
                next = new SimpleDateFormat("EEEE dd-MM-yyyy", new Locale("da", "DK")).format(day.getTime());
            }
            out.addProperty("nextpickupdate", next);
            list.add(out);
        }
        return list;
    }

    private void createDeviation(HttpExchange ex, Map<String, Object> parts) throws IOException {
        JsonObject status = new JsonObject();
        List<String> missing = new ArrayList<>();
        for (String name : REPORT_PARTS) {
            if (!(parts.get(name) instanceof String) || ((String) parts.get(name)).isEmpty()) {
                missing.add(name);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("status", status);
        if (!missing.isEmpty()) {
            status.addProperty("StatusCode", 1);
            status.addProperty("StatusText", "Mangler: " + String.join(", ", missing));
            send(ex, 400, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // A well-formed report on equipment the register doesn't hold is answered, but refused.
        for (String id : ((String) parts.get("materielid")).split(",")) {
            if (where("containers", "id", number(id)).isEmpty()) {
                status.addProperty("StatusCode", 2);
                status.addProperty("StatusText", "Ukendt materiel: " + id);
                json(ex, answer);
                return;
            }
        }
        int caseNumber;
        synchronized (this) {
            caseNumber = ++lastCaseNumber;
        }
        parts.put("casenumber", String.valueOf(caseNumber));
        reports.add(parts);
        System.out.println("Stub: report " + caseNumber + " received with parts " + parts.keySet());
        status.addProperty("StatusCode", 0);
        status.addProperty("StatusText", String.valueOf(caseNumber));
        json(ex, answer);
    }

    private void privacy(HttpExchange ex, String header) throws IOException {
        JsonObject policy = null;
        for (JsonElement e : data.getAsJsonArray("policies")) {
            if (header != null && header.equals("r" + number(((JsonObject) e).get("municipalitycode")))) {
                policy = (JsonObject) e;
            }
        }
        if (policy == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JsonObject text = new JsonObject();
        for (String key : new String[]{"Title", "Text", "Changes", "Version"}) {
            text.add(key, policy.get(key.toLowerCase(Locale.ROOT)));
        }
        JsonObject function = new JsonObject();
        function.add("Id", policy.get("id"));
        function.add("Version", policy.get("version"));
        function.add("PrivacyFunction", new JsonObject());
        function.add("PrivacyPolicy", text);
        JsonObject answer = new JsonObject();
        answer.add("PrivacyFunctionPolicy", function);
        answer.addProperty("PolicyTextCombined", text(policy, "text"));
        json(ex, answer);
    }

    /** A module page. Its MobilePages.getPageConfig() tells the app which of its buttons to show. */
    private void page(HttpExchange ex, String name) throws IOException {
        String html = "<html><head><script>var MobilePages = {getPageConfig: function() {"
                + " return JSON.stringify({showBackButton: history.length > 1, showNextButton: true}); },"
                + " back: function() { history.back(); }, next: function() { location.href = 'next'; }};</script></head>"
                + "<body><h1>" + name + "</h1><p>" + ex.getRequestURI().getRawQuery() + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject municipality(int code) {
        List<JsonObject> found = where("municipalities", "municipalitycode", code);
        return found.isEmpty() ? null : found.get(0);
    }

    private List<JsonObject> where(String table, String key, int value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (number(((JsonObject) e).get(key)) == value) {
                rows.add((JsonObject) e);
            }
        }
        return rows;
    }

    private static JsonObject status(int id) {
        JsonObject status = new JsonObject();
        status.addProperty("id", id);
        return status;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    /** A number from the data, a query value or a JSON part; -1 when absent or not a number. */
    private static int number(Object value) {
        try {
            return value instanceof JsonElement ? ((JsonElement) value).getAsInt() : Integer.parseInt(String.valueOf(value));
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String unquote(String s) {
        return s.length() > 1 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = (i < x.length ? number(x[i]) : 0) - (i < y.length ? number(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static Map<String, Object> query(String raw) {
        Map<String, Object> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** The parts of a multipart/form-data body: text parts as strings, file parts as bytes under
     *  "file:<name>". Retrofit sends GetStatistics' plain-typed parts as JSON, so those arrive
     *  quoted and are unquoted here. */
    private static Map<String, Object> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Object> parts = new LinkedHashMap<>();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                parts.put("file:" + name.group(1), bytes);
            } else {
                String value = new String(bytes, StandardCharsets.UTF_8);
                parts.put(name.group(1), headers.contains("application/json") ? unquote(value) : value);
            }
        }
        return parts;
    }

    private void json(HttpExchange ex, JsonObject answer) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
