/*
 * Stand-in for the app's backend, which belongs to its maker and can't be had here. A small HTTP
 * server on loopback (JDK com.sun.net.httpserver + Gson) that serves the config document, the menu
 * document, the service API (README, Stand-in backend), pages, images and stream
 * playlists, and keeps the QoS hits it receives. Every answer is computed from the
 * request, the clock and the data file backend/standin-data.json (a class-path resource); accounts
 * and device tokens are persisted to a JSON file. See the README for the command that starts it.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StandInBackend {

    /** The port of the app's config_url when none is named. */
    public static final int DEFAULT_PORT = 18080;

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final ZoneId SERVER_ZONE = ZoneId.of("US/Eastern");
    private static final ZoneId GMT = ZoneId.of("GMT");
    private static final int SEGMENT_SECONDS = 10;
    private static final Map<Integer, StandInBackend> RUNNING = new HashMap<>();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final long startedAt = System.currentTimeMillis();
    private final JsonObject data;
    private final ZoneId zone;
    private final File stateFile;
    private final State state;
    /** Cookie session id to user name (in memory). */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Stream token from a publish point to "kind/id/mode". */
    private final Map<String, String> streams = new ConcurrentHashMap<>();
    /** The QoS hits received, each as its field map. */
    private final List<Map<String, List<String>>> qosHits = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;
    private volatile boolean failedGeo;

    /** Accounts and device tokens, persisted to the state file. */
    static class State {
        Map<String, User> users = new LinkedHashMap<>();
        Map<String, String> tokens = new HashMap<>();
    }

    static class User {
        String username, salt, passwordHash, firstname, trackUsername;
        /** As the sign-up sent it: year-month-day, the month from 1. */
        String birthDate;
        List<Subscription> subscriptions = new ArrayList<>();
        List<Order> orders = new ArrayList<>();
    }

    static class Subscription {
        String name, billedDate, orderId;
        long expires;
    }

    static class Order {
        String gameId, description, purchaseDate, orderId;
        JsonObject price;
    }

    /** One answer: status, content type and bytes. */
    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its parameters (query and form body) and the signed-in user, if any. */
    private class Call {
        final HttpExchange exchange;
        final Map<String, List<String>> params;
        final String sid;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            String cookies = exchange.getRequestHeaders().getFirst("Cookie");
            Matcher m = Pattern.compile("(?:^|;\\s*)sid=([^;]+)").matcher(cookies == null ? "" : cookies);
            sid = m.find() ? m.group(1) : null;
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
        }

        User user() {
            String name = sid == null ? null : sessions.get(sid);
            return name == null ? null : state.users.get(name);
        }
    }

    private StandInBackend(File stateFile) throws IOException {
        try (InputStream in = StandInBackend.class.getResourceAsStream("standin-data.json")) {
            if (in == null) {
                throw new IOException("backend/standin-data.json is not on the class path");
            }
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        zone = ZoneId.of(data.get("timezone").getAsString());
        this.stateFile = stateFile;
        state = stateFile.length() > 0
                ? gson.fromJson(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8), State.class)
                : new State();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (!state.users.containsKey(u.get("username").getAsString())) {
                addUser(u.get("username").getAsString(), u.get("password").getAsString(), u.get("firstname").getAsString());
            }
        }
        save();
    }

    /**
     * Starts a stand-in in this process on 127.0.0.1:port with a fresh account file in a temp dir
     * (the data file's demo account only), or returns the one this process already runs there.
     * Port 0 picks a free port (see getBaseUrl).
     */
    public static synchronized StandInBackend start(int port) throws IOException {
        StandInBackend running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        File file = File.createTempFile("standin-backend", ".json");
        file.deleteOnExit();
        return new StandInBackend(file).listen(port);
    }

    /**
     * The README command: listens on the port of the app's config_url (or args[0]), keeping
     * accounts in target/standin-backend/state.json across runs.
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configPort();
        File dir = new File("target/standin-backend");
        dir.mkdirs();
        StandInBackend backend = new StandInBackend(new File(dir, "state.json"));
        synchronized (StandInBackend.class) {
            backend.listen(port);
        }
        System.out.println("Stand-in backend on " + backend.getBaseUrl() + " (config: " + backend.getBaseUrl() + "/config)");
        Thread.currentThread().join();
    }

    /** The port named by string resource config_url in src/main/res/values/strings.xml. */
    private static int configPort() throws IOException {
        File strings = new File("src/main/res/values/strings.xml");
        if (strings.isFile()) {
            Matcher m = Pattern.compile("name=\"config_url\"[^>]*>\\s*([^<\\s]+)")
                    .matcher(new String(Files.readAllBytes(strings.toPath()), StandardCharsets.UTF_8));
            if (m.find() && URI.create(m.group(1)).getPort() > 0) {
                return URI.create(m.group(1)).getPort();
            }
        }
        return DEFAULT_PORT;
    }

    private StandInBackend listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        RUNNING.put(server.getAddress().getPort(), this);
        return this;
    }

    public void stop() {
        synchronized (StandInBackend.class) {
            RUNNING.values().remove(this);
        }
        server.stop(0);
    }

    /** For example http://127.0.0.1:18080 (no trailing slash). */
    public String getBaseUrl() {
        return base;
    }

    /** While on, every JSON answer carries the data file's failedgeo location (a geo-blocked client). */
    public void setFailedGeo(boolean on) {
        failedGeo = on;
    }

    /** The QoS hits received so far, oldest first. */
    public List<Map<String, List<String>>> getQosHits() {
        return qosHits;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange.getRequestURI().getPath(), new Call(exchange));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String path, Call c) {
        switch (path) {
            case "/config": return text(200, configDocument());
            case "/menu": return json(JsonParser.parseString(withBase(data.get("menu").toString())));
            case "/secure/devicelink": return deviceLink(c);
            case "/secure/deviceunlink": return deviceUnlink(c);
            case "/secure/logout": return logout(c);
            case "/secure/accesstoken": return accessToken(c);
            case "/secure/checkusername": return code(known(c) ? "usernameexists" : "success");
            case "/secure/register": return register(c);
            case "/secure/resetpassword": return code(known(c) ? "success" : "notfound");
            case "/service/sessioncheck": return json(sessionCheck(c.user()));
            case "/service/checkgames": return checkGames(c);
            case "/schedule": return c.param("month") != null ? scheduleMonth(c) : scheduleDay(c);
            case "/service/gamedetail": return detail(c, "games");
            case "/service/programdetail": return detail(c, "programs");
            case "/service/search": return search(c);
            case "/service/home": return home();
            case "/packages": return packages(c);
            case "/secure/subscriptions": return purchases(c, "subs");
            case "/secure/orders": return purchases(c, "orders");
            case "/service/publishpoint": return publishPoint(c);
            case "/secure/purchase": return purchase(c);
            case "/secure/accountsync": return code(c.user() != null ? "success" : "nosession");
            case "/qos":
                qosHits.add(c.params);
                return code("success");
            default:
        }
        if (path.startsWith("/pages/")) {
            return page(path.substring("/pages/".length()));
        } else if (path.startsWith("/images/")) {
            return new Reply(200, "image/png", png(path.hashCode() & 0xffffff));
        } else if (path.startsWith("/media/")) {
            return media(path.substring("/media/".length()));
        }
        return text(404, "not found: " + path);
    }

    // ---- documents ------------------------------------------------------------------------

    /** The config document in the README's Config form, pointing back at this server. */
    private String configDocument() {
        JsonObject config = data.getAsJsonObject("config");
        Map<String, String> values = new LinkedHashMap<>(strings(config.getAsJsonObject("values")));
        values.put("timezone", zone.getId());
        LocalDate today = LocalDate.now(zone);
        LocalDate earliest = start(games(day -> true).get(0)).toLocalDate();
        LocalDate first = earliest.isBefore(today) ? earliest : today;
        values.put("gamesCalendarMinDate", first.getYear() + "-" + first.getMonthValue());
        values.putAll(strings(data.getAsJsonObject("messages")));
        Map<String, Map<String, String>> sections = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> s : config.getAsJsonObject("sections").entrySet()) {
            sections.put(s.getKey(), strings(s.getValue().getAsJsonObject()));
        }
        sections.get("nl.service.purchase.settings").put("base64EncodedPublicKey", data.get("purchaseKey").getAsString());
        if (data.get("greeting").isJsonObject()) {
            sections.get("nl.app.greeting").putAll(strings(data.getAsJsonObject("greeting")));
        }
        StringBuilder sb = new StringBuilder("# Stand-in backend config for ").append(base).append('\n');
        appendEntries(sb, values);
        for (Map.Entry<String, Map<String, String>> s : sections.entrySet()) {
            sb.append('[').append(s.getKey()).append("]\n");
            appendEntries(sb, s.getValue());
        }
        return sb.toString();
    }

    private void appendEntries(StringBuilder sb, Map<String, String> entries) {
        for (Map.Entry<String, String> e : entries.entrySet()) {
            sb.append(e.getKey()).append(" = ").append(withBase(e.getValue()).replace('\n', ' ')).append('\n');
        }
    }

    private Reply page(String name) {
        JsonArray page = data.getAsJsonObject("pages").getAsJsonArray(name);
        if (page == null) {
            return text(404, "no page " + name);
        }
        String title = message(page.get(0).getAsString());
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + page.get(1).getAsString() + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- accounts -------------------------------------------------------------------------

    private Reply deviceLink(Call c) {
        String username = lower(c.param("username"));
        String token = c.param("token");
        User user;
        synchronized (state) {
            if (username != null) {
                user = state.users.get(username);
                if (user == null || !user.passwordHash.equals(hash(user.salt, c.param("password")))) {
                    return code("failedlogin");
                }
                token = newId();
                state.tokens.put(token, user.username);
                save();
            } else {
                user = token == null ? null : state.users.get(state.tokens.get(token));
                if (user == null) {
                    return code("invalidtoken");
                }
            }
        }
        String sid = newId();
        sessions.put(sid, user.username);
        c.exchange.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/; HttpOnly");
        JsonObject r = codeJson("success");
        r.addProperty("token", token);
        r.addProperty("username", user.username);
        r.addProperty("trackUsername", user.trackUsername);
        r.addProperty("firstName", user.firstname);
        r.addProperty("hasSubscription", hasSubscription(user));
        r.addProperty("vip", false);
        return json(r);
    }

    private Reply deviceUnlink(Call c) {
        synchronized (state) {
            if (c.param("token") == null || state.tokens.remove(c.param("token")) == null) {
                return code("invalidtoken");
            }
            save();
        }
        return code("success");
    }

    private Reply logout(Call c) {
        if (c.sid != null) {
            sessions.remove(c.sid);
        }
        return code("success");
    }

    private Reply accessToken(Call c) {
        User user = c.user();
        if (user == null) {
            return text(401, "no session");
        }
        JsonObject r = new JsonObject();
        r.addProperty("accessToken", newId());
        return json(r);
    }

    private Reply register(Call c) {
        String username = lower(c.param("username"));
        if (username == null || c.param("password") == null) {
            return code("invalid");
        }
        synchronized (state) {
            if (state.users.containsKey(username)) {
                return code("usernameexists");
            }
            addUser(username, c.param("password"), c.param("firstname"));
            state.users.get(username).birthDate = c.param("dobyear") + "-" + c.param("dobmonth") + "-" + c.param("dobdate");
            save();
        }
        return code("success");
    }

    /** Whether an account uses the request's username. */
    private boolean known(Call c) {
        return state.users.containsKey(lower(c.param("username")));
    }

    private void addUser(String username, String password, String firstname) {
        User u = new User();
        u.username = lower(username);
        u.salt = newId();
        u.passwordHash = hash(u.salt, password);
        u.firstname = firstname;
        u.trackUsername = "user" + (state.users.size() + 1);
        state.users.put(u.username, u);
    }

    private JsonObject sessionCheck(User user) {
        JsonObject r = new JsonObject();
        r.addProperty("currentDate", DATE_TIME.format(ZonedDateTime.now(SERVER_ZONE)));
        r.addProperty("loggedIn", user != null);
        r.addProperty("subExpired", user != null && !user.subscriptions.isEmpty() && !hasSubscription(user));
        return r;
    }

    private boolean hasSubscription(User user) {
        for (Subscription s : user.subscriptions) {
            if (s.expires > System.currentTimeMillis()) {
                return true;
            }
        }
        return false;
    }

    // ---- games ----------------------------------------------------------------------------

    /**
     * A game's start: day + local time in the league's zone, or minutes from this server's start,
     * but no earlier than that day's midnight, so that the day it starts on always has its live games.
     */
    private ZonedDateTime start(JsonObject g) {
        if (g.has("minutesFromNow")) {
            ZonedDateTime start = Instant.ofEpochMilli((startedAt / 60000L + g.get("minutesFromNow").getAsLong()) * 60000L).atZone(zone);
            ZonedDateTime midnight = Instant.ofEpochMilli(startedAt).atZone(zone).toLocalDate().atStartOfDay(zone);
            return start.isBefore(midnight) ? midnight : start;
        }
        return LocalDate.now(zone).plusDays(g.get("day").getAsLong())
                .atTime(LocalTime.parse(g.get("time").getAsString())).atZone(zone);
    }

    /** gameState from the clock: 0 upcoming, 1 live (2 with DVR), 3 archive. */
    private int gameState(JsonObject g) {
        long now = System.currentTimeMillis();
        long start = start(g).toInstant().toEpochMilli();
        if (now < start) {
            return 0;
        }
        return now < start + g.get("minutes").getAsLong() * 60000L ? (has(g, "dvr") ? 2 : 1) : 3;
    }

    private JsonObject game(JsonObject g, User user) {
        ZonedDateTime start = start(g);
        int gameState = gameState(g);
        JsonObject home = find("teams", g.get("home").getAsString()).deepCopy();
        JsonObject away = find("teams", g.get("away").getAsString()).deepCopy();
        // Scores grow with the part of the game played: none before it starts, the data's at the end.
        double played = gameState == 0 ? 0 : gameState == 3 ? 1 : Math.min(1.0,
                (System.currentTimeMillis() - start.toInstant().toEpochMilli()) / (g.get("minutes").getAsDouble() * 60000));
        home.addProperty("score", gameState == 0 ? "" : String.valueOf((int) (g.get("homeScore").getAsInt() * played)));
        away.addProperty("score", gameState == 0 ? "" : String.valueOf((int) (g.get("awayScore").getAsInt() * played)));
        JsonObject r = new JsonObject();
        r.addProperty("id", g.get("id").getAsString());
        r.addProperty("name", away.get("name").getAsString() + " at " + home.get("name").getAsString());
        r.addProperty("seoName", seoName(g));
        r.addProperty("isGame", true);
        r.addProperty("gameState", gameState);
        r.addProperty("date", DATE_TIME.format(start));
        r.addProperty("dateTimeGMT", DATE_TIME.format(start.withZoneSameInstant(GMT)));
        r.addProperty("endDateTimeGMT",
                DATE_TIME.format(start.plusMinutes(g.get("minutes").getAsLong()).withZoneSameInstant(GMT)));
        r.addProperty("free", g.get("free").getAsString());
        r.addProperty("tbd", g.has("tbd") ? g.get("tbd").getAsString() : "");
        r.addProperty("logo", base + "/images/games/" + g.get("id").getAsString() + ".png");
        r.addProperty("availablePrograms", g.get("availablePrograms").getAsInt());
        r.addProperty("noAccess", !gameAccess(g, user));
        r.add("homeTeam", home);
        r.add("awayTeam", away);
        return r;
    }

    private String seoName(JsonObject g) {
        return (start(g).toLocalDate().toString().replace("-", "") + "-"
                + find("teams", g.get("away").getAsString()).get("code").getAsString() + "-"
                + find("teams", g.get("home").getAsString()).get("code").getAsString()).toLowerCase();
    }

    /** free "2": everyone; "1": any signed-in user; else an active subscription or a PPV order of the game. */
    private boolean gameAccess(JsonObject g, User user) {
        String free = g.get("free").getAsString();
        if ("2".equals(free)) {
            return true;
        }
        if (user == null || "1".equals(free)) {
            return user != null;
        }
        for (Order o : user.orders) {
            if (g.get("id").getAsString().equals(o.gameId)) {
                return true;
            }
        }
        return hasSubscription(user);
    }

    /** The data's games whose local start day passes the test, earliest first. */
    private List<JsonObject> games(Predicate<LocalDate> day) {
        List<JsonObject> games = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("games")) {
            if (day.test(start(e.getAsJsonObject()).toLocalDate())) {
                games.add(e.getAsJsonObject());
            }
        }
        games.sort((a, b) -> start(a).compareTo(start(b)));
        return games;
    }

    /** The game, program or team whose id (or a game's seoName, a program's name slug) is given, or null. */
    private JsonObject find(String kind, String key) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(key)
                    || (key != null && key.equals("games".equals(kind) ? seoName(o) : slug(o.get("name").getAsString())))) {
                return o;
            }
        }
        return null;
    }

    private Reply scheduleDay(Call c) {
        String date = c.param("date");
        LocalDate day = date == null || "today".equals(date) ? LocalDate.now(zone) : LocalDate.parse(date);
        JsonArray list = new JsonArray();
        for (JsonObject g : games(day::equals)) {
            list.add(game(g, c.user()));
        }
        JsonObject r = new JsonObject();
        r.addProperty("day", day.toString());
        r.addProperty("previousDate", day.minusDays(1).toString());
        r.addProperty("nextDate", day.plusDays(1).toString());
        r.add("games", list);
        return json(r);
    }

    private Reply scheduleMonth(Call c) {
        YearMonth month = YearMonth.parse(c.param("month"));
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonObject g : games(day -> YearMonth.from(day).equals(month))) {
            counts.merge(start(g).toLocalDate().toString(), 1, Integer::sum);
        }
        JsonArray dates = new JsonArray();
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("date", e.getKey());
            d.addProperty("count", String.valueOf(e.getValue()));
            dates.add(d);
        }
        JsonObject r = new JsonObject();
        r.add("gamedates", dates);
        return json(r);
    }

    /** refresh = a game of startids is no longer upcoming, of eventids no longer live, of finalids no longer live DVR. */
    private Reply checkGames(Call c) {
        boolean refresh = false;
        int[] expected = {0, 1, 2};
        String[] lists = {"startids", "eventids", "finalids"};
        for (int i = 0; i < lists.length; i++) {
            for (String id : c.param(lists[i]) == null ? new String[0] : c.param(lists[i]).split(",")) {
                JsonObject g = find("games", id.trim());
                refresh |= g != null && gameState(g) != expected[i];
            }
        }
        JsonObject r = sessionCheck(c.user());
        r.addProperty("refresh", refresh);
        return json(r);
    }

    /** {detail} of the game or program ("games" or "programs") that the id names; 404 for an unknown one. */
    private Reply detail(Call c, String kind) {
        JsonObject item = find(kind, c.param("id"));
        if (item == null) {
            return text(404, "no " + kind + " " + c.param("id"));
        }
        JsonObject r = new JsonObject();
        r.add("detail", "games".equals(kind) ? game(item, c.user()) : program(item, c.user()));
        return json(r);
    }

    // ---- programs -------------------------------------------------------------------------

    private JsonObject program(JsonObject p, User user) {
        JsonObject r = new JsonObject();
        for (String key : new String[]{"id", "name", "image", "runtime", "runtimeHours", "purchaseTypeId"}) {
            if (p.has(key)) {
                r.add(key, p.get(key));
            }
        }
        String released = DATE_TIME.format(LocalDate.now(zone).plusDays(p.get("releaseDay").getAsLong()).atStartOfDay());
        r.addProperty("seoName", slug(p.get("name").getAsString()));
        r.addProperty("releaseDate", released);
        r.addProperty("beginDateTime", released);
        r.addProperty("noAccess", !programAccess(p, user));
        return r;
    }

    /** A free program (empty purchaseTypeId) for everyone, else an active subscription. */
    private boolean programAccess(JsonObject p, User user) {
        return p.get("purchaseTypeId").getAsString().isEmpty() || (user != null && hasSubscription(user));
    }

    private Reply search(Call c) {
        int size = Math.max(1, parseInt(c.param("ps"), 10));
        int number = Math.max(1, parseInt(c.param("pn"), 1));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("programs")) {
            JsonObject p = e.getAsJsonObject();
            if (c.param("cid") == null || p.getAsJsonArray("categoryIds").contains(new JsonPrimitive(c.param("cid")))) {
                found.add(p);
            }
        }
        JsonArray programs = new JsonArray();
        int from = Math.min(found.size(), (number - 1) * size);
        for (JsonObject p : found.subList(from, Math.min(found.size(), from + size))) {
            programs.add(program(p, c.user()));
        }
        JsonObject paging = new JsonObject();
        paging.addProperty("pageNumber", number);
        paging.addProperty("totalPages", (found.size() + size - 1) / size);
        JsonObject r = new JsonObject();
        r.add("paging", paging);
        r.add("programs", programs);
        return json(r);
    }

    private Reply home() {
        JsonObject r = new JsonObject();
        r.add("categoryFilters", data.get("categories"));
        return json(r);
    }

    // ---- packages and purchases -----------------------------------------------------------

    /** Every package, but a PPV package only without programId or for its own game. */
    private Reply packages(Call c) {
        JsonArray bundles = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            String programId = c.param("programId");
            if (programId == null || !p.has("gameId") || p.get("gameId").getAsString().equals(programId)) {
                JsonObject b = new JsonObject();
                for (String key : new String[]{"sku", "name", "desc", "price", "isPPV"}) {
                    b.add(key, p.get(key));
                }
                bundles.add(b);
            }
        }
        JsonObject r = new JsonObject();
        r.add("bundlePurchaseModels", bundles);
        return json(r);
    }

    /** The signed-in user's subscriptions ("subs") or PPV orders ("orders"); 401 without a session. */
    private Reply purchases(Call c, String key) {
        User user = c.user();
        if (user == null) {
            return text(401, "no session");
        }
        JsonObject r = new JsonObject();
        r.add(key, gson.toJsonTree("subs".equals(key) ? user.subscriptions : user.orders));
        return json(r);
    }

    /**
     * Binds a store receipt to the signed-in user: only a receipt whose signature verifies with the
     * purchase key, for a product that maps to a package, grants anything.
     */
    private Reply purchase(Call c) {
        User user = c.user();
        String receipt = c.param("receipt");
        if (user == null || receipt == null || !verify(receipt, c.param("googleplaysignature"))) {
            return code("failedorder");
        }
        JsonObject r = JsonParser.parseString(receipt).getAsJsonObject();
        String productId = r.has("productId") ? r.get("productId").getAsString() : null;
        String orderId = r.has("orderId") ? r.get("orderId").getAsString() : receipt;
        String rule = data.getAsJsonObject("config").getAsJsonObject("sections")
                .getAsJsonObject("nl.service.purchase.settings").get("skuRule_android").getAsString();
        for (JsonElement e : data.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            if (rule.replace("{sku}", p.get("sku").getAsString().toLowerCase()).equals(productId)) {
                synchronized (state) {
                    grant(user, p, orderId);
                    save();
                }
                return code("success");
            }
        }
        return code("failedorder");
    }

    /** Adds the package once per order id: a PPV order of its game, or a subscription of its days. */
    private void grant(User user, JsonObject p, String orderId) {
        if (user.subscriptions.stream().anyMatch(s -> orderId.equals(s.orderId))
                || user.orders.stream().anyMatch(o -> orderId.equals(o.orderId))) {
            return;
        }
        String now = DATE_TIME.format(ZonedDateTime.now(SERVER_ZONE));
        if (p.get("isPPV").getAsBoolean()) {
            Order o = new Order();
            o.gameId = p.get("gameId").getAsString();
            o.description = p.get("name").getAsString() + ": "
                    + game(find("games", o.gameId), user).get("name").getAsString();
            o.purchaseDate = now;
            o.price = p.getAsJsonObject("price");
            o.orderId = orderId;
            user.orders.add(o);
        } else {
            Subscription s = new Subscription();
            s.name = p.get("name").getAsString();
            s.billedDate = now;
            s.expires = System.currentTimeMillis() + p.get("days").getAsLong() * 86400000L;
            s.orderId = orderId;
            user.subscriptions.add(s);
        }
    }

    /** SHA1withRSA over the receipt's UTF-8 bytes, checked with the public purchase key. */
    private boolean verify(String receipt, String signature) {
        if (signature == null) {
            return false;
        }
        try {
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.getDecoder().decode(data.get("purchaseKey").getAsString()))));
            check.update(receipt.getBytes(StandardCharsets.UTF_8));
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (Exception e) {
            return false;
        }
    }

    // ---- streams --------------------------------------------------------------------------

    /**
     * A stream URL on this server for an entitled user; 403 without access or before a game
     * starts, 404 for an unknown id.
     */
    private Reply publishPoint(Call c) {
        String kind = "video".equalsIgnoreCase(c.param("type")) ? "programs" : "games";
        JsonObject item = find(kind, c.param("id"));
        if (item == null) {
            return text(404, "no " + kind + " " + c.param("id"));
        }
        boolean game = "games".equals(kind);
        if (game ? !gameAccess(item, c.user()) || gameState(item) == 0 : !programAccess(item, c.user())) {
            return text(403, "no access");
        }
        String mode = !game ? "vod" : c.param("rt") != null ? "highlight"
                : gameState(item) == 3 || "archive".equalsIgnoreCase(c.param("pm")) ? "archive"
                : "dvr_live".equalsIgnoreCase(c.param("pm")) ? "dvr" : "live";
        String token = newId();
        streams.put(token, kind + "/" + item.get("id").getAsString() + "/" + mode);
        JsonObject r = new JsonObject();
        r.addProperty("path", base + "/media/" + token + ".m3u8");
        return json(r);
    }

    /** An HLS playlist for a token a publish point gave, and its (tiny, empty) segments. */
    private Reply media(String name) {
        Matcher m = Pattern.compile("([0-9a-f]+)(?:\\.m3u8|/(\\d+)\\.ts)").matcher(name);
        String stream = m.matches() ? streams.get(m.group(1)) : null;
        if (stream == null) {
            return text(404, "no stream");
        }
        if (m.group(2) != null) {
            byte[] ts = new byte[188 * 7];
            for (int i = 0; i < ts.length; i += 188) {
                // MPEG-TS null packets (PID 0x1FFF).
                Arrays.fill(ts, i + 4, i + 188, (byte) 0xff);
                ts[i] = 0x47;
                ts[i + 1] = 0x1f;
                ts[i + 2] = (byte) 0xff;
                ts[i + 3] = 0x10;
            }
            return new Reply(200, "video/mp2t", ts);
        }
        String[] parts = stream.split("/");
        JsonObject item = find(parts[0], parts[1]);
        long seconds;
        int first = 0;
        if ("vod".equals(parts[2])) {
            seconds = parseDuration(item.get("runtime").getAsString());
        } else if ("highlight".equals(parts[2])) {
            seconds = 300;
        } else {
            long played = (System.currentTimeMillis() - start(item).toInstant().toEpochMilli()) / 1000;
            seconds = Math.min(played, item.get("minutes").getAsLong() * 60);
            first = "live".equals(parts[2]) ? (int) Math.max(0, seconds / SEGMENT_SECONDS - 3) : 0;
        }
        boolean ended = !"live".equals(parts[2]) && !"dvr".equals(parts[2]);
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        sb.append(ended ? "#EXT-X-PLAYLIST-TYPE:VOD\n" : "dvr".equals(parts[2]) ? "#EXT-X-PLAYLIST-TYPE:EVENT\n" : "");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        for (int i = first; i * (long) SEGMENT_SECONDS < seconds; i++) {
            sb.append("#EXTINF:").append(Math.min(SEGMENT_SECONDS, seconds - i * (long) SEGMENT_SECONDS)).append(".0,\n")
                    .append(m.group(1)).append('/').append(i).append(".ts\n");
        }
        sb.append(ended ? "#EXT-X-ENDLIST\n" : "");
        return new Reply(200, "application/vnd.apple.mpegurl", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers --------------------------------------------------------------------------

    private Reply code(String code) {
        return json(codeJson(code));
    }

    private JsonObject codeJson(String code) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        return r;
    }

    private Reply json(JsonElement body) {
        if (failedGeo && body.isJsonObject()) {
            body.getAsJsonObject().add("failedgeo", data.get("failedGeo"));
        }
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private String message(String key) {
        JsonElement m = data.getAsJsonObject("messages").get(key);
        return m == null ? key : m.getAsString();
    }

    private String withBase(String value) {
        return value.replace("{base}", base);
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            map.put(e.getKey(), e.getValue().getAsString());
        }
        return map;
    }

    private static boolean has(JsonObject o, String flag) {
        return o.has(flag) && o.get(flag).getAsBoolean();
    }

    private static String lower(String s) {
        return s == null ? null : s.trim().toLowerCase();
    }

    private static String slug(String name) {
        return name.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "H:MM:SS" or "M:SS" to seconds. */
    private static long parseDuration(String runtime) {
        long seconds = 0;
        for (String part : runtime.split(":")) {
            seconds = seconds * 60 + Long.parseLong(part);
        }
        return seconds;
    }

    private String newId() {
        return new BigInteger(128, random).toString(16);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(sha.digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        try {
            Files.write(stateFile.toPath(), gson.toJson(state).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void parseForm(String form, Map<String, List<String>> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** A 16x16 PNG of one colour (images are placeholders, coloured by their path). */
    private static byte[] png(int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < 16; y++) {
                    z.write(0);
                    for (int x = 0; x < 16; x++) {
                        z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(png);
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(body);
        out.writeInt(body.length);
        out.writeBytes(type);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
