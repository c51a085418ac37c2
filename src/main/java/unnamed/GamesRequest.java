/*
 * Builds and handles the games list request used for lists, the right bar and widgets.
 * addBaseParams turns the FetchRequest into URL parameters and post pairs: limit, UTC start and
 * end times, filters, type, explicit game ids and extras for each request type. beforeRequest adds
 * the all-sports filter to right bar and widget requests when there are no favorite leagues or
 * groups. On a response, parseResponse lets the service read the server time, collects game ids
 * into gameIds and builds a personalized ratings title; handleResponse then asks the service to
 * fetch those ids when the response is ok. prefetch and onFinished bracket the work with the
 * callback's onStartFetch and onConcludeFetch.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.FetchRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * contains methods for retrieving list of games from the server.
 */
public class GamesRequest extends AbstractGameRequest {
    /**
     * Collects the live ids from parseGameIds, with duplicates dropped. handleResponse passes them
     * to fetchForIds.
     */
    private final Set<Integer> gameIds = new HashSet<Integer>();
    /** The title name is sent along	*/
    private String titleName;
    /** This will be set with a personalized header	*/
    private String ratingsTitle;


    /**
     * @param addUser whether we want to have the request contain user params
     */
    public GamesRequest(App app, FetchRequest req, IService service, boolean addUser) {
        super("games", app, service, req, addUser);
        setLogParams(true);
    }

    @Override
    protected void addBaseParams() {
        if( request == null )
            return;
        // A position of zero or less sends no limit.
        if( request.getPosition() > 0 ) {
            addIntParam("limit", request.getPosition() );
        }
        // Dates are sent in UTC as yyyy-MM-dd HH:mm:ss, so a time of 18:30 in UTC-5 is sent as
        // 23:30 on the same day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        if( request.getStartDate() != null )
            appendUrlParam("start_dt", df.format(request.getStartDate()));
        if( request.getEndDate() != null )
            appendUrlParam("end_dt", df.format(request.getEndDate()));

        if( request.isRefreshing() )
            appendUrlParam("schedule","True");
        if( request.getGameStatus() != null )
            addIntParam("status",request.getGameStatus().getStatusInt());
        String myLoc = getApp().getMyLocationName();
        if( myLoc != null ) {
            appendUrlParam("tv_provider", myLoc);
        }
        // A non-empty query picks one filter: the teams constant sends team_ids, the all constant
        // sends league_ids, and any other query is sent as sport_leagues, but only for NORMAL
        // requests. Without a query, a session tag is sent as team_ids.
        if( request.getQuery() != null && request.getQuery().length() > 0 ) {
            String filter = request.getQuery();

            if( App.filterTeams.equals(filter) ) {
                addPostPair(new BasicNameValuePair("team_ids", getApp().getFavTeamIdsString()));
            } else if( App.filterAll.equals(filter) ) {
                addPostPair(new BasicNameValuePair("league_ids", getAllLeagueIds()));
            } else if( request.getTypeName().equals(FetchRequest.REQ_TYPE.NORMAL.getKey()) ) {
                addPostPair(new BasicNameValuePair("sport_leagues", filter));
            }
        } else {
            if( request.getSessionTag() != null ) {
                addPostPair(new BasicNameValuePair("team_ids", request.getSessionTag()));
            }
        }
        appendUrlParam("type", request.getTypeName());
        if( FetchRequest.REQ_TYPE.WIDGET == request.getType() ) {
            addIntParam("widget", 1);
        }
        // add any explicit game ids
        if( request.getGameIds().size() > 0 ) {
            addPostPair(new BasicNameValuePair("game_ids", App.joinWithSeparator(request.getGameIds(), ",")));
        }

        // Right bar and widget requests add the UTC offset, today and, when favorite leagues or
        // groups exist, the league filter. Fantasy right bar requests add only the offset and
        // today. beforeRequest covers the no-favorites case of the first two types.
        switch( request.getType() ) {
            case RIGHTBAR:
            case WIDGET:
                addUtcOffsetParam();
                addTodayParam();
                if( getApp().hasFavLeagues() || getApp().hasFavLeagueGroups() )
                    addLeagueFilter();
                break;
            case RIGHTBAR_FANTASY:
                addUtcOffsetParam();
                addTodayParam();
                break;
            default:
                break;
        }
        if( request.isShared() && getApp().isGoogleReachable() ) {
            appendUrlParam("objects", "highlights");
        }
    }

    @Override
    protected void beforeRequest() {
        FetchRequest.REQ_TYPE type = request.getType();
        if( FetchRequest.REQ_TYPE.RIGHTBAR.equals(type) || FetchRequest.REQ_TYPE.WIDGET.equals(type) ) {
            if( !getApp().hasFavLeagues() && !getApp().hasFavLeagueGroups() ) {
                addAllSportsFilter();
            }
        }
    }

    @Override
    public int parseResponse(JSONObject jsonObject) {
        // The service takes the server time from the response before parseGameId. If parsing
        // then throws, the status becomes -1.
        try {
            IService service = getService();
            if( service != null ) {
                service.parseDate(jsonObject);
            }
            parseGameId(jsonObject);
        } catch (Throwable e) {
            getLogger().log(Level.WARNING, "problem with parsing games: " + e );
            setStatus(-1);
        }
        return getStatus();
    }

    public void parseGameId(JSONObject jsonObject) throws JSONException {
        // Ids go into the accumulated set, so calling this for several responses merges their ids
        // and drops duplicates.
        final Set<Integer> addIds = parseGameIds(jsonObject);
        addGameIds(addIds);
        if(jsonObject.has("ratings_title")) {
            parseRatingsTitle(jsonObject.getJSONObject("ratings_title"));
        }
    }

    /**
     * Builds ratingsTitle from a header template by replacing {{title}}, then {{date}}, then every
     * arg key. Example: the header {{title}} on {{date}}, with no title arg, favorites set and
     * tomorrow as the date, gives My Sports on Tomorrow.
     */
    private void parseRatingsTitle(JSONObject titleData) {
        StringBuilder builder = new StringBuilder();
        try {
            final String header = titleData.getString("header");
            final JSONObject args = titleData.getJSONObject("args");
            boolean defaultFilter = getApp().hasFavLeagues() || getApp().hasFavLeagueGroups();
            // The default title depends on request type and favorites: a fantasy right bar request
            // gives Fantasy Sports; otherwise it is My Sports with favorite leagues or groups, and
            // All Sports without.
            String defaultTitle = request != null && request.getType() == FetchRequest.REQ_TYPE.RIGHTBAR_FANTASY ? "Fantasy Sports" : (defaultFilter) ? "My Sports" : "All Sports";
            String filtered = header.replace("{{title}}", args.has("title") ? args.getString("title") : defaultTitle);
            // since we have a date, let us use a self-defined textual output as well
            // replace {{date}}
            boolean isTomorrow = false;
            String formattedDate = "";
            if( args.has("date")) {
                try {
                    // Tomorrow is matched by year and day of year in the default zone, so the
                    // result depends on the device clock and time zone.
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.add(Calendar.DAY_OF_MONTH, 1);
                    String date = args.getString("date");
                    Date parsedDate = new SimpleDateFormat("yyyy-MM-dd").parse(date );
                    Calendar newCal = Calendar.getInstance();
                    newCal.setTime(parsedDate);
                    if( newCal.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                            && newCal.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR) ) {
                        date = "Tomorrow";
                        isTomorrow = true;
                    } else {
                        // Other dates become month/day without leading zeros, so month 3, day 7
                        // reads 3/7.
                        date = new SimpleDateFormat("M/d").format(parsedDate);
                    }
                    // formattedDate holds the longer weekday, month-name and day label, which
                    // becomes titleName when args has a date key; the header itself uses the
                    // shorter form.
                    if( !isTomorrow ) {
                        SimpleDateFormat sdfOut = new SimpleDateFormat("EE, MMM d");
                        formattedDate = sdfOut.format(parsedDate);
                    } else
                        formattedDate = "Tomorrow";
                    filtered = filtered.replace("{{date}}", date);
                } catch (Exception e) {
                    getLogger().log(Level.SEVERE, "Cannot convert date: ", e);
                }
            }
            // Every arg is substituted generically, including title and date. A failure on one key
            // is logged and the loop moves on.
            for( Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                try {
                    String key = keys.next();
                    String value = args.getString(key);
                    if( "name".equals(key)) {
                        titleName = value;
                    } else if( "date".equals(key)) {
                        titleName = formattedDate;
                    }
                    filtered = filtered.replace("{{" + key+"}}", value);
                } catch (Throwable t) {
                    getLogger().log(Level.SEVERE, "problem: ", t);
                }
            }
            builder.append(filtered);
        } catch (JSONException e) {
            getLogger().log(Level.SEVERE, "Cannot handle: ", e);
        }

        // If header or args is missing, the JSONException leaves builder empty, so the title
        // becomes the empty string.
        ratingsTitle = builder.toString();
    }

    private void addGameIds(Set<Integer> addIds) {
        gameIds.addAll(addIds);
    }

    public Set<Integer> getGameIds() {
        return gameIds;
    }

    @Override
    public int handleResponse() {
        // The result starts at -1, so an exception anywhere, including in the base handleResponse,
        // reports failure; fetchForIds runs only when isOk holds after parsing.
        int result = -1;
        try {
            result = super.handleResponse();
            if( isOk() ) {
                IService service = getService();
                if( service != null ) {
                    service.fetchForIds( getGameIds(), request );
                }
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return result;
    }

    @Override
    public int prefetch() {
        // onStartFetch fires before the base prefetch; -1 is returned if either one throws.
        int result = -1;
        try {
            FetchListener callback = request.getCallback();
            if( callback != null )
                callback.onStartFetch();
            result = super.prefetch();
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "problem: ", t);
        }
        return result;
    }

    @Override
    public void onFinished() {
        try {
            // Hands checkResult, which carries the ratings title as its token, to the callback.
            FetchListener callback = request.getCallback();
            if( callback != null )
                callback.onConcludeFetch(checkResult());
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot callback: ", t);
        }
    }

    /**
     * Adds the ratings title to the result of the base class.
     */
    @Override
    public GameRequest checkResult() {
        final GameRequest result = super.checkResult();
        result.setToken(ratingsTitle);
        return result;
    }

    @Override
    public String toString() {
        return getEndpoint() + " with request: " + request;
    }

    public String getTitleName() {
        return titleName;
    }
}
