/*
 * Answers the app's JSON endpoints and renders its social web pages from state held in memory. The
 * constructor builds users and shares from the catalog's seed, and the catalog supplies games,
 * teams, leagues and providers. handle resolves the caller from user_cookie and answers catalog
 * endpoints for anyone. Account, social and fantasy endpoints run only for a known cookie. All
 * endpoints and the page methods read and change the same user, cookie, device and record state,
 * so a share created here shows at once in the feeds and game pages.
 */
package localserver;

import static localserver.Json.bool;
import static localserver.Json.i;
import static localserver.Json.list;
import static localserver.Json.map;
import static localserver.Json.obj;
import static localserver.Json.str;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The app's API under /2.4/: accounts, devices, social, fantasy and the games catalog, all
 * answered from the stored state. Every answer is a JSON object with an int "result" (0 ok) and a
 * "msg" on failure.
 */
final class AppApi {
    /** A stored account; anonymous ones have no email. */
    static final class User {
        /**
         * Key of the users map; ids from the seed or from nextUserId.
         */
        final int id;
        /**
         * Stays null for anonymous users made by login; register and changeCredentials set it.
         */
        String email;
        /**
         * Hex of 8 random bytes, renewed by every setPassword call.
         */
        String salt;
        /**
         * SHA-256 hex of salt + ":" + password; null for anonymous users, so checks always fails
         * for them.
         */
        String hash;
        String fname = "";
        String lname = "";
        /**
         * Set for accounts made per device in login; register clears it and keeps the same id.
         */
        boolean anonymous;
        boolean expert;
        String title = "";
        /**
         * Replaced as a whole by the prefs endpoint, which turns the "leagues", "league_groups"
         * and "teams" lists into maps keyed by id text.
         */
        Map<String, Object> prefs = new LinkedHashMap<>();
        /**
         * Provider name to that provider's id; one id per provider, and bySocial finds owners
         * through it.
         */
        final Map<String, String> social = new LinkedHashMap<>();
        /**
         * Ids of followed users in the order they were followed, which is the order follows lists
         * them.
         */
        final Set<Integer> following = new LinkedHashSet<>();
        /** Fantasy accounts by site id: "username" and "status" (1 connected, 2 sign-in expired). */
        final Map<Integer, Map<String, Object>> fantasy = new LinkedHashMap<>();
        /**
         * Seed team ids that myTeams hides; nothing here removes them again, not even
         * fantasy_disconnect.
         */
        final Set<Integer> deletedTeams = new LinkedHashSet<>();
        /**
         * "site:competition" to the team ids seen at the last login, fantasy_login or
         * fantasy_update_teams, so the next update can tell whether they changed.
         */
        final Map<String, Set<Integer>> syncedTeams = new HashMap<>();
        /**
         * Per-team notification prefs keyed by team id text; fantasy_team_delete drops the entry.
         */
        final Map<String, Object> teamPrefs = new LinkedHashMap<>();

        User(int id) {
            this.id = id;
        }

        /**
         * Trimmed so one missing part leaves no stray space: "" and "Smith" give "Smith", and two
         * empty parts give "".
         */
        String name() {
            return (fname + " " + lname).trim();
        }
    }

    /**
     * Source of games, teams, leagues, providers and the seed read by the constructor and several
     * endpoints.
     */
    private final Catalog cat;
    /**
     * Shared with the caller; it must hold lists under "shares", "invites" and "discussions"
     * before construction, as they are appended to without a check.
     */
    private final Map<String, List<Map<String, Object>>> records;
    final Map<Integer, User> users = new LinkedHashMap<>();
    /**
     * Cookie text to user id. Entries are only added here, so each login or credential change adds
     * a new cookie and earlier ones keep working.
     */
    private final Map<String, Integer> cookies = new HashMap<>();
    /**
     * Device id to its anonymous user, so repeated anonymous logins from one device reuse one
     * account.
     */
    private final Map<String, Integer> anonByDevice = new HashMap<>();
    /**
     * Device id to its owning user, push registration id and timezone, as last posted by the
     * device endpoint.
     */
    private final Map<String, Map<String, Object>> devices = new HashMap<>();
    /**
     * The n-th stored URL is served as short URL n, counting from 1.
     */
    private final List<String> shortUrls = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * Raised past every seeded id in the constructor: seed ids 1000 and 1005 leave it at 1006, so
     * new accounts never reuse a seeded id.
     */
    private int nextUserId = 1000;

    AppApi(Catalog cat, Map<String, List<Map<String, Object>>> records) {
        this.cat = cat;
        this.records = records;
        // Each seed user gets a new salt, so stored hashes differ between runs even for the same
        // seed password.
        for (Object o : list(cat.seed.get("users"))) {
            Map<String, Object> s = map(o);
            User u = new User(i(s.get("id")));
            u.email = str(s.get("email"));
            setPassword(u, str(s.get("password")));
            u.fname = str(s.get("fname"));
            u.lname = str(s.get("lname"));
            u.expert = bool(s.get("expert"));
            u.title = str(s.get("title"));
            u.prefs = new LinkedHashMap<>(map(s.get("prefs")));
            // A seed Facebook id becomes the "facebook" entry of social, which bySocial and friend
            // lookups use.
            if (s.containsKey("facebook_id")) {
                u.social.put("facebook", str(s.get("facebook_id")));
            }
            for (Object f : list(s.get("following"))) {
                u.following.add(i(f));
            }
            for (Object a : list(s.get("fantasy_accounts"))) {
                Map<String, Object> acct = map(a);
                // A seed account marked expired gets status 2 and any other gets 1, the two values
                // siteJson and SITE_STATUS read.
                u.fantasy.put(i(acct.get("site_id")), obj("username", acct.get("username"), "status", bool(acct.get("expired")) ? 2 : 1));
            }
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        for (Object o : list(cat.seed.get("shares"))) {
            // Copied so adding user_name leaves the seed map unchanged; each share's user must be
            // one of the seed users above, since its name is looked up.
            Map<String, Object> s = new LinkedHashMap<>(map(o));
            s.put("user_name", users.get(i(s.get("user"))).name());
            records.get("shares").add(s);
        }
    }

    /**
     * result 0 goes in first, so it leads the answer; kv holds alternating keys and values for
     * obj.
     */
    private static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = obj("result", 0);
        m.putAll(obj(kv));
        return m;
    }

    /**
     * code is one of the negative error codes the endpoints use, e.g. -1 for bad input and -21 for
     * an unknown cookie.
     */
    private static Map<String, Object> fail(int code, String msg, Object... kv) {
        Map<String, Object> m = obj("result", code, "msg", msg);
        m.putAll(obj(kv));
        return m;
    }

    /** Answers one endpoint; null when there is no such endpoint. */
    Map<String, Object> handle(String endpoint, Request r, long now) {
        // A missing or unknown user_cookie leaves me null; the catalog endpoints below accept that
        // and treat the caller as signed out.
        User me = cookies.containsKey(r.param("user_cookie", "")) ? users.get(cookies.get(r.param("user_cookie"))) : null;
        switch (endpoint) {
            case "sportinfo": {
                Set<String> objects = new LinkedHashSet<>();
                // Empty segments are skipped, so "a,,b" and a trailing comma both give just a and
                // b.
                for (String s : r.param("objects", "").split(",")) {
                    if (!s.isEmpty()) {
                        objects.add(s);
                    }
                }
                Map<String, Object> m = ok();
                m.putAll(cat.sportInfo(objects));
                return m;
            }
            case "teams": return teams(r);
            case "local_teams": return localTeams(r);
            case "tv_providers":
                return r.param("postal_code") == null ? fail(-1, "postal_code required") : ok("providers", cat.providers(r.param("postal_code")));
            case "games": return games(r, me, now);
            case "game": return game(r, me, now);
            case "gamedates": return gameDates(r, me, now);
            case "gamecounts": return gameCounts(r, me, now);
            case "login": return login(r);
            // A device is known only after the device endpoint has stored it for some user.
            case "ping": return devices.containsKey(r.param("device_id", "")) ? ok() : fail(-11, "Unknown device");
            case "messages": return messages(r, now);
            case "shorten_url": {
                if (r.param("url", "").isEmpty()) {
                    return fail(-1, "url required");
                }
                // Numbers are positions in shortUrls: the third URL stored is answered as web +
                // "s/3", and shortUrl(3) gives it back.
                shortUrls.add(r.param("url"));
                return ok("short_url", r.web() + "s/" + shortUrls.size());
            }
            default:
                break;
        }
        // Unknown endpoints give null before the cookie check, so the caller can tell "no such
        // endpoint" from the -21 answer.
        if (!isUserEndpoint(endpoint)) {
            return null;
        }
        if (me == null) {
            return fail(-21, "Invalid user cookie");
        }
        switch (endpoint) {
            case "register_user": return register(r, me);
            case "change_credentials": return changeCredentials(r, me);
            case "profile": return profile(r, me);
            case "prefs": return prefs(r, me);
            case "device": return device(r, me);
            case "social_associate": return socialAssociate(r, me);
            case "social_recommend_prefs": return recommend(r, me);
            case "find_friends": return findFriends(r, me);
            case "invite": return invite(r, me, now);
            case "search_users": return searchUsers(r, me);
            case "follow_user": return follow(r, me);
            case "follows": return follows(r, me);
            case "expert_thuuzers": return experts(me);
            case "create_share": return createShare(r, me, now);
            // Every remaining user endpoint starts with "fantasy_"; fantasy returns null for
            // unknown names of that form.
            default: return fantasy(endpoint, r, me, now);
        }
    }

    /**
     * Must list every case of the second switch except the fantasy ones, or that endpoint would
     * answer null.
     */
    private static boolean isUserEndpoint(String e) {
        return List.of("register_user", "change_credentials", "profile", "prefs", "device", "social_associate",
                "social_recommend_prefs", "find_friends", "invite", "search_users", "follow_user", "follows",
                "expert_thuuzers", "create_share").contains(e) || e.startsWith("fantasy_");
    }

    // ---- accounts

    private void setPassword(User u, String password) {
        // 8 bytes give a 16-character hex salt; the hash is 64 hex characters.
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        u.salt = hex(salt);
        u.hash = digest(u.salt + ":" + password);
    }

    /**
     * False for an anonymous user (no hash) or a missing password, so neither needs a check at the
     * call sites.
     */
    private static boolean checks(User u, String password) {
        return u.hash != null && password != null && u.hash.equals(digest(u.salt + ":" + password));
    }

    /**
     * SHA-256 must be present on every Java platform, so the exception is not expected in
     * practice.
     */
    private static String digest(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // %02x prints a negative byte unsigned, e.g. -1 as "ff", so each byte is exactly two
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** A cookie whose first ':' segment is URL-safe Base64 of {"u":"<id>"}. */
    private String cookieFor(User u) {
        // For user 1000 the head is unpadded URL-safe Base64 of {"u":"1000"}; lookups match the
        // whole cookie text, so the head alone identifies no session.
        String head = Base64.getUrlEncoder().withoutPadding().encodeToString(("{\"u\":\"" + u.id + "\"}").getBytes(StandardCharsets.UTF_8));
        byte[] token = new byte[12];
        random.nextBytes(token);
        // 12 random bytes add 24 hex characters after the colon.
        String cookie = head + ":" + hex(token);
        cookies.put(cookie, u.id);
        return cookie;
    }

    /** Decodes "B" + Base64 (URL-safe or not, padded or not, wrapped or not) of a JSON object. */
    static Map<String, Object> decodeB(String value) {
        if (value == null) {
            return null;
        }
        // Only one leading "B" is dropped; whitespace and '=' are removed and the URL-safe '-' and
        // '_' mapped back, so either alphabet decodes.
        String b = (value.startsWith("B") ? value.substring(1) : value).replaceAll("[\\s=]", "").replace('-', '+').replace('_', '/');
        // Pads back to a multiple of 4, e.g. 22 characters get "==" appended.
        while (b.length() % 4 != 0) {
            b += "=";
        }
        // The decoder throws IllegalArgumentException on bad Base64, which every caller catches to
        // answer a bad-parameters failure.
        return Json.parseObject(new String(Base64.getDecoder().decode(b), StandardCharsets.UTF_8));
    }

    /**
     * The first key holding a non-null value wins; with none, the answer is "".
     */
    private static String first(Map<String, Object> m, String... keys) {
        for (String k : keys) {
            if (m.get(k) != null) {
                return str(m.get(k));
            }
        }
        return "";
    }

    /** The name in a credentials object: "email" (App.encodeToken) or "user" (App.encodeCredentials). */
    static String credName(Map<String, Object> cred) {
        // Trimmed, unlike the password, so stray spaces around an email still match in byEmail.
        return first(cred, "email", "user").trim();
    }

    /** The password in a credentials object (both encoders): "pwd". */
    static String credPassword(Map<String, Object> cred) {
        return first(cred, "pwd");
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            // Case-insensitive, so "Ann@x" and "ann@x" are one address for login and for the
            // in-use checks.
            if (!u.anonymous && u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    private User bySocial(String prov, String sid) {
        for (User u : users.values()) {
            // An empty or missing id never matches, so users without a link for that provider
            // cannot be found by "".
            if (sid != null && !sid.isEmpty() && sid.equals(u.social.get(prov))) {
                return u;
            }
        }
        return null;
    }

    /**
     * Tries login_params, then social_params, then falls back to the device's anonymous account; a
     * failed credential check never falls through to the next mode.
     */
    private Map<String, Object> login(Request r) {
        User u;
        try {
            if (r.param("login_params") != null) {
                Map<String, Object> cred = decodeB(r.param("login_params"));
                u = byEmail(credName(cred));
                if (u == null || !checks(u, credPassword(cred))) {
                    return fail(-10, "Invalid email or password");
                }
            } else if (r.param("social_params") != null) {
                Map<String, Object> s = decodeB(r.param("social_params"));
                u = bySocial(str(s.get("prov")), str(s.get("sid")));
                if (u == null) {
                    return fail(-10, "No account for this " + str(s.get("prov")) + " id");
                }
            } else {
                Integer anon = anonByDevice.get(r.param("device_id", ""));
                u = anon == null ? null : users.get(anon);
                // Once the device's account has been registered it is no longer anonymous, so a
                // new anonymous user is made and the device is pointed at it.
                if (u == null || !u.anonymous) {
                    u = new User(nextUserId++);
                    u.anonymous = true;
                    users.put(u.id, u);
                    anonByDevice.put(r.param("device_id", ""), u.id);
                }
            }
        } catch (IllegalArgumentException e) {
            return fail(-1, "Bad login parameters");
        }
        // Takes a new snapshot for every connected site and every seed competition, so
        // fantasy_update_teams reports changes since this login.
        for (Integer site : u.fantasy.keySet()) {
            for (Integer comp : competitionIds()) {
                u.syncedTeams.put(site + ":" + comp, teamIds(u, site, comp));
            }
        }
        // Each login issues a fresh cookie; earlier cookies of the user stay valid.
        return ok("user_cookie", cookieFor(u));
    }

    /**
     * Called with the caller's session user, who may be anonymous.
     */
    private Map<String, Object> register(Request r, User me) {
        if (r.param("login_params") == null) {
            return fail(-1, "login_params required");
        }
        Map<String, Object> cred;
        Map<String, Object> s = null;
        try {
            cred = decodeB(r.param("login_params"));
            if (r.param("social_params") != null) {
                s = decodeB(r.param("social_params"));
            }
        } catch (IllegalArgumentException e) {
            return fail(-1, "Bad registration parameters");
        }
        String email = credName(cred);
        if (email.isEmpty() || credPassword(cred).isEmpty()) {
            return fail(-1, "Email and password required");
        }
        User other = byEmail(email);
        // The caller's own email is allowed, so a signed-in user can register again with the same
        // address.
        if (other != null && other != me) {
            return fail(-40, "This email address is already in use");
        }
        if (s != null) {
            User owner = bySocial(str(s.get("prov")), str(s.get("sid")));
            if (owner != null && owner != me) {
                return fail(-41, "This " + str(s.get("prov")) + " account is linked to another account", "email", owner.email);
            }
        }
        // An anonymous caller is upgraded in place, keeping id, prefs and follows; a signed-in
        // caller gets a new account, and the cookie returned belongs to that new account.
        User u = me;
        if (!me.anonymous) {
            u = new User(nextUserId++);
            users.put(u.id, u);
        }
        u.anonymous = false;
        u.email = email;
        setPassword(u, credPassword(cred));
        // Names are overwritten with "" when the parameters are missing.
        u.fname = r.param("first_name", "");
        u.lname = r.param("last_name", "");
        if (s != null) {
            u.social.put(str(s.get("prov")), str(s.get("sid")));
        }
        return ok("user_cookie", cookieFor(u));
    }

    /**
     * An email change needs the current password under "pwd", a password change needs it under
     * "old"; email_params wins when both are sent.
     */
    private Map<String, Object> changeCredentials(Request r, User me) {
        if (me.anonymous) {
            return fail(-10, "Please sign in first");
        }
        try {
            if (r.param("email_params") != null) {
                Map<String, Object> m = decodeB(r.param("email_params"));
                if (!checks(me, str(m.get("pwd")))) {
                    return fail(-10, "Please enter your current password");
                }
                String email = str(m.get("new")).trim();
                if (email.isEmpty()) {
                    return fail(-1, "New email required");
                }
                User other = byEmail(email);
                if (other != null && other != me) {
                    return fail(-40, "This email address is already in use");
                }
                me.email = email;
            } else if (r.param("pwd_params") != null) {
                Map<String, Object> m = decodeB(r.param("pwd_params"));
                if (!checks(me, str(m.get("old")))) {
                    return fail(-10, "Please enter your current password");
                }
                if (str(m.get("new")).isEmpty()) {
                    return fail(-1, "New password required");
                }
                setPassword(me, str(m.get("new")));
            } else {
                return fail(-1, "email_params or pwd_params required");
            }
        } catch (IllegalArgumentException e) {
            return fail(-1, "Bad parameters");
        }
        // A new cookie is issued after either change.
        return ok("user_cookie", cookieFor(me));
    }

    private Map<String, Object> profile(Request r, User me) {
        // Only names present in profile_prefs are changed; a missing or null field keeps its
        // value.
        if (r.param("profile_prefs") != null) {
            Map<String, Object> p = Json.parseObject(r.param("profile_prefs"));
            if (p.get("fname") != null) {
                me.fname = str(p.get("fname"));
            }
            if (p.get("lname") != null) {
                me.lname = str(p.get("lname"));
            }
            return ok();
        }
        List<Object> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : me.social.entrySet()) {
            ids.add(obj("prov", e.getKey(), "sid", e.getValue()));
        }
        // Anonymous users report the placeholder email; social_ids is JSON text written inside the
        // answer, not a nested array.
        return ok("profile_prefs", obj("fname", me.fname, "lname", me.lname, "email", me.anonymous ? "foo@dummy" : me.email,
                "social_ids", Json.write(ids)));
    }

    private Map<String, Object> prefs(Request r, User me) {
        if (r.param("prefs") != null) {
            Map<String, Object> p = Json.parseObject(r.param("prefs"));
            for (String key : new String[] {"leagues", "league_groups", "teams"}) {
                // Each entry is an id or an object with "id": [5, {"id":7}] becomes
                // {"5":{"id":5},"7":{"id":7}}, and a repeated id keeps its last entry.
                if (p.get(key) instanceof List) {
                    Map<String, Object> byId = new LinkedHashMap<>();
                    for (Object o : list(p.get(key))) {
                        byId.put(String.valueOf(o instanceof Map ? i(map(o).get("id")) : i(o)), o instanceof Map ? o : obj("id", i(o)));
                    }
                    p.put(key, byId);
                }
            }
            // Replaces every stored pref, so keys not sent are gone.
            me.prefs = p;
            return ok();
        }
        Map<String, Object> p = new LinkedHashMap<>(me.prefs);
        // tv_provider_name is added to a copy only; the stored prefs keep just the provider id.
        Map<String, Object> provider = p.containsKey("tv_provider") ? cat.provider(str(p.get("tv_provider"))) : null;
        if (provider != null) {
            p.put("tv_provider_name", provider.get("name"));
        }
        return ok("prefs", p);
    }

    /** The stored prefs of the user a session cookie belongs to, or null. */
    Map<String, Object> prefsOf(String cookie) {
        Integer id = cookie == null ? null : cookies.get(cookie);
        return id == null ? null : users.get(id).prefs;
    }

    Map<String, Object> device(String deviceId) {
        return devices.get(deviceId);
    }

    private Map<String, Object> device(Request r, User me) {
        String id = r.param("device_id", "");
        if (r.param("device_prefs") != null) {
            Map<String, Object> d = Json.parseObject(r.param("device_prefs"));
            // Stored even when the registration id is empty; the device then belongs to the user
            // who posted last.
            devices.put(id, obj("user", me.id, "registration_id", str(d.get("registration_id")), "timezone", str(d.get("timezone"))));
            // An empty registration id still saves the device but answers -50 so the app registers
            // for push.
            return str(d.get("registration_id")).isEmpty() ? fail(-50, "Push registration needed") : ok();
        }
        // An unknown device reads as empty registration id and timezone.
        Map<String, Object> d = devices.getOrDefault(id, obj("registration_id", "", "timezone", ""));
        return ok("device_prefs", obj("registration_id", d.get("registration_id"), "timezone", d.get("timezone")));
    }

    private Map<String, Object> messages(Request r, long now) {
        String web = r.web();
        Map<String, Object> required = map(cat.seed.get("required_message"));
        // When the seed has a required message and the client version is below min_vers, only that
        // message's URL is answered.
        if (!required.isEmpty() && r.intParam("zalsavan_vers") < i(required.get("min_vers"))) {
            return ok("timestamp", Catalog.ts(now), "required", obj("url", web + "messages/required/"));
        }
        // Without last_msg_id every seed message is listed; with it only higher ids, e.g. 3 lists
        // ids 4 and up.
        int last = r.param("last_msg_id") == null ? -1 : r.intParam("last_msg_id");
        List<Object> out = new ArrayList<>();
        for (Object o : list(cat.seed.get("messages"))) {
            Map<String, Object> m = map(o);
            if (i(m.get("id")) > last) {
                out.add(obj("id", m.get("id"), "weight", m.get("weight"), "url", web + "messages/" + m.get("id") + "/"));
            }
        }
        return ok("timestamp", Catalog.ts(now), "messages", out);
    }

    String shortUrl(int n) {
        // Out-of-range numbers, including 0, give null.
        return n >= 1 && n <= shortUrls.size() ? shortUrls.get(n - 1) : null;
    }

    // ---- social

    private Map<String, Object> profileJson(User u, User viewer) {
        // sid is the Facebook link or ""; is_fol is from the viewer's side, and is_invited is
        // always false here.
        return obj("uid", u.id, "sid", u.social.getOrDefault("facebook", ""), "name", u.name(), "fname", u.fname, "lname", u.lname,
                "is_fol", viewer.following.contains(u.id), "is_invited", false, "expert", u.expert);
    }

    /**
     * Null for a missing social_params (decodeB gives null) and for Base64 that cannot be read.
     */
    private Map<String, Object> socialParams(Request r) {
        try {
            return decodeB(r.param("social_params"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private Map<String, Object> socialAssociate(Request r, User me) {
        Map<String, Object> s = socialParams(r);
        if (s == null) {
            return fail(-1, "social_params required");
        }
        String prov = str(s.get("prov")), sid = str(s.get("sid"));
        // Unlinking needs the sid sent to be the one currently stored for that provider.
        if (r.flag("delete")) {
            if (!sid.equals(me.social.get(prov))) {
                return fail(-23, "No such association");
            }
            me.social.remove(prov);
            return ok();
        }
        User owner = bySocial(prov, sid);
        if (owner != null && owner != me) {
            return fail(-41, "This " + prov + " account is linked to another account", "email", owner.email);
        }
        // Replaces any earlier id for the same provider.
        me.social.put(prov, sid);
        return ok();
    }

    /** Facebook ids that are friends of sid in the seed's friend lists, either way round. */
    private Set<String> friendSids(String sid) {
        Set<String> sids = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map(cat.seed.get("facebook_friends")).entrySet()) {
            if (e.getKey().equals(sid)) {
                for (Object f : list(e.getValue())) {
                    sids.add(str(f));
                }
            } else if (list(e.getValue()).contains(sid)) {
                sids.add(e.getKey());
            }
        }
        return sids;
    }

    /**
     * Only friends who have linked accounts here count, and the caller is left out.
     */
    private List<User> facebookFriends(String sid, User me) {
        List<User> friends = new ArrayList<>();
        for (String f : friendSids(sid)) {
            User u = bySocial("facebook", f);
            if (u != null && u != me) {
                friends.add(u);
            }
        }
        return friends;
    }

    /** The favourite teams of the user's Facebook friends, most liked first. */
    private Map<String, Object> recommend(Request r, User me) {
        Map<String, Object> s = socialParams(r);
        String sid = s != null ? str(s.get("sid")) : me.social.getOrDefault("facebook", "");
        Map<Integer, Integer> likes = new LinkedHashMap<>();
        for (User f : facebookFriends(sid, me)) {
            for (String team : map(f.prefs.get("teams")).keySet()) {
                likes.merge(i(team), 1, Integer::sum);
            }
        }
        List<Integer> ids = new ArrayList<>(likes.keySet());
        // Sorted by count, highest first: friends liking teams 3 and 5, and 5, give 5 (2) then 3
        // (1). The sort is stable, so ties keep first-seen order.
        ids.sort((a, b) -> likes.get(b) - likes.get(a));
        List<Object> teams = new ArrayList<>();
        for (Integer id : ids) {
            // Teams missing from the catalog are dropped.
            if (cat.teams.containsKey(id)) {
                teams.add(cat.teamJson(cat.teams.get(id)));
            }
        }
        return ok("recommended_prefs", obj("teams", teams));
    }

    private Map<String, Object> findFriends(Request r, User me) {
        Map<String, Object> s = socialParams(r);
        if (s == null) {
            return fail(-1, "social_params required");
        }
        String sid = str(s.get("sid"));
        String mine = me.social.get("facebook");
        // An unlinked caller may ask about any sid; a linked one only about their own.
        if (mine != null && !mine.equals(sid)) {
            return fail(-24, "Your account is linked to another Facebook account");
        }
        List<Object> friends = new ArrayList<>();
        for (User u : facebookFriends(sid, me)) {
            friends.add(profileJson(u, me));
        }
        List<Object> invites = new ArrayList<>();
        // Only the caller's own Facebook invites, as stored by the invite endpoint.
        for (Map<String, Object> inv : records.get("invites")) {
            if (i(inv.get("user")) == me.id && "facebook".equals(inv.get("provider"))) {
                invites.add(obj("sid", inv.get("sid")));
            }
        }
        return ok("friends", friends, "invites", invites);
    }

    private Map<String, Object> invite(Request r, User me, long now) {
        String provider = r.param("provider", "");
        // request_params defaults to an empty object; for email it must carry an "email"
        // containing '@'.
        Map<String, Object> p = Json.parseObject(r.param("request_params", "{}"));
        if (!provider.equals("email") && !provider.equals("facebook")) {
            return fail(-1, "Unknown provider");
        }
        if (provider.equals("email") && !str(p.get("email")).contains("@")) {
            return fail(-1, "A valid email address is required");
        }
        Map<String, Object> rec = obj("user", me.id, "provider", provider, "request_id", r.param("request_id"), "time", Catalog.ts(now));
        // The request's fields are copied into the stored invite after the base fields.
        rec.putAll(p);
        records.get("invites").add(rec);
        return ok();
    }

    private Map<String, Object> searchUsers(Request r, User me) {
        String q = r.param("email", "").trim();
        if (q.isEmpty()) {
            return fail(-1, "email required");
        }
        List<Object> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.anonymous) {
                continue;
            }
            // A query with '@' must equal an email, ignoring case; otherwise it is a
            // case-insensitive part of the full name, so "mit" finds "Ann Smith".
            boolean match = q.contains("@") ? u.email.equalsIgnoreCase(q) : u.name().toLowerCase().contains(q.toLowerCase());
            if (match) {
                found.add(profileJson(u, me));
            }
        }
        return ok("users", found);
    }

    private Map<String, Object> follow(Request r, User me) {
        // Unknown users, anonymous users and the caller themself are refused.
        User target = users.get(r.intParam("followed_user"));
        if (target == null || target.anonymous || target == me) {
            return fail(-1, "No such user");
        }
        // Both directions are set operations, so repeating a follow or unfollow changes nothing.
        if (r.flag("delete")) {
            me.following.remove(target.id);
        } else {
            me.following.add(target.id);
        }
        return ok();
    }

    private Map<String, Object> follows(Request r, User me) {
        // "following" answers only whom the caller follows, "followed" only who follows them, and
        // any other value both lists.
        String type = r.param("type", "both");
        Map<String, Object> m = ok();
        if (!type.equals("followed")) {
            List<Object> following = new ArrayList<>();
            for (Integer id : me.following) {
                following.add(profileJson(users.get(id), me));
            }
            m.put("following", following);
        }
        if (!type.equals("following")) {
            List<Object> followed = new ArrayList<>();
            for (User u : users.values()) {
                if (u.following.contains(me.id)) {
                    followed.add(profileJson(u, me));
                }
            }
            m.put("followed", followed);
        }
        return m;
    }

    private Map<String, Object> experts(User me) {
        Map<String, Object> groups = new LinkedHashMap<>();
        int order = 1;
        // Groups are keyed "1", "2", ... in seed order; listed ids that are unknown or not experts
        // are skipped.
        for (Object o : list(cat.seed.get("expert_groups"))) {
            Map<String, Object> g = map(o);
            Map<String, Object> members = new LinkedHashMap<>();
            for (Object id : list(g.get("users"))) {
                User u = users.get(i(id));
                if (u != null && u.expert) {
                    members.put(String.valueOf(u.id), obj("name", u.name(), "title", u.title, "following", me.following.contains(u.id)));
                }
            }
            groups.put(String.valueOf(order++), obj("name", g.get("name"), "users", members));
        }
        return ok("experts", groups);
    }

    private Map<String, Object> createShare(Request r, User me, long now) {
        String type = r.param("content_type", "");
        String id = r.param("object_id", "");
        // A game must exist in the catalog, a user in users; object_id is the id as text.
        if (type.equals("game") && !cat.games.containsKey(i(id))) {
            return fail(-1, "No such game");
        } else if (type.equals("user") && !users.containsKey(i(id))) {
            return fail(-1, "No such user");
        } else if (type.equals("fsleague")) {
            Map<String, Object> team = null;
            // The last of the caller's teams in that league is the one checked.
            for (Map<String, Object> t : myTeams(me)) {
                if (str(t.get("league_id")).equals(id)) {
                    team = t;
                }
            }
            if (team == null) {
                return fail(-1, "No team of yours in that league");
            }
            // The team's site account must still be connected; status 2 means its sign-in expired.
            if (i(me.fantasy.get(i(team.get("site_id"))).get("status")) == 2) {
                return fail(-85, "Your fantasy site sign-in has expired");
            }
        } else if (!type.equals("game") && !type.equals("user")) {
            return fail(-1, "Unknown content_type");
        }
        // Appended to the shared records, so the share shows at once in feeds, counts and game
        // pages.
        records.get("shares").add(obj("user", me.id, "user_name", me.name(), "content_type", type, "object_id", id,
                "description", r.param("description", ""), "notify", r.flag("notify"), "public", r.flag("public"),
                "tagged_user", r.param("tagged_user"), "time", Catalog.ts(now)));
        return ok();
    }

    // ---- web pages (app/2.3/...), for the user whose cookie the page is posted with

    /** A user's page: title, follower counts, shares; with page_params it reports whether the viewer follows them. */
    String userPage(int id, Request r, long now) {
        // Unknown and anonymous users have no page; the answer is then null.
        User u = users.get(id);
        if (u == null || u.anonymous) {
            return null;
        }
        // The viewer comes from the posted cookie; without a valid one the page still renders and
        // is_fol is false.
        User me = cookies.containsKey(r.param("user_cookie", "")) ? users.get(cookies.get(r.param("user_cookie"))) : null;
        int followers = 0;
        // Followers are counted over every user's follow set.
        for (User o : users.values()) {
            followers += o.following.contains(u.id) ? 1 : 0;
        }
        StringBuilder b = new StringBuilder("<h1>").append(esc(u.name())).append("</h1>");
        if (!u.title.isEmpty()) {
            b.append("<p>").append(esc(u.title)).append("</p>");
        }
        b.append("<p>").append(followers).append(" followers &middot; following ").append(u.following.size()).append("</p>");
        List<Map<String, Object>> shares = new ArrayList<>();
        for (Map<String, Object> s : records.get("shares")) {
            if (i(s.get("user")) == u.id) {
                shares.add(s);
            }
        }
        b.append(shareList(shares, now));
        if (r.flag("page_params")) {
            b.append("<script>location='zalsavan://page_params?is_fol=").append(me != null && me.following.contains(u.id)).append("';</script>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(u.name()) + "</title></head><body>" + b + "</body></html>";
    }

    /** Check-ins to a game by the users the viewer follows (what has_friend_thuuzes tells of), newest first. */
    String gameFriendsPage(int gameId, Request r, long now) {
        User me = cookies.containsKey(r.param("user_cookie", "")) ? users.get(cookies.get(r.param("user_cookie"))) : null;
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : publicShares(gameId)) {
            if (me != null && me.following.contains(i(s.get("user")))) {
                // Shares are appended as made, so inserting each at the front gives newest first.
                items.add(0, s);
            }
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Friends checked in</title></head><body>" + shareList(items, now)
                + "</body></html>";
    }

    /**
     * The feed of one type: "my" = shares of the viewer and of whom they follow, "highlights" = their
     * shares of finished games, else ("hot") every public share; newest first. With since=n only the
     * count of items beyond the first n is answered (the page's script polls it for the new-items count).
     */
    String feedPage(Request r, long now) {
        User me = cookies.containsKey(r.param("user_cookie", "")) ? users.get(cookies.get(r.param("user_cookie"))) : null;
        String type = r.param("type", "hot");
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> s : records.get("shares")) {
            int by = i(s.get("user"));
            // Shares by the viewer or by anyone they follow; with no valid cookie nothing counts
            // as mine.
            boolean mine = me != null && (by == me.id || me.following.contains(by));
            Map<String, Object> game = cat.games.get(i(s.get("object_id")));
            // "my" keeps the viewer's shares, "highlights" those of them about catalog games whose
            // status is 2, and any other type every public share.
            if (type.equals("my") ? mine
                    : type.equals("highlights") ? mine && "game".equals(s.get("content_type")) && game != null
                            && i(cat.gameJson(game, now, new Catalog.GameOptions()).get("status")) == 2
                    : bool(s.get("public"))) {
                items.add(0, s);
            }
        }
        // e.g. 12 items and since=9 answers "3"; a since above the count answers "0".
        if (r.param("since") != null) {
            return String.valueOf(Math.max(0, items.size() - r.intParam("since")));
        }
        String url = "/app/2.3/feed/?type=" + type;
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Feed</title></head><body>" + shareList(items, now)
                + "<script>var ZalsavanFeed = {seen: " + items.size() + ", timer: null,"
                + " ask: function(done) { var x = new XMLHttpRequest(); x.open('POST', '" + url + "&since=' + ZalsavanFeed.seen);"
                + " x.onload = function() { done(x.responseText); }; x.onerror = function() { location = 'zalsavan://request_failure'; };"
                + " x.send('user_cookie=" + esc(r.param("user_cookie", "")) + "'); },"
                + " startTimer: function() { ZalsavanFeed.timer = setInterval(function() { ZalsavanFeed.ask(function(n) {"
                + " location = 'zalsavan://newItemsCount/' + n; }); }, 60000); },"
                + " endTimer: function() { clearInterval(ZalsavanFeed.timer); },"
                + " updateWithSinceRequest: function() { ZalsavanFeed.ask(function(n) { if (n > 0) { location.reload(); }"
                + " else { location = 'zalsavan://request_success'; } }); } };"
                + " location = 'zalsavan://doc_ready';</script></body></html>";
    }

    /**
     * Shares of other types or of games no longer in the catalog show only the name and
     * description.
     */
    private String shareList(List<Map<String, Object>> shares, long now) {
        StringBuilder b = new StringBuilder("<ul>");
        for (Map<String, Object> s : shares) {
            int by = i(s.get("user"));
            b.append("<li><a href=\"zalsavan://profile/").append(by).append("\">").append(esc(str(s.get("user_name")))).append("</a> ");
            Map<String, Object> game = "game".equals(s.get("content_type")) ? cat.games.get(i(s.get("object_id"))) : null;
            if (game != null) {
                b.append("checked in to <a href=\"zalsavan://game/").append(i(game.get("id"))).append("\">")
                        .append(esc(str(cat.gameJson(game, now, new Catalog.GameOptions()).get("title")))).append("</a>");
            }
            b.append(": ").append(esc(str(s.get("description")))).append("</li>");
        }
        return b.append("</ul>").toString();
    }

    private static String esc(String s) {
        // & is replaced first so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    // ---- games

    /** Games shared by the user or by the users they follow. */
    private Set<Integer> sharedGames(User me) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (me != null) {
            for (Map<String, Object> s : records.get("shares")) {
                int by = i(s.get("user"));
                if ("game".equals(s.get("content_type")) && (by == me.id || me.following.contains(by))) {
                    ids.add(i(s.get("object_id")));
                }
            }
        }
        return ids;
    }

    private List<Map<String, Object>> publicShares(int gameId) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> s : records.get("shares")) {
            // Kept in stored order, oldest first.
            if ("game".equals(s.get("content_type")) && i(s.get("object_id")) == gameId && bool(s.get("public"))) {
                list.add(s);
            }
        }
        return list;
    }

    /** Leagues of the fantasy competitions the user has teams in. */
    private Set<Integer> fantasyLeagues(User me) {
        Set<Integer> ids = new LinkedHashSet<>();
        if (me != null) {
            for (Map<String, Object> t : myTeams(me)) {
                // Each of the caller's fantasy teams gives the league of its competition in the
                // catalog.
                for (Object c : cat.competitions) {
                    if (i(map(c).get("id")) == i(t.get("competition_id"))) {
                        ids.add(i(map(c).get("league_id")));
                    }
                }
            }
        }
        return ids;
    }

    /**
     * "+0530" gives 5*60+30 = 330 and "-0800" gives -480; a missing or malformed offset counts as
     * UTC (0).
     */
    private static int offsetMinutes(String utcOffset) {
        if (utcOffset == null || !utcOffset.matches("[+-]\\d{4}")) {
            return 0;
        }
        int m = Integer.parseInt(utcOffset.substring(1, 3)) * 60 + Integer.parseInt(utcOffset.substring(3));
        return utcOffset.startsWith("-") ? -m : m;
    }

    /** The caller's local day as "yyyy-MM-dd", from "today" or else the clock and "utc_offset". */
    private static String clientToday(Request r, long now) {
        // An explicit today wins; otherwise 02:00 UTC with "-0500" falls on the previous day.
        return r.param("today") != null ? r.param("today") : Catalog.day(now + offsetMinutes(r.param("utc_offset")) * Catalog.MIN);
    }

    private Catalog.GameOptions options(Request r, User me) {
        Catalog.GameOptions o = new Catalog.GameOptions();
        o.web = r.web();
        o.schedule = r.flag("schedule");
        o.highlights = r.param("objects", "").contains("highlights");
        o.provider = cat.provider(r.param("tv_provider", ""));
        // The request's tv_provider wins; the user's stored provider is used only when the request
        // names none the catalog knows.
        if (o.provider == null && me != null && me.prefs.containsKey("tv_provider")) {
            o.provider = cat.provider(str(me.prefs.get("tv_provider")));
        }
        return o;
    }

    private Map<String, Object> games(Request r, User me, long now) {
        Catalog.Filter f = cat.filter(r);
        // start_dt is inclusive and end_dt exclusive; either may be missing.
        Long from = Catalog.parseTs(r.param("start_dt")), to = Catalog.parseTs(r.param("end_dt"));
        String type = r.param("type", "normal");
        // Only 0, 1 and 2 filter by status; a missing or other value keeps all.
        int status = r.param("status") == null ? -1 : r.intParam("status");
        Set<Integer> ids = r.ids("game_ids");
        boolean rightbar = type.startsWith("rightbar");
        String localDay = clientToday(r, now);
        int offset = offsetMinutes(r.param("utc_offset"));
        Set<Integer> shared = sharedGames(me);
        Set<Integer> fantasy = fantasyLeagues(me);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> g : cat.gamesSorted()) {
            long start = cat.start(g);
            int id = i(g.get("id"));
            int st = cat.status(g, now);
            // These filters apply to every type before the type rule below.
            if ((from != null && start < from) || (to != null && start >= to) || (status >= 0 && status <= 2 && st != status)
                    || (!ids.isEmpty() && !ids.contains(id)) || !cat.matches(g, f)) {
                continue;
            }
            boolean keep;
            switch (type) {
                case "live": keep = st == 1; break;
                case "shared": keep = shared.contains(id); break;
                case "featured": keep = bool(g.get("featured")); break;
                case "fantasy": keep = fantasy.contains(i(g.get("league_id"))); break;
                // The day is taken in the caller's local time, so a late-evening game is not moved
                // to the next UTC day.
                case "rightbar_fantasy": keep = fantasy.contains(i(g.get("league_id"))) && Catalog.day(start + offset * Catalog.MIN).equals(localDay); break;
                case "rightbar": keep = Catalog.day(start + offset * Catalog.MIN).equals(localDay); break;
                default: keep = true;
            }
            if (keep) {
                found.add(g);
            }
        }
        if (rightbar) {
            // Rightbar lists are ordered by gex, highest first, before the limit is applied.
            found.sort((a, b) -> cat.gex(b, now) - cat.gex(a, now));
        }
        // A missing or non-positive limit keeps every game.
        int limit = r.intParam("limit");
        if (limit > 0 && found.size() > limit) {
            found = found.subList(0, limit);
        }
        Catalog.GameOptions o = options(r, me);
        List<Object> ratings = new ArrayList<>();
        for (Map<String, Object> g : found) {
            // The options object is shared by all games, so the shares are set anew for each one
            // before gameJson reads them.
            o.shares = publicShares(i(g.get("id")));
            ratings.add(cat.gameJson(g, now, o));
        }
        Map<String, Object> m = ok("timestamp", Catalog.ts(now), "ratings", ratings);
        if (rightbar) {
            // The placeholders are left for the app to fill; only the date is given.
            m.put("ratings_title", obj("header", "{{title}} for {{date}}", "args", obj("date", localDay)));
        }
        return m;
    }

    private Map<String, Object> game(Request r, User me, long now) {
        Map<String, Object> g = cat.games.get(r.intParam("game_id"));
        if (g == null) {
            return fail(-1, "No such game");
        }
        int id = i(g.get("id"));
        Catalog.GameOptions o = options(r, me);
        // Both flags are on only for the text "Y".
        o.updateOnly = "Y".equals(r.param("update_only"));
        o.online = "Y".equals(r.param("online"));
        o.shares = publicShares(id);
        String objects = r.param("objects", "");
        // friend_th asks whether any public share of the game is by someone the caller follows.
        if (objects.contains("friend_th")) {
            boolean friendShare = false;
            for (Map<String, Object> s : o.shares) {
                friendShare |= me != null && me.following.contains(i(s.get("user")));
            }
            o.friendShares = friendShare;
        }
        if (objects.contains("fantasy_players")) {
            o.fantasyPlayers = fantasyLeagues(me).contains(i(g.get("league_id")));
        }
        return ok("game", cat.gameJson(g, now, o), "timestamp", Catalog.ts(now));
    }

    private Map<String, Object> gameDates(Request r, User me, long now) {
        Catalog.Filter f = cat.filter(r);
        int offset = offsetMinutes(r.param("utc_offset"));
        // Dates compare as "yyyy-MM-dd" text, so the defaults take in every day.
        String from = r.param("start_date", "0000-00-00"), to = r.param("end_date", "9999-99-99");
        String today = clientToday(r, now);
        boolean sharedOnly = "shared".equals(r.param("type"));
        Set<Integer> shared = sharedGames(me);
        TreeSet<String> dates = new TreeSet<>();
        int[] todayStatus = new int[3];
        for (Map<String, Object> g : cat.gamesSorted()) {
            if (!cat.matches(g, f) || (sharedOnly && !shared.contains(i(g.get("id"))))) {
                continue;
            }
            String day = Catalog.day(cat.start(g) + offset * Catalog.MIN);
            if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                dates.add(day);
            }
            // Today's counts ignore the date range; cat.status must give 0, 1 or 2 to index the
            // array.
            if (day.equals(today)) {
                todayStatus[cat.status(g, now)]++;
            }
        }
        return ok("gamedates", new ArrayList<>(dates), "today_status", obj("0", todayStatus[0], "1", todayStatus[1], "2", todayStatus[2]),
                "timestamp", Catalog.ts(now));
    }

    private Map<String, Object> gameCounts(Request r, User me, long now) {
        Set<Integer> teams = r.ids("team_ids"), leagueIds = r.ids("league_ids"), groupIds = r.ids("league_group_ids");
        Set<Integer> shared = sharedGames(me);
        int sharedCount = 0, myTeams = 0, mySports = 0;
        Map<String, Object> leagues = new LinkedHashMap<>();
        // Every catalog league starts at 0, so leagues with no live game still appear.
        for (Integer id : cat.leagues.keySet()) {
            leagues.put(String.valueOf(id), 0);
        }
        for (Map<String, Object> g : cat.games.values()) {
            // Only games live now (status 1) are counted.
            if (cat.status(g, now) != 1) {
                continue;
            }
            int league = i(g.get("league_id"));
            leagues.merge(String.valueOf(league), 1, (a, b) -> i(a) + i(b));
            if (shared.contains(i(g.get("id")))) {
                sharedCount++;
            }
            if (teams.contains(i(g.get("away"))) || teams.contains(i(g.get("home")))) {
                myTeams++;
            }
            boolean inGroup = false;
            for (Integer gid : cat.groupIds(g)) {
                inGroup |= groupIds.contains(gid);
            }
            // A game counts once for my_sports whether it matches a league, a group or both.
            if (leagueIds.contains(league) || inGroup) {
                mySports++;
            }
        }
        return ok("shared", sharedCount, "my_teams", myTeams, "my_sports", mySports, "leagues", leagues);
    }

    private Map<String, Object> teams(Request r) {
        Set<Integer> leagueIds = r.ids("league_ids"), teamIds = r.ids("team_ids");
        // Either list is enough; a team is kept when its league or its own id matches.
        if (leagueIds.isEmpty() && teamIds.isEmpty()) {
            return fail(-1, "league_ids or team_ids required");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : cat.teams.values()) {
            if (leagueIds.contains(i(t.get("league_id"))) || teamIds.contains(i(t.get("id")))) {
                out.add(cat.teamJson(t));
            }
        }
        return ok("teams", out);
    }

    private Map<String, Object> localTeams(Request r) {
        if (r.param("postal_code") != null) {
            Map<String, Object> zip = cat.zip(r.param("postal_code"));
            // A postal code wins over coordinates; an unknown code gives an empty list, not a
            // failure.
            return ok("teams", zip.isEmpty() ? List.of() : cat.localTeams(Catalog.num(zip.get("lat")), Catalog.num(zip.get("lon"))));
        }
        if (r.param("latitude") == null || r.param("longitude") == null) {
            return fail(-1, "postal_code or latitude and longitude required");
        }
        try {
            // Unparsable coordinates give -1 instead of an exception.
            return ok("teams", cat.localTeams(Double.parseDouble(r.param("latitude")), Double.parseDouble(r.param("longitude"))));
        } catch (NumberFormatException e) {
            return fail(-1, "Bad location");
        }
    }

    // ---- fantasy

    private Map<String, Object> fantasySeed() {
        return map(cat.seed.get("fantasy"));
    }

    private List<Integer> competitionIds() {
        List<Integer> ids = new ArrayList<>();
        for (Object c : list(fantasySeed().get("competitions"))) {
            ids.add(i(map(c).get("id")));
        }
        return ids;
    }

    private Map<String, Object> site(int id) {
        for (Object s : list(fantasySeed().get("sites"))) {
            if (i(map(s).get("id")) == id) {
                return map(s);
            }
        }
        // Unknown site ids give null; fantasy_login turns that into the -83 answer.
        return null;
    }

    /** The seed teams of the user's site accounts, less the ones the user deleted. */
    private List<Map<String, Object>> myTeams(User me) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Object o : list(fantasySeed().get("teams"))) {
            Map<String, Object> t = map(o);
            Map<String, Object> acct = me.fantasy.get(i(t.get("site_id")));
            // The site account name must equal the team's account exactly; fantasy_login stores
            // the seed's spelling, so a sign-in typed in another case still matches.
            if (acct != null && str(acct.get("username")).equals(str(t.get("account"))) && !me.deletedTeams.contains(i(t.get("id")))) {
                mine.add(t);
            }
        }
        return mine;
    }

    private Set<Integer> teamIds(User me, int site, int comp) {
        // Kept sorted, so equal team sets compare and print alike.
        Set<Integer> ids = new TreeSet<>();
        for (Map<String, Object> t : myTeams(me)) {
            if (i(t.get("site_id")) == site && i(t.get("competition_id")) == comp) {
                ids.add(i(t.get("id")));
            }
        }
        return ids;
    }

    private Map<String, Object> myTeam(User me, int teamId) {
        for (Map<String, Object> t : myTeams(me)) {
            if (i(t.get("id")) == teamId) {
                return t;
            }
        }
        return null;
    }

    /**
     * Indexed by account status: 0 no account, 1 connected, 2 sign-in expired.
     */
    private static final String[] SITE_STATUS = {"Not connected", "Connected", "Sign-in expired"};

    private Map<String, Object> siteJson(Map<String, Object> site, User me) {
        int status = me.fantasy.containsKey(i(site.get("id"))) ? i(me.fantasy.get(i(site.get("id"))).get("status")) : 0;
        return obj("title", site.get("title"), "status", status, "status_message", SITE_STATUS[status]);
    }

    private Map<String, Object> fantasy(String endpoint, Request r, User me, long now) {
        // All three ids are read for every fantasy endpoint; each case uses only those it needs.
        int comp = r.intParam("competition_id");
        int siteId = r.intParam("site_id");
        int teamId = r.intParam("team_id");
        switch (endpoint) {
            case "fantasy_competitions": {
                Map<String, Object> comps = new LinkedHashMap<>();
                for (Object o : list(fantasySeed().get("competitions"))) {
                    Map<String, Object> c = map(o);
                    // open for import this season; the app answers "coming soon" to the others
                    comps.put(str(c.get("id")), obj("title", c.get("title"), "subtitle", c.get("subtitle"), "price", c.get("price"),
                            "display_order", c.get("display_order"), "enabled", bool(c.get("enabled"))));
                }
                return ok("competitions", comps, "has_fantasy_account", !me.fantasy.isEmpty());
            }
            case "fantasy_sites":
            case "fantasy_teams": {
                Map<String, Object> sites = new LinkedHashMap<>();
                for (Object o : list(fantasySeed().get("sites"))) {
                    Map<String, Object> site = map(o);
                    int id = i(site.get("id"));
                    // The cast boxes comp as a Long, which the list's numbers must also be, since
                    // an Integer never equals a Long.
                    if (!list(site.get("competitions")).contains((long) comp)) {
                        continue;
                    }
                    Map<String, Object> j = siteJson(site, me);
                    if (endpoint.equals("fantasy_teams")) {
                        // fantasy_teams lists only sites the caller has an account on;
                        // fantasy_sites lists every site running the competition.
                        if (!me.fantasy.containsKey(id)) {
                            continue;
                        }
                        Map<String, Object> teams = new LinkedHashMap<>();
                        for (Map<String, Object> t : myTeams(me)) {
                            if (i(t.get("site_id")) == id && i(t.get("competition_id")) == comp) {
                                teams.put(str(t.get("id")), obj("name", t.get("name"), "league_name", t.get("league_name"),
                                        "is_eliminated", bool(t.get("is_eliminated"))));
                            }
                        }
                        j.put("teams", teams);
                    }
                    sites.put(String.valueOf(id), j);
                }
                return ok("sites", sites);
            }
            case "fantasy_update_teams": {
                if (!me.fantasy.containsKey(siteId)) {
                    return fail(-1, "No account on that site");
                }
                Set<Integer> now2 = teamIds(me, siteId, comp);
                // put gives the previous snapshot; with none yet, teams_changed is false.
                Set<Integer> before = me.syncedTeams.put(siteId + ":" + comp, now2);
                return ok("teams_changed", before != null && !before.equals(now2));
            }
            case "fantasy_login": {
                Map<String, Object> site = site(siteId);
                // -83 for an unknown site or one without this competition, -86 when no sign-in was
                // sent, -84 for an unreadable or wrong one.
                if (site == null || !list(site.get("competitions")).contains((long) comp)) {
                    return fail(-83, "The league server did not answer", "message_html", "<p>That site does not run this competition.</p>");
                }
                if (r.param("login_params") == null) {
                    return fail(-86, "Sign-in needed", "message_html", "<p>Enter your " + site.get("title") + " user name and password.</p>");
                }
                Map<String, Object> cred;
                try {
                    cred = decodeB(r.param("login_params"));
                } catch (IllegalArgumentException e) {
                    return fail(-84, "Invalid sign-in", "message_html", "<p>The sign-in could not be read.</p>");
                }
                for (Object o : list(fantasySeed().get("accounts"))) {
                    Map<String, Object> a = map(o);
                    // Name matches ignoring case, password exactly, against the seed's site
                    // accounts.
                    if (i(a.get("site_id")) == siteId && str(a.get("username")).equalsIgnoreCase(credName(cred))
                            && str(a.get("password")).equals(credPassword(cred))) {
                        // Stores status 1, so signing in again reconnects an expired account.
                        me.fantasy.put(siteId, obj("username", a.get("username"), "status", 1));
                        me.syncedTeams.put(siteId + ":" + comp, teamIds(me, siteId, comp));
                        return ok();
                    }
                }
                return fail(-84, "Invalid sign-in", "message_html", "<p>The user name or password is not right for " + site.get("title") + ".</p>");
            }
            case "fantasy_disconnect":
                // Removes only the account; deleted teams and snapshots stay.
                return me.fantasy.remove(siteId) == null ? fail(-1, "No account on that site") : ok();
            case "fantasy_league": {
                // Any seed team may be asked about, not only the caller's; the last with that id
                // wins.
                Map<String, Object> team = null;
                for (Object o : list(fantasySeed().get("teams"))) {
                    if (i(map(o).get("id")) == teamId) {
                        team = map(o);
                    }
                }
                if (team == null) {
                    return fail(-1, "No such team");
                }
                Map<String, Object> members = new LinkedHashMap<>();
                for (Object o : list(fantasySeed().get("teams"))) {
                    Map<String, Object> t = map(o);
                    if (!str(t.get("league_id")).equals(str(team.get("league_id")))) {
                        continue;
                    }
                    for (User u : users.values()) {
                        if (myTeam(u, i(t.get("id"))) != null) {
                            // Keyed by user id, so a user with two teams in the league appears
                            // once, with the later team's manager.
                            members.put(String.valueOf(u.id), obj("manager_name", t.get("manager"), "zalsavan_name", u.name()));
                        }
                    }
                }
                return ok("id", team.get("league_id"), "users", members);
            }
            case "fantasy_post_discussion": {
                Map<String, Object> team = myTeam(me, teamId);
                if (team == null) {
                    return fail(-1, "Not your team");
                }
                // Posting needs a connected account; status 2 means the sign-in expired.
                if (i(me.fantasy.get(i(team.get("site_id"))).get("status")) == 2) {
                    return fail(-85, "Your fantasy site sign-in has expired");
                }
                records.get("discussions").add(obj("user", me.id, "team_id", teamId, "league_id", team.get("league_id"),
                        "type", r.param("type", ""), "message", r.param("message", ""), "time", Catalog.ts(now)));
                return ok();
            }
            case "fantasy_team_delete":
                if (myTeam(me, teamId) == null) {
                    return fail(-1, "Not your team");
                }
                // Hidden for good: reconnecting the site does not bring the team back.
                me.deletedTeams.add(teamId);
                me.teamPrefs.remove(String.valueOf(teamId));
                return ok();
            case "fantasy_team_prefs": {
                if (r.param("prefs") != null) {
                    if (myTeam(me, teamId) == null) {
                        return fail(-1, "Not your team");
                    }
                    me.teamPrefs.put(String.valueOf(teamId), Json.parseObject(r.param("prefs")));
                    return ok();
                }
                Map<String, Object> prefs = new LinkedHashMap<>();
                for (Map<String, Object> t : myTeams(me)) {
                    String id = str(t.get("id"));
                    // Teams without stored prefs read as all four flags on.
                    prefs.put(id, me.teamPrefs.getOrDefault(id, obj("air", true, "acm", true, "asp", true, "ahp", true)));
                }
                return ok("team_prefs", prefs);
            }
            default:
                return null;
        }
    }
}
