/*
 * Fetches the dates that have games within a date range, and summarizes today's game counts by
 * status. addBaseParams sends the UTC offset, today, the start and end dates printed with the
 * formatter that addTodayParam returns, a filter chosen from the app's current filter mode, and
 * the request type. beforeRequest adds the all-sports filter when the app is in all mode.
 * parseResponse turns the gamedates array and the today_status object into a DateSelection stored
 * in dates, and getDates hands it out with index set to the current status.
 */
package unnamed;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.data.FetchRequest;
import com.zalsavan.gtv.data.GameData;

import java.util.logging.Level;

import org.apache.http.message.BasicNameValuePair;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDatesRequest extends AbstractGameRequest {
    // to hold the result together with the possible error result
    private DateSelection dates;

    public GameDatesRequest(App app, FetchRequest req, IService service) {
        super("gamedates", app, service, req);
    }

    public GameDatesRequest(App app, FetchRequest req, IService service, boolean includeUsers) {
        super("gamedates", app, service, req, includeUsers);
    }

    @Override
    protected void addBaseParams() throws Exception {
        // A null FetchRequest is rejected before any parameter is added.
        if( this.request == null )
            throw new IllegalArgumentException("bad values");
        addUtcOffsetParam();
        // set the date based on the start and end date
        final DateTimeFormatter formatter = addTodayParam();
        appendUrlParam("start_date", formatter.print(request.getStartDate().getTime()));
        appendUrlParam("end_date", formatter.print(request.getEndDate().getTime()));
        // Filter modes are checked in order: my filter, then teams, then any mode that is neither
        // all nor friends; the all and friends modes add no filter here.
        if( getApp().isMyFilter() ) {
            addLeagueFilter();
        } else if( getApp().isTeamsFilter()) {
            String teamIds = getApp().getFavTeamIdsString();
            // A null or empty favorite team list sends no team_ids at all.
            if( teamIds != null && teamIds.length() > 0 )
                addPostPair(new BasicNameValuePair("team_ids", teamIds));
        } else if( !getApp().isAllFilter() && !getApp().isFriendsFilter()) {
            final String[] teamNames = getApp().getFilterParts();
            // The filter must split into at least two parts, which become the two arguments of
            // findTeamByName; with fewer parts only a log line is written and no filter is sent.
            if( teamNames == null || teamNames.length < 2 ) {
                getLogger().severe("bad splg: " + getApp().getFilter());
            } else {
                final League byTeamName = getService().findTeamByName(teamNames[0], teamNames[1]);
                // If no League matches by name, the filter's key value is sent as sport_leagues
                // instead; a null key value throws and fails the parameter setup.
                if( byTeamName == null ) {
                    String splg = getService().getKeyValue(getApp().getFilter());
                    if( splg == null )
                        throw new Exception("cannot get splg from filter: " + getApp().getFilter());
                    appendUrlParam("sport_leagues", splg);
                } else {
                    addIntParam("league_ids", byTeamName.getId());
                }
            }
        }
        appendUrlParam("type", request.getTypeName());
    }

    @Override
    protected void beforeRequest() {
        if( getApp().isAllFilter() ) {
            addAllSportsFilter();
        }
    }

    @Override
    protected int parseResponse(JSONObject response) {
        try {
            this.dates = parseGameId (response);
        } catch (Throwable e) {
            getLogger().log(Level.WARNING, "problem with parsing gamedates: " + e );
            setStatus(-1);
        }
        return getStatus();
    }

    private DateSelection parseGameId(JSONObject response) throws JSONException {
        DateSelection selection = new DateSelection();
        getService().parseDate(response); // we ignore this
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        if( response.has("gamedates")) {
            final JSONArray gamedates = response.getJSONArray("gamedates");
            for( int i=0; i < gamedates.length(); i++ ) {
                // Each date is parsed on its own, so one malformed entry is logged and skipped
                // while the rest are kept; a yyyy-MM-dd string becomes midnight in the default
                // time zone.
                try {
                    final DateTime dateTime = fmt.parseDateTime(gamedates.getString(i));
                    selection.dates.add(dateTime.toDate());
                } catch (Throwable t) {
                    getLogger().log(Level.INFO, "Cannot handle parsing datetime: " + t);
                }

            }
        }
        if( response.has("today_status")) {
            final JSONObject todayStatus = response.getJSONObject("today_status");
            // today_status keys are the status ints written as strings. Each flag becomes true
            // only when its count is above zero: a count of 0 leaves it false and a count of 3
            // sets it true. A missing key leaves the flag at its DateSelection default.
            String key = String.valueOf(GameData.GAME_STATUS.COMPLETED.getStatusInt());
            if( todayStatus.has(key)) {
                int completedToday = todayStatus.getInt(key);
                selection.includeToday = completedToday > 0;
            }
            key = String.valueOf(GameData.GAME_STATUS.UPCOMING.getStatusInt());
            if( todayStatus.has(key)) {
                int upcomingToday = todayStatus.getInt(key);
                selection.includePast = upcomingToday > 0;
            }
            key = String.valueOf(GameData.GAME_STATUS.IN_PROGRESS.getStatusInt());
            if( todayStatus.has(key)) {
                int upcomingToday = todayStatus.getInt(key);
                selection.includeFuture = upcomingToday > 0;
            }
        }
        return selection;
    }

    /**
     * Never returns null: an empty DateSelection is created if parsing never ran or failed. index
     * is overwritten with the status on every call, so a parse failure shows as -1.
     */
    public DateSelection getDates() {
        if( dates == null )
            dates = new DateSelection();
        dates.index = getStatus();
        return dates;
    }
}
