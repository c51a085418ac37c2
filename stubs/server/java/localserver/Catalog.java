/*
 * Loads a seed map into id-keyed tables when constructed, fixing each game's start time at that
 * point, then answers every query from those tables. A game's status, gex, score and period clock
 * come from comparing the caller's now with that fixed start and the game's duration. The score is
 * the floor of the seeded final score times the share of the game played. Request filters, sport
 * info sections, providers by zip and teams within a radius are served from the same tables.
 */
package localserver;

import static localserver.Json.i;
import static localserver.Json.list;
import static localserver.Json.map;
import static localserver.Json.obj;
import static localserver.Json.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * The sports catalog from the seed file: sports, leagues, groups, seasons, teams, providers and
 * games. Game times are fixed when the catalog loads (days relative to that day, or minutes
 * relative to that moment); status, clock and score follow the clock from then on.
 */
final class Catalog {
    static final long MIN = 60_000L;
    static final long DAY = 24 * 60 * MIN;

    final Map<String, Object> seed;
    final Map<Integer, Map<String, Object>> sports = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> leagues = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> teams = new LinkedHashMap<>();
    final Map<Integer, Map<String, Object>> games = new LinkedHashMap<>();
    final Map<Integer, Long> starts = new LinkedHashMap<>();
    final List<Object> competitions = new ArrayList<>();
    final Map<String, Map<String, Object>> categories = new LinkedHashMap<>();
    final long today;

    Catalog(Map<String, Object> seed, long now) {
        this.seed = seed;
        this.today = now - now % DAY;
        index(seed.get("sports"), sports);
        index(seed.get("leagues"), leagues);
        index(seed.get("league_groups"), groups);
        index(seed.get("teams"), teams);
        index(seed.get("games"), games);
        for (Object o : list(seed.get("onlineresourcecategory"))) {
            categories.put(str(map(o).get("key")), map(o));
        }
        for (Object o : list(seed.get("competitions"))) {
            Map<String, Object> c = new LinkedHashMap<>(map(o));
            c.put("start_date", day(today + i(c.remove("start_day")) * DAY));
            c.put("end_date", day(today + i(c.remove("end_day")) * DAY));
            competitions.add(c);
        }
        for (Map<String, Object> g : games.values()) {
            long start = g.containsKey("from_now_min") ? now + i(g.get("from_now_min")) * MIN
                    : today + i(g.get("day")) * DAY + minutesOf(str(g.get("time"))) * MIN;
            if (g.containsKey("from_now_min")) {
                // kept clear of midnight, so each day has the same games at every hour: today while
                // it plays or is to come, before today once it is over
                start = start + duration(g) * MIN <= now ? Math.min(start, today - MIN)
                        : Math.max(today, Math.min(start, today + DAY - MIN));
            }
            starts.put(i(g.get("id")), start - start % MIN);
        }
    }

    private static void index(Object array, Map<Integer, Map<String, Object>> into) {
        for (Object o : list(array)) {
            into.put(i(map(o).get("id")), map(o));
        }
    }

    private static int minutesOf(String hhmm) {
        String[] p = hhmm.split(":");
        return p.length == 2 ? Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) : 0;
    }

    static String ts(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    static String day(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" as UTC; null for an absent or bad value. */
    static Long parseTs(String s) {
        if (s == null || s.isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    // ---- games: time, status, filters

    Map<String, Object> sportOf(Map<String, Object> league) {
        return sports.get(i(league.get("sport_id")));
    }

    Map<String, Object> leagueOf(Map<String, Object> game) {
        return leagues.get(i(game.get("league_id")));
    }

    long start(Map<String, Object> game) {
        return starts.get(i(game.get("id")));
    }

    int duration(Map<String, Object> game) {
        return game.containsKey("duration_min") ? i(game.get("duration_min")) : i(sportOf(leagueOf(game)).get("duration_min"));
    }

    /** 0 upcoming, 1 in progress, 2 completed. */
    int status(Map<String, Object> game, long now) {
        long start = start(game);
        return now < start ? 0 : now < start + duration(game) * MIN ? 1 : 2;
    }

    /** Share of the game played, 0 to 1. */
    double played(Map<String, Object> game, long now) {
        double f = (now - start(game)) / (double) (duration(game) * MIN);
        return Math.max(0, Math.min(1, f));
    }

    int[] score(Map<String, Object> game, long now) {
        List<Object> fin = list(game.get("final"));
        double f = played(game, now);
        return new int[] {(int) Math.floor(i(fin.get(0)) * f), (int) Math.floor(i(fin.get(1)) * f)};
    }

    Set<Integer> groupIds(Map<String, Object> game) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (String side : new String[] {"away", "home"}) {
            Map<String, Object> team = teams.get(i(game.get(side)));
            if (team != null && i(team.get("league_group_id")) > 0) {
                ids.add(i(team.get("league_group_id")));
            }
        }
        return ids;
    }

    /** Game filters from request parameters; an empty filter matches every game. */
    static final class Filter {
        Set<Integer> teams = new LinkedHashSet<>();
        Set<Integer> leagues = new LinkedHashSet<>();
        Set<Integer> groups = new LinkedHashSet<>();
        Set<String> sportLeagues = new LinkedHashSet<>();

        boolean isEmpty() {
            return teams.isEmpty() && leagues.isEmpty() && groups.isEmpty() && sportLeagues.isEmpty();
        }
    }

    Filter filter(Request r) {
        Filter f = new Filter();
        f.teams.addAll(r.ids("team_ids"));
        f.leagues.addAll(r.ids("league_ids"));
        f.groups.addAll(r.ids("league_group_ids"));
        for (String s : r.param("sport_leagues", "").split(",")) {
            if (!s.trim().isEmpty()) {
                f.sportLeagues.add(s.trim());
            }
        }
        return f;
    }

    boolean matches(Map<String, Object> game, Filter f) {
        if (f.isEmpty()) {
            return true;
        }
        if (f.teams.contains(i(game.get("away"))) || f.teams.contains(i(game.get("home")))) {
            return true;
        }
        if (f.leagues.contains(i(game.get("league_id")))) {
            return true;
        }
        Set<Integer> gameGroups = groupIds(game);
        for (Integer g : gameGroups) {
            if (f.groups.contains(g)) {
                return true;
            }
        }
        Map<String, Object> league = leagueOf(game);
        String key = str(sportOf(league).get("slug")) + "_" + str(league.get("slug"));
        for (String sl : f.sportLeagues) {
            int dot = sl.indexOf('.');
            if (!(dot < 0 ? sl : sl.substring(0, dot)).equals(key)) {
                continue;
            }
            if (dot < 0) {
                return true;
            }
            for (Integer g : gameGroups) {
                if (str(groups.get(g).get("slug")).equals(sl.substring(dot + 1))) {
                    return true;
                }
            }
        }
        return false;
    }

    List<Map<String, Object>> gamesSorted() {
        List<Map<String, Object>> list = new ArrayList<>(games.values());
        list.sort((a, b) -> a == b ? 0 : start(a) != start(b) ? Long.compare(start(a), start(b)) : i(a.get("id")) - i(b.get("id")));
        return list;
    }

    int gex(Map<String, Object> game, long now) {
        int status = status(game, now);
        int gex = i(game.get("gex"));
        return status == 2 ? gex : status == 1 ? (int) Math.round(gex * (0.5 + played(game, now) / 2)) : i(game.get("gex_predict"));
    }

    // ---- JSON for the app

    /** What to put into a game beyond its core fields. */
    static final class GameOptions {
        boolean schedule;
        boolean online;
        boolean highlights;
        boolean updateOnly;
        Map<String, Object> provider;
        String web = "";
        Collection<Map<String, Object>> shares = new ArrayList<>();
        Boolean friendShares;
        Boolean fantasyPlayers;
    }

    Map<String, Object> gameJson(Map<String, Object> game, long now, GameOptions o) {
        int id = i(game.get("id"));
        Map<String, Object> league = leagueOf(game);
        Map<String, Object> sport = sportOf(league);
        Map<String, Object> away = teams.get(i(game.get("away")));
        Map<String, Object> home = teams.get(i(game.get("home")));
        int status = status(game, now);
        long start = start(game);
        int gex = gex(game, now);
        Map<String, Object> j = obj("id", id, "status", status, "gex", gex);
        if (status == 0) {
            j.put("gex_predict", gex);
        }
        j.put("rating", gex >= 85 ? 4 : gex >= 70 ? 3 : 0);
        if (status > 0) {
            int[] score = score(game, now);
            j.put("scores", List.of(List.of(score[0], score[1])));
            if (status == 1) {
                // The game's length is shared out among the periods; a period's clock runs
                // down from the sport's period_min (none for sports without a clock).
                int periods = i(sport.get("periods"));
                int periodMin = Math.max(0, i(sport.get("period_min")));
                double perPeriod = duration(game) * 60.0 / periods;
                double elapsed = played(game, now) * duration(game) * 60;
                int period = Math.min(periods, 1 + (int) (elapsed / perPeriod));
                long left = Math.round((1 - (elapsed - (period - 1) * perPeriod) / perPeriod) * periodMin * 60);
                String clock = periodMin > 0 ? String.format("%d:%02d", left / 60, left % 60) : "";
                String name = str(sport.get("period_name")) + period;
                j.put("game_clock", (name + " " + clock).trim());
                j.put("short_game_clock", obj("l1", name, "l2", clock));
                j.put("seconds_remaining", periodMin > 0 ? left + (periods - period) * periodMin * 60L : Math.round(duration(game) * 60 - elapsed));
            } else {
                j.put("game_clock", "Final");
                j.put("short_game_clock", obj("l1", "Final", "l2", ""));
            }
        }
        if (o.updateOnly) {
            return j;
        }
        String prep = sport.containsKey("game_preposition") ? str(sport.get("game_preposition")) : "at";
        j.put("sport", sport.get("slug"));
        j.put("league", league.get("slug"));
        j.put("league_group_ids", new ArrayList<>(groupIds(game)));
        j.put("date", ts(start));
        j.put("date_type", 0);
        j.put("schedule_end", ts(start + duration(game) * MIN));
        j.put("title", away.get("name") + " " + prep + " " + home.get("name"));
        j.put("short_title", away.get("short_name") + " " + prep + " " + home.get("short_name"));
        j.put("subtitle", str(league.get("super_short_name")) + (game.containsKey("venue") ? " · " + game.get("venue") : ""));
        j.put("away_team", away.get("name"));
        j.put("home_team", home.get("name"));
        j.put("away_team_short_name", away.get("short_name"));
        j.put("home_team_short_name", home.get("short_name"));
        j.put("away_team_id", away.get("id"));
        j.put("home_team_id", home.get("id"));
        if (game.containsKey("venue")) {
            j.put("venue", game.get("venue"));
        }
        if (game.containsKey("rankings")) {
            j.put("rankings", game.get("rankings"));
        }
        if (status == 0) {
            j.put("pre_game_teaser", away.get("short_name") + " visit " + home.get("short_name") + " " + (start - today < DAY ? "today" : "on " + day(start)));
        } else {
            int[] s = score(game, now);
            int margin = Math.abs(s[0] - s[1]);
            j.put("gex_teaser", margin <= 3 ? "A close one" : margin <= 10 ? "Within reach" : "A one-sided game");
            j.put("gex_away_fan_adjust", Math.min(100, gex + (s[0] >= s[1] ? 5 : -5)));
            j.put("gex_home_fan_adjust", Math.min(100, gex + (s[1] >= s[0] ? 5 : -5)));
        }
        j.put("hashtags", obj("comp", "#" + away.get("short_name") + "v" + home.get("short_name"), "league", "#" + str(league.get("super_short_name"))));
        List<Object> stations = list(game.get("broadcasts"));
        j.put("has_tv_schedule", !stations.isEmpty());
        if (o.schedule && !stations.isEmpty()) {
            List<Object> broadcasts = new ArrayList<>();
            Map<String, Object> lineup = o.provider == null ? Map.of() : map(o.provider.get("lineup"));
            Map<String, Object> known = map(seed.get("stations"));
            for (Object st : stations) {
                Map<String, Object> station = map(known.get(str(st)));
                broadcasts.add(obj("callsign", st, "callsign_alt", str(station.get("alt")), "channels", str(lineup.get(str(st))),
                        "station_title", str(station.get("title")), "start", ts(start), "duration_min", duration(game)));
            }
            j.put("schedule", obj("header", o.provider == null ? "On TV" : "On " + o.provider.get("name"),
                    "broadcasts", List.of(List.of(ts(start - start % DAY), broadcasts))));
        }
        if (o.online) {
            j.put("online", online(id, status, o.web));
        }
        if (o.highlights && status == 2) {
            // a highlights page and a clip the app plays itself
            j.put("highlights", List.of(obj("url", o.web + "game/" + id + "/highlights/", "thumbnail", o.web + "static/img/highlights/" + id + ".png"),
                    obj("url", o.web + "static/video/highlights/" + id + ".mp4", "thumbnail", o.web + "static/img/highlights/" + id + "-clip.png")));
        }
        if (!o.shares.isEmpty()) {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> share : o.shares) {
                users.add(obj("name", share.get("user_name")));
            }
            j.put("shares", obj("count", users.size(), "users", users));
        }
        if (o.friendShares != null) {
            j.put("has_friend_thuuzes", o.friendShares);
        }
        if (o.fantasyPlayers != null) {
            j.put("has_fantasy_players", o.fantasyPlayers);
        }
        return j;
    }

    /**
     * Links by game state: preview before, watch/listen/tracker during, recap/stats/box score after.
     * Tab pages are web-host relative ("/..."), as the game page resolves them; links the app
     * opens in a browser or player are absolute.
     */
    private static final List<String> TAB_PAGES = List.of("preview", "recap", "stats", "summary", "dyn_tab");

    private List<Object> online(int id, int status, String web) {
        String[][] links = status == 0
                ? new String[][] {{"preview", "Preview"}, {"watch_online", "Watch online"}}
                : status == 1
                ? new String[][] {{"watch_online", "Watch online"}, {"listen", "Listen live"}, {"game_tracker", "Game tracker"}, {"stats", "Stats"}}
                : new String[][] {{"recap", "Recap"}, {"stats", "Stats"}, {"summary", "Summary"}, {"dyn_tab", "Box Score"}, {"watch_highlights", "Highlights"}};
        List<Object> list = new ArrayList<>();
        for (String[] link : links) {
            Map<String, Object> cat = categories.get(link[0]);
            if (cat == null) {
                continue;
            }
            list.add(obj("category", cat.get("id"), "launch_type", 2, "title", link[1], "name", link[1], "label", link[1],
                    "description", link[1] + " for this game", "fineprint", "", "short_fineprint", "",
                    "url", (TAB_PAGES.contains(link[0]) ? "/" : web) + "game/" + id + "/" + link[0] + "/", "image_url", "img/online/" + link[0] + ".png"));
        }
        return list;
    }

    // ---- sportinfo, teams, providers

    Map<String, Object> sportInfo(Set<String> objects) {
        Map<String, Object> r = new LinkedHashMap<>();
        Object[][] sections = {
            {"sport", new ArrayList<>(sports.values())}, {"league", new ArrayList<>(leagues.values())},
            {"league_group", new ArrayList<>(groups.values())}, {"competition", competitions},
            {"onlineresourcecategory", new ArrayList<>(categories.values())}, {"alert_settings", seed.get("alert_settings")},
            {"sponsored_leagues", seed.get("sponsored_leagues")}, {"fantasy_settings", seed.get("fantasy_settings")}};
        for (Object[] s : sections) {
            if ((objects.isEmpty() || objects.contains(s[0]) || "fantasy_settings".equals(s[0])) && s[1] != null) {
                r.put((String) s[0], s[1]);
            }
        }
        return r;
    }

    Map<String, Object> zip(String code) {
        return map(map(seed.get("zips")).get(code));
    }

    List<Object> providers(String zip) {
        List<Object> list = new ArrayList<>();
        for (Object o : list(seed.get("providers"))) {
            Map<String, Object> p = map(o);
            if (list(p.get("zips")).contains(zip)) {
                list.add(obj("id", p.get("id"), "name", p.get("name"), "location", zip(zip).get("city"), "ctv_type", p.get("ctv_type")));
            }
        }
        return list;
    }

    Map<String, Object> provider(String idOrName) {
        for (Object o : list(seed.get("providers"))) {
            Map<String, Object> p = map(o);
            if (str(p.get("id")).equals(idOrName) || str(p.get("name")).equalsIgnoreCase(idOrName)) {
                return p;
            }
        }
        return null;
    }

    /** Teams within the seed's local radius of a point, nearest first. */
    List<Object> localTeams(double lat, double lon) {
        double radius = seed.containsKey("local_radius_km") ? ((Number) seed.get("local_radius_km")).doubleValue() : 150;
        List<Map<String, Object>> near = new ArrayList<>();
        for (Map<String, Object> t : teams.values()) {
            if (t.containsKey("lat") && km(lat, lon, num(t.get("lat")), num(t.get("lon"))) <= radius) {
                near.add(t);
            }
        }
        near.sort((a, b) -> Double.compare(km(lat, lon, num(a.get("lat")), num(a.get("lon"))), km(lat, lon, num(b.get("lat")), num(b.get("lon")))));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : near) {
            out.add(teamJson(t));
        }
        return out;
    }

    static double num(Object o) {
        return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(str(o));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Map<String, Object> teamJson(Map<String, Object> t) {
        Map<String, Object> j = obj("id", t.get("id"), "name", t.get("name"), "short_name", t.get("short_name"), "league_id", t.get("league_id"));
        if (t.containsKey("league_group_id")) {
            j.put("league_group_id", t.get("league_group_id"));
        }
        return j;
    }
}
