/*
 * Runs a JDK HttpServer on the loopback address, and every request goes through serve. serve calls
 * route while holding the server's own lock, so handlers and the synchronized accessors see one
 * consistent state; any throwable becomes a 500 text reply. route tries paths in a fixed order:
 * the /2.4/ API handled by AppApi, then /v1/ SDK calls checked against the seed's app key and
 * secret key, then any .png path drawn as a one-colour image, then the game, user, feed, picture,
 * numbered, feedback and standings pages, and otherwise 404. Fixed data comes from the seed file
 * parsed into a Catalog, while what callers send builds up in the per-kind record lists and the
 * invite link table.
 */
package localserver;

import static localserver.Json.i;
import static localserver.Json.list;
import static localserver.Json.map;
import static localserver.Json.obj;
import static localserver.Json.str;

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
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Local stand-in for the app's servers and the invites SDK's servers, on 127.0.0.1 (port 80
 * unless told otherwise). It answers the app's API under /2.4/, the web pages and images the app
 * fetches, and the SDK's /v1/ calls, all from the seed file plus what the callers store.
 *
 * <pre>
 * LocalServer server = new LocalServer(8080, Paths.get("stubs/server/seed.json"));
 * server.start(); ... server.stop();
 * </pre>
 * or standalone: {@code java localserver.LocalServer [port] [seed file]}.
 */
public final class LocalServer {
    public static final Path DEFAULT_SEED = Paths.get("stubs", "server", "seed.json");
    private static final Logger LOG = Logger.getLogger("LocalServer");

    private final int port;
    private final Catalog catalog;
    private final AppApi app;
    private final Map<String, List<Map<String, Object>>> records = new LinkedHashMap<>();
    /** The SDK's invite links: key to {app key, udid}. */
    private final Map<String, String[]> inviteLinks = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public LocalServer() throws IOException {
        this(80, DEFAULT_SEED);
    }

    public LocalServer(int port) throws IOException {
        this(port, DEFAULT_SEED);
    }

    public LocalServer(int port, Path seedFile) throws IOException {
        this.port = port;
        for (String kind : new String[] {"shares", "invites", "discussions", "feedback", "emails", "events"}) {
            records.put(kind, Collections.synchronizedList(new ArrayList<>()));
        }
        Map<String, Object> seed = Json.parseObject(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
        catalog = new Catalog(seed, System.currentTimeMillis());
        app = new AppApi(catalog, records);
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        executor = Executors.newFixedThreadPool(8, task -> {
            Thread t = new Thread(task, "LocalServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        LOG.info("local server on 127.0.0.1:" + getPort());
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The bound port (useful when constructed with port 0). */
    public int getPort() {
        return server != null ? server.getAddress().getPort() : port;
    }

    /**
     * What callers have left here: "shares", "invites", "discussions" (fantasy), "feedback",
     * "emails" (SDK) and "events" (SDK), each a list of records.
     */
    public List<Map<String, Object>> getRecords(String kind) {
        return records.get(kind);
    }

    /** Whether the stored user follows the other one. */
    public synchronized boolean isFollowing(int user, int followed) {
        AppApi.User u = app.users.get(user);
        return u != null && u.following.contains(followed);
    }

    /** What a device last registered ("registration_id", "timezone", "user"), or null. */
    public synchronized Map<String, Object> getDevice(String deviceId) {
        return app.device(deviceId);
    }

    /** The prefs stored for the user of a session cookie ("teams", "leagues", ...), or null. */
    public synchronized Map<String, Object> getPrefs(String userCookie) {
        return app.prefsOf(userCookie);
    }

    /**
     * A stored user's fantasy state: "accounts" (site id → "username", "status" 1 connected, 2
     * sign-in expired) and "team_prefs" (team id → the alert switches uploaded), or null.
     */
    public synchronized Map<String, Object> getFantasy(int user) {
        AppApi.User u = app.users.get(user);
        return u == null ? null : obj("accounts", new LinkedHashMap<>(u.fantasy), "team_prefs", new LinkedHashMap<>(u.teamPrefs));
    }

    public static void main(String[] args) throws IOException {
        LocalServer s = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                args.length > 1 ? Paths.get(args[1]) : DEFAULT_SEED);
        s.start();
    }

    // ---- transport

    private void serve(HttpExchange ex) throws IOException {
        try {
            Request r = new Request(ex);
            long now = System.currentTimeMillis();
            synchronized (this) {
                route(ex, r, now);
            }
        } catch (Throwable t) {
            LOG.log(Level.WARNING, "failed: " + ex.getRequestURI(), t);
            send(ex, 500, "text/plain", "server error: " + t);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        ex.sendResponseHeaders(302, -1);
    }

    private static final Pattern API = Pattern.compile("/2\\.4/([a-z_]+)/?");
    /** A game's pages; "<sport>/<league>/game/<id>/" is the game's own page, the one shares link to. */
    private static final Pattern GAME_PAGE = Pattern.compile("/(?:[a-z_]+/[a-z_]+/)?(?:game|2dgraph)/(\\d+)/(?:([a-z_]+)/)?");
    private static final Pattern NUMBERED = Pattern.compile("/(messages|s|sponsored_league|i)/([A-Za-z0-9_]+)/?");
    private static final Pattern STANDINGS = Pattern.compile("/([a-z_]+)/([a-z_]+)/standings/(?:index\\.html)?");
    private static final Pattern USER_PICTURE = Pattern.compile("/users/(\\d+)/picture/?");
    private static final Pattern USER_PAGE = Pattern.compile("/app/2\\.3/user/(\\d+)/?");
    private static final Pattern GAME_FRIENDS = Pattern.compile("/app/2\\.3/game/(\\d+)/friends/?");

    private void route(HttpExchange ex, Request r, long now) throws IOException {
        Matcher m;
        if ((m = API.matcher(r.path)).matches()) {
            Map<String, Object> answer = app.handle(m.group(1), r, now);
            if (answer == null) {
                send(ex, 404, "text/plain", "no such endpoint: " + m.group(1));
            } else {
                send(ex, 200, "application/json; charset=utf-8", Json.write(answer));
            }
        } else if (r.path.startsWith("/v1/")) {
            send(ex, 200, "application/json; charset=utf-8", Json.write(sdk(r.path.substring(4).replace("/", ""), r, now)));
        } else if (r.path.endsWith(".png")) {
            send(ex, 200, "image/png", png(r));
        } else if ((m = GAME_PAGE.matcher(r.path)).matches() && catalog.games.containsKey(Integer.parseInt(m.group(1)))) {
            String tab = r.path.startsWith("/2dgraph/") ? "graph" : m.group(2) == null ? "game" : m.group(2);
            send(ex, 200, "text/html; charset=utf-8", gamePage(catalog.games.get(Integer.parseInt(m.group(1))), tab, now));
        } else if ((m = USER_PAGE.matcher(r.path)).matches() && app.userPage(Integer.parseInt(m.group(1)), r, now) != null) {
            send(ex, 200, "text/html; charset=utf-8", app.userPage(Integer.parseInt(m.group(1)), r, now));
        } else if ((m = GAME_FRIENDS.matcher(r.path)).matches() && catalog.games.containsKey(Integer.parseInt(m.group(1)))) {
            send(ex, 200, "text/html; charset=utf-8", app.gameFriendsPage(Integer.parseInt(m.group(1)), r, now));
        } else if (r.path.equals("/app/2.3/feed/")) {
            send(ex, 200, r.param("since") != null ? "text/plain" : "text/html; charset=utf-8", app.feedPage(r, now));
        } else if ((m = USER_PICTURE.matcher(r.path)).matches() && app.users.containsKey(Integer.parseInt(m.group(1)))) {
            redirect(ex, r.web() + "static/img/users/" + m.group(1) + ".png");
        } else if ((m = NUMBERED.matcher(r.path)).matches()) {
            numbered(ex, r, m.group(1), m.group(2));
        } else if (r.path.equals("/mail_feedback/") && r.param("feedback") != null) {
            records.get("feedback").add(obj("name", r.param("name"), "email", r.param("email"), "feedback", r.param("feedback"),
                    "device_type", r.param("device_type"), "system_info", r.param("system_info"), "time", Catalog.ts(now)));
            send(ex, 200, "text/plain", "sent");
        } else if ((m = STANDINGS.matcher(r.path)).matches() && standings(m.group(1), m.group(2), now) != null) {
            send(ex, 200, "text/html; charset=utf-8", standings(m.group(1), m.group(2), now));
        } else {
            send(ex, 404, "text/plain", "not found: " + r.path);
        }
    }

    private void numbered(HttpExchange ex, Request r, String kind, String key) throws IOException {
        switch (kind) {
            case "messages": {
                Map<String, Object> required = map(catalog.seed.get("required_message"));
                if (key.equals("required") && !required.isEmpty()) {
                    send(ex, 200, "text/html; charset=utf-8", str(required.get("html")));
                    return;
                }
                for (Object o : list(catalog.seed.get("messages"))) {
                    if (str(map(o).get("id")).equals(key)) {
                        send(ex, 200, "text/html; charset=utf-8", str(map(o).get("html")));
                        return;
                    }
                }
                break;
            }
            case "s": {
                String url = app.shortUrl(i(key));
                if (url != null) {
                    redirect(ex, url.matches("(?i)https?://.*") ? url : "http://" + url);
                    return;
                }
                break;
            }
            case "sponsored_league": {
                for (Object o : map(catalog.seed.get("sponsored_leagues")).values()) {
                    for (Object link : list(o)) {
                        if (str(map(link).get("id")).equals(key)) {
                            redirect(ex, r.web() + "static/img/sponsors/" + key + ".png?w=" + r.param("w", "320") + "&h=" + r.param("h", "50"));
                            return;
                        }
                    }
                }
                break;
            }
            case "i": {
                Map<String, Object> sdkApp = inviteLinks.containsKey(key) ? sdkApp(inviteLinks.get(key)[0]) : null;
                if (sdkApp != null) {
                    redirect(ex, str(map(sdkApp.get("configs")).get("app.url")));
                    return;
                }
                break;
            }
            default:
                break;
        }
        send(ex, 404, "text/plain", "not found: " + r.path);
    }

    // ---- pages and images

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A game's tab page (preview, recap, stats, ...) made from its current state. */
    private String gamePage(Map<String, Object> game, String tab, long now) {
        Catalog.GameOptions o = new Catalog.GameOptions();
        Map<String, Object> g = catalog.gameJson(game, now, o);
        StringBuilder body = new StringBuilder();
        body.append("<p>").append(escape(str(g.get("subtitle")))).append(" &middot; ").append(escape(str(g.get("date")))).append(" UTC</p>");
        int status = i(g.get("status"));
        if (status == 0) {
            body.append("<p>").append(escape(str(g.get("pre_game_teaser")))).append("</p><p>Excitement forecast: ").append(g.get("gex_predict")).append("</p>");
        } else {
            List<Object> score = list(list(g.get("scores")).get(0));
            body.append("<table><tr><td>").append(escape(str(g.get("away_team")))).append("</td><td>").append(score.get(0)).append("</td></tr><tr><td>")
                    .append(escape(str(g.get("home_team")))).append("</td><td>").append(score.get(1)).append("</td></tr></table>");
            body.append("<p>").append(escape(str(g.get("game_clock")))).append(" &middot; ").append(escape(str(g.get("gex_teaser"))))
                    .append(" &middot; excitement ").append(g.get("gex")).append("</p>");
        }
        String title = tab.substring(0, 1).toUpperCase() + tab.substring(1).replace('_', ' ') + ": " + g.get("title");
        return html(title, body.toString());
    }

    /** Won-lost records of a league's teams from its completed games, best first. */
    private String standings(String sportSlug, String leagueSlug, long now) {
        Map<String, Object> league = null;
        for (Map<String, Object> l : catalog.leagues.values()) {
            if (str(l.get("slug")).equals(leagueSlug) && str(catalog.sportOf(l).get("slug")).equals(sportSlug)) {
                league = l;
            }
        }
        if (league == null) {
            return null;
        }
        Map<Integer, int[]> record = new LinkedHashMap<>();
        for (Map<String, Object> t : catalog.teams.values()) {
            if (i(t.get("league_id")) == i(league.get("id"))) {
                record.put(i(t.get("id")), new int[2]);
            }
        }
        for (Map<String, Object> g : catalog.games.values()) {
            if (i(g.get("league_id")) != i(league.get("id")) || catalog.status(g, now) != 2) {
                continue;
            }
            int[] s = catalog.score(g, now);
            if (s[0] != s[1]) {
                record.get(i(g.get(s[0] > s[1] ? "away" : "home")))[0]++;
                record.get(i(g.get(s[0] > s[1] ? "home" : "away")))[1]++;
            }
        }
        List<Integer> ids = new ArrayList<>(record.keySet());
        ids.sort((a, b) -> (record.get(b)[0] - record.get(b)[1]) - (record.get(a)[0] - record.get(a)[1]));
        StringBuilder rows = new StringBuilder("<table><tr><th>Team</th><th>W</th><th>L</th></tr>");
        for (Integer id : ids) {
            rows.append("<tr><td>").append(escape(str(catalog.teams.get(id).get("name")))).append("</td><td>").append(record.get(id)[0])
                    .append("</td><td>").append(record.get(id)[1]).append("</td></tr>");
        }
        return html(str(league.get("name")) + " standings", rows.append("</table>").toString());
    }

    private static final Pattern TEAM_LOGO = Pattern.compile(".*/teams/\\d+/[a-z_]+/[a-z_]+/(\\d+)\\.png");

    /** A one-colour PNG: a team's colour for its logo, else a colour drawn from the path; size from w and h. */
    private byte[] png(Request r) throws IOException {
        int w = Math.max(1, Math.min(2048, r.param("w") == null ? 100 : r.intParam("w")));
        int h = Math.max(1, Math.min(2048, r.param("h") == null ? 100 : r.intParam("h")));
        Color color = new Color(r.path.hashCode() & 0xffffff);
        Matcher m = TEAM_LOGO.matcher(r.path);
        if (m.matches() && catalog.teams.containsKey(Integer.parseInt(m.group(1)))) {
            color = Color.decode(str(catalog.teams.get(Integer.parseInt(m.group(1))).get("color")));
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ---- the invites SDK's API (configs, metadata, url, send_emails, events)

    private Map<String, Object> sdkApp(String appKey) {
        for (Object o : list(catalog.seed.get("sdk_apps"))) {
            if (str(map(o).get("app_key")).equals(appKey)) {
                return map(o);
            }
        }
        return null;
    }

    private Map<String, Object> sdk(String call, Request r, long now) {
        Map<String, Object> sdkApp = sdkApp(r.param("app_key"));
        if (sdkApp == null || !str(sdkApp.get("secret_key")).equals(r.param("secret_key"))) {
            return obj("result", -1, "msg", "Unknown app key or wrong secret key");
        }
        String udid = r.param("udid", "");
        switch (call) {
            case "configs":
                return obj("result", 0, "configs", sdkApp.get("configs"));
            case "metadata": {
                Map<String, Object> meta = new LinkedHashMap<>(map(sdkApp.get("metadata")));
                int events = 0, invites = 0;
                for (Map<String, Object> e : records.get("events")) {
                    if (udid.equals(e.get("udid"))) {
                        events++;
                        invites += "user_contacts_list_send".equals(e.get("name")) ? i(map(e.get("metadata")).get("count")) : 0;
                    }
                }
                meta.put("udid", udid);
                meta.put("events", events);
                meta.put("invites_sent", invites);
                return obj("result", 0, "metadata", meta);
            }
            case "url": {
                String key = null;
                for (Map.Entry<String, String[]> e : inviteLinks.entrySet()) {
                    key = e.getValue()[0].equals(sdkApp.get("app_key")) && e.getValue()[1].equals(udid) ? e.getKey() : key;
                }
                if (key == null) {
                    key = Integer.toString(inviteLinks.size() + 1, 36) + Integer.toHexString((udid + sdkApp.get("app_key")).hashCode());
                    inviteLinks.put(key, new String[] {str(sdkApp.get("app_key")), udid});
                }
                return obj("result", 0, "url", r.web() + "i/" + key + "/");
            }
            case "send_emails": {
                List<Object> to = list(Json.parse(r.param("to_emails", "[]")));
                List<String> addresses = new ArrayList<>();
                for (Object o : to) {
                    String address = o instanceof Map ? str(map(o).get("value")) : str(o);
                    if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        return obj("result", -1, "msg", "Not an email address: " + address);
                    }
                    addresses.add(address);
                }
                if (addresses.isEmpty()) {
                    return obj("result", -1, "msg", "No recipients");
                }
                for (String address : addresses) {
                    records.get("emails").add(obj("app_key", sdkApp.get("app_key"), "udid", udid, "from_email", r.param("from_email"),
                            "from_name", r.param("from_name"), "to", address, "time", Catalog.ts(now)));
                }
                return obj("result", 0, "sent", addresses.size());
            }
            case "events": {
                List<Object> events = list(Json.parse(r.param("events", "[]")));
                for (Object o : events) {
                    Map<String, Object> e = new LinkedHashMap<>(map(o));
                    e.put("app_key", sdkApp.get("app_key"));
                    e.put("udid", udid);
                    records.get("events").add(e);
                }
                return obj("result", 0, "received", events.size());
            }
            default:
                return obj("result", -1, "msg", "Unknown call: " + call);
        }
    }
}
