/*
 * Wraps one game's JSON record and turns its fields into display values: status and clock text,
 * tennis and cricket line scores, a 0–100 score built from "gex" or "gex_predict" and raised for
 * the user's favorite team ids, colored status icons, notification strings, and HTML for the
 * broadcast schedule. Most getters read the JSON held through the inherited JsonModel accessors on
 * each call. They catch their own exceptions, log them and return a neutral default such as "", 0,
 * null or the current time, so one malformed field does not break a screen. Status, score and
 * favorite-team checks are recomputed from the JSON every time, so markCompleted or
 * clearBroadcasts change what later calls return. Date strings are parsed as UTC with a fixed Joda
 * pattern and then formatted with SimpleDateFormat in the device zone.
 */
package com.zalsavan.gtv.data;

import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalsavan.gtv.App;
import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.util.ServerChoice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WatchRecord;
import unnamed.ColorIds;
import unnamed.DrawableIds;
import unnamed.GameCellRenderer;
import unnamed.GameDetailCell;
import unnamed.JsonModel;
import unnamed.League;
import unnamed.LoggingBase;
import unnamed.MediaItem;
import unnamed.ScoreRenderer;
import unnamed.GameSummaryCell;
import unnamed.TeamNameCell;
import unnamed.TennisCellRenderer;
import unnamed.SportEvent;
import unnamed.StringResources;

/**
 * Instances sort by their "date" string, later dates first, through compareTo. Because Comparable
 * is raw, compareTo receives Object and casts it, so comparing against anything other than a
 * GameData throws ClassCastException.
 */
@SuppressWarnings("unchecked")
public class GameData extends JsonModel implements Comparable
{
	/**
	 * Wall-clock milliseconds recorded when the constructor runs.
	 */
	private long createdAt;
	
	public int compareTo(Object object)
	{
		// Delegates to compareByDate, so a later date string sorts before an earlier one.
		GameData right = (GameData)object;
		return compareByDate(right);
	}

	/**
	 * set linescores in the given tables (one/two from each perspective)
	 * @param awayTable
	 * @param homeTable
	 */
    public void showLinescores(TableLayout awayTable, TableLayout homeTable)
    {
    	// The first linescores entry is treated as away and the second as home. Each table is
    	// filled from its own side's perspective, comparing its set scores against the other
    	// side's to decide which sets it lost.
    	JSONObject awayJson = null;
    	JSONObject homeJson = null;
    	boolean isShown = false;
    	try
    	{
    		// clear the tables
    		clearLinescores(awayTable, homeTable);
    		
    		// A missing key or fewer than two entries returns early; the finally block then clears
    		// both tables again because isShown is still false.
    		if (!getJson().has("linescores"))
    		{
    			return;
    		}
    		
    		JSONArray linescoresArray = getJson().getJSONArray("linescores");
    		
    		if (linescoresArray.length() < 2)
    		{
    			return;
    		}
    		
    		awayJson = linescoresArray.getJSONObject(0);
    		homeJson = linescoresArray.getJSONObject(1);

        	List<List<String>> awayScores = parseScores(awayJson);
        	List<List<String>> homeScores = parseScores(homeJson);
        	
        	// On SDK levels above 11 each cell gets a spanned string with the tiebreak as a
        	// superscript; older levels show plain set scores only.
        	if (Build.VERSION.SDK_INT > 11)
        	{
        		showSetScoresWithTiebreaks(awayScores, homeScores, awayTable);
        		showSetScoresWithTiebreaks(homeScores, awayScores, homeTable);
        	}
        	else
        	{
        		showSetScores(awayScores, homeScores, awayTable);
        		showSetScores(homeScores, awayScores, homeTable);
        	}
        	// isShown is set only after both tables are written, so any earlier return or
        	// JSONException makes the finally block blank both tables rather than leave
        	// half-filled rows.
        	isShown = true;
    	}
    	catch (JSONException je)
    	{
    		getLogger().log(Level.SEVERE, "Cannot handle: ", je);
    		return;
    	}
    	finally
    	{
    		// clear everything unless the scores were shown
    		if (!isShown)
    		{
    			clearLinescores(awayTable, homeTable);
    		}
    	}
    }

	/**
	 * Each table is cleared through clearRow, which catches its own failures; this outer catch
	 * guards only against anything escaping from there.
	 */
	private void clearLinescores(TableLayout awayTable, TableLayout homeTable)
	{
		try
		{
			clearRow(awayTable);
			clearRow(homeTable);
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}
	
	/**
	 * Expects the table's first child to be a TableRow whose children are all TextViews. Each cell
	 * is blanked and its text color reset to white_ff; the typeface and size set by showSetScores
	 * stay as they were. A missing row or a child of another type throws inside the try and is
	 * only logged.
	 */
	private void clearRow(TableLayout layout)
	{
		try
		{
			TableRow row = (TableRow)layout.getChildAt(0);
			for (int ii=0; ii < row.getChildCount(); ii++)
			{
				TextView textView = (TextView)row.getChildAt(ii);
				textView.setTextColor(getApp().getResources().getColor(ColorIds.white_ff));
				textView.setText("");
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
	}

	/**
	 * 
	 * @param linescoresJsonObj
	 * @return List of two string Lists: first one is scores, second is tiebreaks
	 * @throws JSONException
	 */
	private List<List<String>> parseScores(JSONObject linescoresJsonObj)
			throws JSONException
	{
		// Builds two lists: set scores, where JSON null entries are dropped, and tiebreaks, where
		// null entries become "" so each tiebreak keeps the index of its set. For example score
		// [6, null, 7] gives ["6","7"] and tiebreaker [null, 5] gives ["", "5"]. An entry getInt
		// cannot convert throws JSONException to the caller.
		List<String> scoreValues = new ArrayList<String>();
		if (linescoresJsonObj.has("score"))
		{
	    	JSONArray scoreArray = linescoresJsonObj.getJSONArray("score");
	    	for (int ii=0; ii < scoreArray.length(); ii++)
	    	{
	    		if (scoreArray.isNull(ii))
	    		{
	    			continue;
	    		}
	    		scoreValues.add(String.valueOf(scoreArray.getInt(ii)));
	    	}
		}
    	List<String> tiebreaks = new ArrayList<String>();
		if (linescoresJsonObj.has("tiebreaker"))
		{
	    	JSONArray tiebreakArray = linescoresJsonObj.getJSONArray("tiebreaker");
	    	for (int ii=0; ii < tiebreakArray.length(); ii++)
	    	{
	    		if (tiebreakArray.isNull(ii))
	    		{
	    			tiebreaks.add("");
	    		}
	    		else
	    		{
	    			tiebreaks.add(String.valueOf(tiebreakArray.getInt(ii)));
	    		}
	    	}
		}
    	// The result always holds exactly two lists, either possibly empty, so the callers' size()
    	// < 2 checks pass for any object parsed here.
    	List<List<String>> returnValue = new ArrayList<List<String>>();
    	returnValue.add(scoreValues);
    	returnValue.add(tiebreaks);
		return returnValue;
	}

    /**
     * Variant used on SDK 11 and below: writes each set score into the first row of layout, bold
     * at 14dip when this side won or tied the set and normal weight at 13dip when it lost.
     * Tiebreak lists are not read.
     */
    private void showSetScores(List<List<String>> perspectiveScores, List<List<String>> otherScores, TableLayout layout)
    {
    	boolean isShown = false;
    	try
        {
        	// Both inputs must be two-element results of parseScores; anything else returns and
        	// the finally block clears the row.
        	if (perspectiveScores == null || 
        	        perspectiveScores.size() < 2 || 
        	        otherScores == null ||
        	        otherScores.size() < 2)
        	{
        		return;
        	}

        	List<String> scores = perspectiveScores.get(0);
        	List<String> otherSetScores = otherScores.get(0);
        	
        	// at most, will show 5 sets. There are cases where server data can be wrong
        	// (i.e. length of inconsistent arrays, missing values, unparsable values)
        	// and we need to prevent anything bad. We can do that by only accepting data
        	// we are able to parse and only up to 5 datums.
        	
        	TableRow row = (TableRow)layout.getChildAt(0);
        	if (row == null)
        	{
        		return;
        	}
        	// cannot always start from beginning of row -- up to 5 entries!!!
        	int startIndex = 5 - scores.size();
    		// Scores are right-aligned in a five-cell row: three sets give a start of 2 and fill
    		// cells 2 to 4, leaving 0 and 1 untouched; six or more sets clamp the start to 0.
    		if (startIndex < 0)
    		{
    			startIndex = 0;
    		}
    		int index = 0;
        	for (String setScore:scores)
        	{
        		// Set positions 5 and beyond are logged and skipped, so at most five cells are
        		// written.
        		if (index > 4)
        		{
        			getLogger().warning("number tennis scores > 5, cannot display: " + this);
        			index++;
        			continue;
        		}
        		// find the cell for this set score
            	TextView textView = (TextView)row.getChildAt(startIndex);
            	// When the row has no child at this position, the score is skipped.
            	if (textView == null)
            	{
            		continue;
            	}
        		// A single-space score blanks its cell but still uses up a position.
        		if (" ".equals(setScore))
        		{
        			textView.setText("");
        			startIndex++;
        			index++;
        			continue;
        		}
            	boolean gotLower = false;
            	// Scores are paired by index with the other side's list; when the other side has
            	// fewer scores, this set counts as not lower. If Integer.parseInt fails on either
            	// value, the catch below logs it and the finally block clears the whole row.
            	if (otherSetScores.size() > index)
            	{
        			int otherSetScoreValue = Integer.parseInt(otherSetScores.get(index));
        			gotLower = (Integer.parseInt(setScore) < otherSetScoreValue);
            	}
            	// Ties count as not lower, so a 6–6 set shows bold on both rows.
            	if (gotLower)
        		{
            		textView.setTypeface(null, Typeface.NORMAL);
            		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            		textView.setTextColor(getApp().getResources().getColor(ColorIds.white_f1));
        		}
        		else
        		{
            		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            		textView.setTypeface(null, Typeface.BOLD);
            		textView.setTextColor(getApp().getResources().getColor(ColorIds.white_f8));
        		}
        		textView.setText(setScore);
            	startIndex++;
            	index++;
        	}
        	isShown = true;
            return;
        }
        catch (Throwable t)
        {
        	getLogger().log(Level.SEVERE, "problem: ", t);
        }
        finally
        {
        	// clear the row unless the scores were shown
        	if (!isShown)
        	{
        		clearRow(layout);
        	}
        }
    }    

	/**
	 * update perspective's views with set scores, including tiebreaks
	 * @param perspectiveScores List of two string Lists: first one is scores, second is tiebreaks
	 * @param otherScores List of two string Lists: first one is scores, second is tiebreaks
	 * @param layout
	 */
    private void showSetScoresWithTiebreaks(List<List<String>> perspectiveScores, List<List<String>> otherScores, TableLayout layout)
    {
    	boolean isShown = false;
    	try
        {
        	// Both inputs must be two-element results of parseScores; anything else returns and
        	// the finally block clears the row.
        	if (perspectiveScores == null || 
        	        perspectiveScores.size() < 2 || 
        	        otherScores == null ||
        	        otherScores.size() < 2)
        	{
        		return;
        	}

        	List<String> scores = perspectiveScores.get(0);
        	List<String> tiebreaks = perspectiveScores.get(1);
        	List<String> otherSetScores = otherScores.get(0);
        	List<String> otherTiebreaks = otherScores.get(1);
        	
        	// at most, will show 5 sets. There are cases where server data can be wrong
        	// (i.e. length of inconsistent arrays, missing values, unparsable values)
        	// and we need to prevent anything bad. We can do that by only accepting data
        	// we are able to parse and only up to 5 datums.
        	
        	TableRow row = (TableRow)layout.getChildAt(0);
        	if (row == null)
        	{
        		return;
        	}
        	// cannot always start from beginning of row -- up to 5 entries!!!
        	int startIndex = 5 - scores.size();
    		// Same five-cell right alignment and five-set limit as showSetScores.
    		if (startIndex < 0)
    		{
    			startIndex = 0;
    		}
    		int index = 0;
        	for (String setScore:scores)
        	{
        		if (index > 4)
        		{
        			getLogger().warning("number tennis scores > 5, cannot display: " + this);
        			index++;
        			continue;
        		}
        		// ranges of the text to be used in spans
        		List<Point> pointsSuper = new ArrayList<Point>();
        		// Point is used as a character range inside acc: x is the inclusive start and y
        		// the exclusive end.
        		List<Point> pointsGray = new ArrayList<Point>();
        		StringBuilder acc = new StringBuilder();
        		// find the cell for this set score
            	TextView textView = (TextView)row.getChildAt(startIndex);
            	if (textView == null)
            	{
            		continue;
            	}
        		if (" ".equals(setScore))
        		{
        			textView.setText("");
        			startIndex++;
        			index++;
        			continue;
        		}
            	boolean gotLower = false;
            	// Compared by index as in showSetScores; a parse failure lands in the catch and
            	// the row is cleared.
            	if (otherSetScores.size() > index)
            	{
        			int otherSetScoreValue = Integer.parseInt(otherSetScores.get(index));
        			gotLower = (Integer.parseInt(setScore) < otherSetScoreValue);
            	}
            	acc.append(setScore);
            	if (gotLower)
            	{
            		// For a score of "4" the gray range is (0,1), covering exactly the score just
            		// appended.
            		pointsGray.add(new Point(acc.length()-setScore.length(), acc.length()));
            	}
            	// A tiebreak is appended only when both sides have a non-empty value at this
            	// index. If exactly one side has one, it is logged and dropped; if both are empty
            	// nothing is logged. Example: score "7" with tiebreak "5" gives the text "75" with
            	// a superscript range of (1,2).
            	if (tiebreaks.size() > index)
            	{
		        	String tiebreak = tiebreaks.get(index);
		        	if (otherTiebreaks.size() > index)
		        	{
		        		String otherTiebreak = otherTiebreaks.get(index);
		        		if (tiebreak.length() > 0 && otherTiebreak.length() > 0)
				    	{
		        			acc.append(tiebreak);
		        			pointsSuper.add(new Point(acc.length()-tiebreak.length(), acc.length()));
				    	}
		        		else if (tiebreak.length() != otherTiebreak.length())
		        		{
		        			getLogger().info("skipping missing tiebreaker: " + this);
		        		}
		        	}
		        	else
	        		{
	        			getLogger().info("skipping missing tiebreaker: " + this);
	        		}
            	}
		        // Spans are applied with flags 0 over ranges recorded while acc was built; each
		        // tiebreak range gets three spans: superscript, light_a_gray color and 0.8
		        // relative size.
		        SpannableString spannedString = new SpannableString(acc.toString());
		        for (Point point:pointsGray)
		        {
		        	spannedString.setSpan(
			                new ForegroundColorSpan(getApp().getResources().getColor(ColorIds.losing_team_text)),
			                point.x, //start
			                point.y, //end
			                0);
		        }
		        for (Point point:pointsSuper)
		        {
		        	spannedString.setSpan(new SuperscriptSpan(), point.x, point.y, 0);
		    		spannedString.setSpan(
		    			new ForegroundColorSpan(getApp().getResources().getColor(ColorIds.light_a_gray)), 
		    			point.x, 
		    			point.y, 
		    			0);
		    		spannedString.setSpan(
		    			new RelativeSizeSpan(0.8f),
		    			point.x,
		    			point.y,
		    			0);
		        }
		        // BufferType.SPANNABLE keeps the spans attached to the TextView's text.
		        textView.setText(spannedString, TextView.BufferType.SPANNABLE);
            	startIndex++;
            	index++;
        	}
        	// Reached only after every score has been placed or skipped, so the finally block
        	// leaves the row as written.
        	isShown = true;
            return;
        }
        catch (Throwable t)
        {
        	getLogger().log(Level.SEVERE, "problem: ", t);
        }
        finally
        {
        	// clear the row unless the scores were shown
        	if (!isShown)
        	{
        		clearRow(layout);
        	}
        }
    }

	/**
	 * Builds a runs/wickets summary from the linescores entry at lineScorePosition, using the
	 * first element of its "score", "wickets" and "overs" arrays. Example: 245 runs, 6 wickets and
	 * overs "48.3" give "245/6 (48.3)"; no wickets but overs give "245/0 (48.3)"; wickets but no
	 * overs give "245/6".
	 */
	public String getScoreSummary(int lineScorePosition)
	{
		String returnScoreSummary = "";
		try
		{
			if (getJson().has("linescores"))
			{
				JSONArray linescores = getJson().getJSONArray("linescores");
				// With fewer than two entries no summary is built, but the fallback below still
				// runs because it sits only inside the key check.
				if (linescores.length() >= 2)
				{
					// A position past the end of the array throws JSONException, which is logged
					// and yields "".
					JSONObject lineScore = linescores.getJSONObject(lineScorePosition);
					
					int runs = 0;
					if (lineScore.has("score"))
					{
						JSONArray array = lineScore.getJSONArray("score");
						if (array.length() > 0)
						{
							runs = array.getInt(0);
						}
					}
					int wickets = 0;
					if (lineScore.has("wickets"))
					{
						JSONArray array = lineScore.getJSONArray("wickets");
						if (array.length() > 0)
						{
							wickets = array.getInt(0);
						}
					}
					String overs = "";
					if (lineScore.has("overs"))
					{
						JSONArray array = lineScore.getJSONArray("overs");
						if (array.length() > 0)
						{
							overs = array.getString(0);
						}
					}

					StringBuilder acc = new StringBuilder();
					// Zero runs produce no text at all, even when wickets or overs are present.
					if (runs > 0 && wickets > 0 && overs.length() > 0)
					{
						acc.append(runs);
						acc.append("/");
						acc.append(wickets);
						acc.append(" (");
						acc.append(overs);
						acc.append(")");
					}
					else if (runs > 0 && wickets > 0)
					{
						acc.append(runs);
						acc.append("/");
						acc.append(wickets);
					}
					else if (runs > 0 && overs.length() > 0)
					{
						acc.append(runs);
						acc.append("/0 (");
						acc.append(overs);
						acc.append(")");
					}
					else if (runs > 0)
					{
						acc.append(runs);
					}
					
					returnScoreSummary = acc.toString();
				}
				
				// just in case we missed it above, attempt to lift from another info source
				if (returnScoreSummary.length() == 0)
				{
					// When no runs were found, falls back to the [away, home] pair from getScores,
					// indexed by the same position.
					List<Integer> scores = getScores();
					if (lineScorePosition < scores.size())
					{
						returnScoreSummary = String.valueOf(scores.get(lineScorePosition));
					}
				}
				
				// a zero score is left blank
				if (returnScoreSummary.compareToIgnoreCase("0") == 0)
				{
					// A fallback score of 0 ends up blank.
					returnScoreSummary = "";
				}					
			}
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
		return returnScoreSummary;
	}
	
	/**
	 * A golf event is never relevant while the app hides scores; otherwise it is relevant when
	 * either team id is in teamIds. This gates the fan adjustments in computeGec, the boost in
	 * getPredictedGec and the favorite segment of getGecPlotUrl.
	 */
	public boolean isRelevantTo(Set<Integer> teamIds)
	{
		if (isGolf() && !getApp().getDisplayScores())
		{
			return false;
		}
		
		return (containsHomeTeam(teamIds) || containsAwayTeam(teamIds));
	}
	
	/**
	 * True when the JSON has highlights; otherwise both the app's reachability check must pass and
	 * at least one WATCH_HIGHLIGHTS online resource must exist. The resource list, with its
	 * launchUrl checks, is built before reachability is tested.
	 */
	public boolean hasHighlightsToWatch()
	{
		boolean hasHighlightsToWatch = false;
		if (getHighlights().size() > 0)
		{
			hasHighlightsToWatch = true;
		}
		else
		{
			List<OnlineResource> orList = getOnlineResourcesByType(getApp(), OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_HIGHLIGHTS);
			if (getApp().isGoogleReachable() && orList.size() > 0)
			{
				hasHighlightsToWatch = true;
			}
		}
		return hasHighlightsToWatch;
	}
	
	public boolean isGolf()
	{
		// case-insensitive match
		return "golf".equalsIgnoreCase(getSport());
	}
	
	/**
	 * Returns the "pos" integer of the linescores entry at index, or null when the key, entry or
	 * field is absent or index is negative.
	 */
	public Integer getPosition(int index)
	{
		Integer value = null;
		try 
		{
			if (getJson().has("linescores"))
			{
	    		JSONArray linescores = getJson().getJSONArray("linescores");
				if (index >= 0 && linescores.length() > index)
				{
					JSONObject linescore = linescores.getJSONObject(index);
					if (linescore.has("pos"))
					{
						value = linescore.getInt("pos");
					}
				}
			}
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
		return value;
	}

	/**
	 * Chooses a cell renderer by sport name, case-insensitively: tennis, golf and cricket get
	 * their own renderers. Otherwise a sport known to the app's team cache gets GameSummaryCell,
	 * and anything else the base GameCellRenderer; the first matching check returns.
	 */
	public GameCellRenderer createRenderer(AbstractActivity parentActivity)
	{
		String sport = getSport();
		if ("tennis".equalsIgnoreCase(sport))
		{
			return new TennisCellRenderer(this, parentActivity);
		}
		if ("golf".equalsIgnoreCase(sport))
		{
			return new ScoreRenderer(this, parentActivity);
		}
		if ("cricket".equalsIgnoreCase(sport))
		{
			return new GameDetailCell(this, parentActivity);
		}
		// golf again, as a guard
		if (isGolf())
		{
			return new TeamNameCell(this, parentActivity);
		}
		if (getApp().hasTeamInCache(sport))
		{
			return new GameSummaryCell(this, parentActivity);
		}
		return new GameCellRenderer(this, parentActivity);
	}

	/**
	 * Returns the "thru" string of the linescores entry at position, or "" when the key, entry or
	 * field is absent or position is negative.
	 */
	public String getThru(int position)
	{
		String value = "";
		try
		{
			if (getJson().has("linescores"))
			{
	    		JSONArray linescores = getJson().getJSONArray("linescores");
				if (position >= 0 && linescores.length() > position)
				{
					JSONObject linescore = linescores.getJSONObject(position);
					if (linescore.has("thru"))
					{
						value = linescore.getString("thru");
					}
				}
			}
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
		return value;
	}

	/**
	 * The venue comes only from the first linescores entry; an empty array or an absent field
	 * gives "".
	 */
	public String getVenue()
	{
		String value = "";
		try
		{
			if (getJson().has("linescores"))
			{
				JSONArray linescores = getJson().getJSONArray("linescores");
				if (linescores.length() == 0)
				{
					return value;
				}
				JSONObject lineScore = linescores.getJSONObject(0);
				if (lineScore.has("venue"))
				{
					value = lineScore.getString("venue");
				}
			}
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
		return value;
	}

	/**
	 * Falls back to "title" when "short_title" is null or empty.
	 */
	public String getShortTitle()
	{
		String shortTitle = getString2("short_title");
		if (shortTitle == null || shortTitle.length() <= 0)
		{
			shortTitle = getTitle();
		}
		return shortTitle;
	}

	public String getTitle()
	{
		return getString2("title");
	}

	/**
	 * Formats the set scores of the linescores entry at index as columns: single digits get a
	 * leading space and every score a trailing one, so ["6","10"] becomes " 6 10 ". An absent key,
	 * fewer than two entries or any failure yields "".
	 */
	public String getPlayerScores(int index)
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			List<String> scores = null;
			
			if (!getJson().has("linescores"))
			{
				return "";
			}
	    	JSONArray linescoresArray = getJson().getJSONArray("linescores");
	    	if (linescoresArray.length() < 2)
	    	{
	    		return "";
	    	}
	    	JSONObject linescoresJsonObj = linescoresArray.getJSONObject(index);
	    	List<List<String>> allScores = parseScores(linescoresJsonObj);
	    	if (allScores == null || allScores.size() < 2)
	    	{
	    		return "";
	    	}
	    	scores = allScores.get(0);
			// indent single digits
			for (String score:scores)
			{
				if (score.length() == 1)
				{
					sb.append(" ");
				}
				sb.append(score);
				sb.append(" ");
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return sb.toString();
	}
	
	/**
	 * Set only through setDate; nothing in this class fills it from the JSON "date" key, which
	 * getLocalDate2 parses separately.
	 */
	private Date date;

	public void setDate(Date date)
	{
		this.date = date;
	}
	
	public Date getDate()
	{
		return date;
	}

	/**
	 * The JSON goes to the superclass, whose inherited accessors (getJson, hasKey, getString2,
	 * getInt2 and the json field) are used throughout; app supplies resources, the calendar,
	 * display settings and team caches.
	 */
	public GameData(JSONObject json, App app)
	{
		super(json);
		this.app = app;
    	createdAt = System.currentTimeMillis();
	}
		
    /**
     * Expresses the instant in the device default zone; Joda's withZone keeps the same millisecond
     * instant. Any failure, including a null dateTime, is logged and the current time is returned.
     */
    public static Date toDefaultZoneDate(DateTime dateTime)
    {
    	Date returnDate = null;
    	try
    	{
    		DateTime converted = dateTime.withZone(DateTimeZone.getDefault());
    		// build the date in the new time zone
    		returnDate = converted.toDate();
        }
    	catch (Throwable t)
    	{
    		getSharedLogger().log(Level.SEVERE, "time calc problem: ", t);
    		returnDate = new Date();
    	}
    	return returnDate;
    }
    
    
    /**
     * 19 characters, the width of the "yyyy-MM-dd HH:mm:ss" layout the formatter expects; longer
     * strings are cut to this width before parsing, so any fraction or zone suffix is discarded.
     */
    public static final int DATE_LENGTH = "yyyy-MM-dd hh:mm:ss".length();
    /**
     * Parses a server date string as UTC and then converts it for local display. Null, short or
     * malformed input is logged and turned into the current time instead of throwing, so callers
     * always get a Date.
     */
    public static Date parseDate(String dateString)
    {
    	Date returnDate = null;
    	try
    	{
    		String input = dateString;
    		if (dateString.length() > DATE_LENGTH)
    		{
    			input = dateString.substring(0, DATE_LENGTH);
    		}
    		DateTime jodaDate = getDateFormatter().parseDateTime(input);
    		// pick a representation the local user will understand
    		returnDate = toDefaultZoneDate(jodaDate);
    	}
    	catch (Throwable t)
    	{
    		getSharedLogger().log(Level.SEVERE, "Cannot convert date: ", t);
    		returnDate = new Date();
    	}
    	return returnDate;
    }
    
    /**
     * Same truncation and UTC parsing as parseDate without the zone conversion step; the failing
     * string is included in the log message.
     */
    public static Date parseUtcDate(String dateString)
    {
    	Date returnDate = null;
    	try
    	{
    		if (dateString.length() > DATE_LENGTH)
    		{
    			dateString = dateString.substring(0, DATE_LENGTH);
    		}
    		DateTime jodaDate = getDateFormatter().parseDateTime(dateString);
    		returnDate  = jodaDate.toDate();
    	}
    	catch (Throwable t)
    	{
    		getSharedLogger().log(Level.SEVERE, "Cannot convert date: " + dateString, t);
    		returnDate = new Date();
    	}
    	return returnDate;
    }

	/**
	 * Built on every call with 24-hour HH and a fixed UTC zone, so a time of 12:30:00 in the
	 * string is read as 12:30 UTC whatever the device zone.
	 */
	public static DateTimeFormatter getDateFormatter()
	{
		return DateTimeFormat.forPattern("yyyy-MM-dd' 'HH:mm:ss").withZone(DateTimeZone.UTC);
	}
	
	/**
	 * Static logger used by the static date helpers, created on first use by getSharedLogger.
	 */
	private static Logger logger;

	/**
	 * Creates the logger on first call and sets its level to App.getLogLevel(); the level is set
	 * only at that moment.
	 */
	public static Logger getSharedLogger()
	{
		if (logger == null)
		{
			logger = Logger.getLogger(GameData.class.getSimpleName() + ":zalsavan");
			if (logger.getLevel() != App.getLogLevel())
			{
				logger.setLevel(App.getLogLevel());
			}
		}
		return logger;
	}

	/**
	 * Difference in day of year between the two dates, treating a year wrap-around as a single day
	 * instead of ~365 days.
	 * @param startDate
	 * @param endDate
	 */
	public static int dayOfYearDifference(Calendar startDate, Calendar endDate)
	{
		// Both Calendars become Joda DateTimes; only their day-of-year fields and which instant
		// comes first are used, not the time of day.
		DateTime startDateTime = new DateTime(startDate);
		DateTime endDateTime = new DateTime(endDate);
		
		int dayOfYearDiff = endDateTime.getDayOfYear()-startDateTime.getDayOfYear();
		
 		// start	end 	diff
		// 364		2		-362
		//   2	  364		 362
		if (endDateTime.isAfter(startDateTime) && dayOfYearDiff < 0)
		{
			// Start on day 364 of a 365-day year and end on day 2 of the next give -362, which
			// adding 365 turns into 3.
			dayOfYearDiff += startDateTime.dayOfYear().getMaximumValue();
		}
		else if (endDateTime.isBefore(startDateTime) && dayOfYearDiff > 0)
		{
			// Start on day 2 and end on day 364 of the previous 365-day year give 362, which
			// subtracting 365 turns into -3.
			dayOfYearDiff += -endDateTime.dayOfYear().getMaximumValue();
		}
		return dayOfYearDiff;
	}

	/**
	 * Returns -1 when "id" is absent or cannot be read as an int.
	 */
	public int getId()
	{
		int id = -1;
		try
		{
			id = json.getInt("id");
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return id;
	}
	
	/**
	 * Four bands with integer values 1 to 4; getTinyFanIcon switches on these integers and also
	 * handles 0, which getRatingValue returns on failure.
	 */
	public static enum GAME_RATING
	{
		RATING_DUD(1),
		RATING_OK(2),
		RATING_GOOD(3),
		RATING_GREAT(4);
		private int rating;
		private GAME_RATING(int value)
		{
			this.rating = value;
		}
		public int getRating()
		{
			return rating;
		}
	}
	
	/**
	 * Bands: 85 and above GREAT, 65 to 84 GOOD, 40 to 64 OK, below 40 DUD; for example 64 is OK
	 * and 65 is GOOD. Negative inputs fall to DUD.
	 */
	public GAME_RATING getGameRating(int gecValue)
	{
		GAME_RATING rating = GAME_RATING.RATING_DUD;
		if (gecValue >= 85)
		{
			rating = GAME_RATING.RATING_GREAT;
		}
		else if (gecValue >= 65)
		{
			rating = GAME_RATING.RATING_GOOD;
		}
		else if (gecValue >= 40)
		{
			rating = GAME_RATING.RATING_OK;
		}
		return rating;
	}

	/**
	 * Returns 1 to 4 from the band of computeGec, or 0 only if something throws along the way.
	 */
	public int getRatingValue(Set<Integer> teamIds)
	{
		int rating = 0;
		try
		{
			int gecValue = computeGec(teamIds);
			GAME_RATING gameRating = getGameRating(gecValue);
			rating = gameRating.getRating();
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return rating;
	}

	/**
	 * The integers match the JSON "status" field: 0 upcoming, 1 in progress, 2 completed;
	 * markCompleted writes 2 back.
	 */
	public static enum GAME_STATUS
	{
		UPCOMING(0),
		IN_PROGRESS(1),
		COMPLETED(2);
		private int status_int;
		private GAME_STATUS(int status_int)
		{
			this.status_int = status_int;
		}
		public int getStatusInt()
		{
			return status_int;
		}
	}

	/**
	 * Any value other than 1 or 2, an absent key or an unreadable value maps to UPCOMING.
	 */
	public GAME_STATUS getStatus()
	{
		int status = 0;
		try
		{
			if (hasKey("status"))
			{
				status = json.getInt("status");
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getGameStatus() Cannot handle: ", t);
		}
    	GAME_STATUS gameStatus = GAME_STATUS.UPCOMING; // default
    	if (status == 1)
    	{
    		gameStatus = GAME_STATUS.IN_PROGRESS;
    	}
    	else if (status == 2)
    	{
    		gameStatus = GAME_STATUS.COMPLETED;
    	}
		return gameStatus;
	}
	
	public String getSport()
	{
		String result = getString2("sport");
		return result;
	}
	
	public String getLeague()
	{
		String returnValue = getString2("league");
		return returnValue;
	}
	
	/**
	 * Assigned only in the constructor and read through getApp.
	 */
	private App app;

	/**
	 * Always two elements, sport first, either possibly null; containsLeague checks this length.
	 */
	public String[] getSportAndLeague()
	{
		String[] values = new String[]{ getSport(), getLeague() };
		return values;
	}

	public String getDateString()
	{
		return getString2("date");
	}

	/**
	 * Reads the string under dateKey straight from the JSON; an absent key makes getString throw,
	 * which is logged and turned into the current time, so a game without that date looks like it
	 * is happening now.
	 */
	public Date getLocalDate2(String dateKey)
	{
		Date localDate = null;
		try
		{
			String dateString = json.getString(dateKey);
			localDate = parseDate(dateString);
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getLocalDate() cannot handle: ", t);
			localDate = new Date();
		}
		return localDate;
	}

	/**
	 * Equivalent to getLocalDate2("date"), which already catches its own failures.
	 */
	public Date getLocalGameDate2()
	{
		Date localDate = null;
		try
		{
			localDate = getLocalDate2("date");
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getLocalGameDate() cannot handle: ", t);
			localDate = new Date();
		}
		return localDate;
	}

	/**
	 * local schedule end date, or null when there is none
	 * @return
	 */
	public Date getScheduleEnd()
	{
		// Null when "schedule_end" is absent; the initial current time is returned only if the
		// lookup itself throws.
		Date scheduleEnd = new Date();
		try
		{
			scheduleEnd = hasKey("schedule_end") ? getLocalDate2("schedule_end") : null;
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return scheduleEnd;
	}
	
	/**
	 * Builds the rating prefix, then "away at home" when both short names are non-empty, then the
	 * raw "gex" value as " (88/100)"; an absent "gex" just omits that part. Example with rating 4
	 * and gex 88: "Great Game: AWY at HOM (88/100)".
	 */
	public String getAlertText()
	{
		String ratingPrefix = getRatingPrefix();
		String away = getAwayTeamShortName();
		String home = getHomeTeamShortName();
		String text = ratingPrefix;
		if (home.length() > 0 && away.length() > 0)
		{
			text += (away + " at " + home);
		}
		try
		{
			String sGec = json.getString("gex");
			// add the value but ignore any failure
			String gecPart = " (" + sGec + "/100)";
			text += gecPart;
		}
		catch (Throwable t)
		{
			// intentionally ignored: swallow
		}
		return text;
	}

	/**
	 * Without a "rating" key the fixed default string is returned. Ratings 3 and 4 get labels
	 * ending in ": ", any other rating gives "", and a read failure keeps the value held at that
	 * moment.
	 */
	public String getRatingPrefix()
	{
		String ratingPrefix = "Playwatch Alert";
		try
		{
			if (hasKey("rating"))
			{
				int rating = json.getInt("rating");
				switch (rating)
				{
				case 3:
					ratingPrefix = "Good Game: ";
					break;
				case 4:
					ratingPrefix = "Great Game: ";
					break;
				default:
					ratingPrefix = "";
					break;
				}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle content: " + json.toString(), t);
		}
		return ratingPrefix;
	}

	public Integer getAwayTeamId()
	{
		return getInt2("away_team_id");
	}

	public Integer getHomeTeamId()
	{
		return getInt2("home_team_id");
	}

	public String getAwayTeam()
	{
		return getString2("away_team");
	}
	
	public String getHomeTeam()
	{
		return getString2("home_team");
	}
	
	public String getAwayTeamShortName()
	{
		return getString2("away_team_short_name");
	}
	
	public String getHomeTeamShortName()
	{
		return getString2("home_team_short_name");
	}

	// GUIDELINE: never let fan id influence the gec negatively
	public Integer getAwayFanAdjust()
	{
		// A negative stored adjustment is clamped to 0, for example -5 becomes 0, so the
		// adjustment can only raise computeGec.
		Integer result = 0;
		result = hasKey("gex_away_fan_adjust") ? getInt2("gex_away_fan_adjust") : result;
		return Math.max(0, result);
	}

	// GUIDELINE: never let fan id influence the gec negatively
	public Integer getHomeFanAdjust()
	{
		// The value is read only when the key exists and is not JSON null; otherwise 0 is used.
		Integer result = 0;
		if( hasKey("gex_home_fan_adjust") && !isKeyNull("gex_home_fan_adjust") ) {
		    result = getInt2("gex_home_fan_adjust");
		}
		return Math.max(0, result);
	}
	
	/**
	 * A null set gives false; the id is a boxed Integer, so it matches Integer elements of
	 * teamIds.
	 */
	public boolean containsHomeTeam(Set<Integer> teamIds)
	{
		return (teamIds != null && teamIds.contains(getHomeTeamId()));
	}

	public boolean containsAwayTeam(Set<Integer> teamIds)
	{
		return (teamIds != null && teamIds.contains(getAwayTeamId()));
	}

	/**
	 * Gec for the game, raised by the fan adjustments of the given teams; at most 100.
	 * @param teamIds
	 * @return
	 */
	public int computeGec(Set<Integer> teamIds)
	{
		// Upcoming games use getPredictedGec; other games start from "gex" and add the fan
		// adjustment of the favorite side, and when both teams are favorites the larger adjustment
		// is added once. Example: gex 70, home adjustment 15, away adjustment 40 and both
		// favorites give 110, capped to 100.
		Integer result = 0;
		try
		{
			// upcoming games use the predicted gec
			if (isUpcoming())
			{
				result = getPredictedGec(teamIds);
			}
			else
			{
				// Without "gex", a game that is not upcoming scores 0.
				if (!hasKey("gex"))
				{
				    return result;
				}
				
				result = json.getInt("gex");
				// Games not relevant to teamIds, including golf while scores are hidden, get the
				// raw value capped at 100.
				if (!isRelevantTo(teamIds))
				{
					return Math.min(result, 100);
				}
				
				Integer fanIdHome = getHomeFanAdjust();
				Integer fanIdAway = getAwayFanAdjust();
				
				if (containsHomeTeam(teamIds) && containsAwayTeam(teamIds))
				{
				    result = result + Math.max(fanIdHome,fanIdAway);
				}
				else if (containsHomeTeam(teamIds)) 
				{
				    result = result + fanIdHome;
				}
				else 
				{
				    // Reached only when the away team alone is a favorite, because isRelevantTo
				    // already passed and the home-team cases came first.
				    result = result + fanIdAway;
				}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getGec() cannot handle: ", t);
		}
		// On failure the value held at that moment is returned, still capped at 100.
		return Math.min(result, 100);
	}

	public String formatGec(Set<Integer> teamIds)
	{
		return String.valueOf(computeGec(teamIds));
	}

	public String getGecText(Set<Integer> teamIds)
	{
		return formatGec(teamIds);
	}

	public int getGecInt2(Set<Integer> teamIds)
	{
		// returns zero, instead of null, on fail
        // -- handle a leading prefix char: +, -
		Integer gecInt = 0;
		// When the direct parse fails, the first character is dropped and the rest parsed, negated
		// if the text began with "-"; if that also fails the result stays 0, as it does for null
		// or empty text.
		String gecText = getGecText(teamIds);
		if (gecText != null && gecText.length() > 0)
		{
			try
			{
				gecInt = Integer.parseInt(gecText);
			}
			catch (Throwable t)
			{
				try
				{
					String dropChar = gecText.substring(1);
					gecInt = Integer.parseInt(dropChar);
					if (gecText.startsWith("-"))
					{
						gecInt = -gecInt;
					}
				}
				catch (Throwable ignored)
				{
					getLogger().info("getGecInt() cannot parse GEC: " + gecText);
				}
			}
		}
		return gecInt;
	}

	/**
	 * Matches when any League's sport name and slug equal this game's sport and league exactly,
	 * with case significant. A null or empty set is false, and a League that throws is logged and
	 * skipped.
	 */
	public boolean containsLeague(Set<League> leagues)
	{
		if (leagues == null || leagues.size() == 0)
		{
			return false;
		}
		String[] sAndl = getSportAndLeague();
		if (sAndl == null || sAndl.length < 2)
		{
			return false;
		}
		
		for (League lp:leagues)
		{
			try
			{
				String sport = lp.getSport().getSport();
				String league = lp.getSlug();
				if (sport != null && league != null && sport.equals(getSport()) && league.equals(getLeague()))
				{
					return true;
				}
			}
			catch (Throwable t)
			{
    			getLogger().log(Level.SEVERE, "cannot handle: ", t);
			}
		}
		return false;
	}

	/**
	 * Picks circle and dot drawables of the requested size: gray by default, yellow, orange or red
	 * for the OK, GOOD and GREAT bands of computeGec, but colors apply only when the JSON has a
	 * "rating" key. A non-zero "status" then swaps the circle for the dot, so upcoming games show
	 * circles and others dots.
	 */
	public int getStatusDrawable(boolean isLarge, Set<Integer> teamIds)
	{
		int status = 0;
		int drawable = DrawableIds.gray_circle_small;
		int dotDrawable = DrawableIds.gray_dot_small;
		if (isLarge)
		{
			drawable = DrawableIds.gray_circle_large;
			dotDrawable = DrawableIds.gray_dot_large;
		}
		try
		{
			// If reading "status" throws here, status stays 0 and the gray circle is returned.
			status = getInt2("status");
			if (hasKey("rating"))
			{
				GAME_RATING rating = getGameRating(computeGec(teamIds));
				
    			switch (rating)
    			{
    			case RATING_OK:
    				drawable = DrawableIds.yellow_circle_small;
    				dotDrawable = DrawableIds.yellow_dot_small;
    				if (isLarge)
    				{
    					drawable = DrawableIds.yellow_circle_large;
    					dotDrawable = DrawableIds.yellow_dot_large;
    				}
    				break;
    			case RATING_GOOD:
    				drawable = DrawableIds.orange_circle_small;
    				dotDrawable = DrawableIds.orange_dot_small;
    				if (isLarge)
    				{
    					drawable = DrawableIds.orange_circle_large;
    					dotDrawable = DrawableIds.orange_dot_large;
    				}
    				break;
    			case RATING_GREAT:
    				drawable = DrawableIds.red_circle_small;
    				dotDrawable = DrawableIds.red_dot_small;
    				if (isLarge)
    				{
    					drawable = DrawableIds.red_circle_large;
    					dotDrawable = DrawableIds.red_dot_large;
    				}
    				break;
				// RATING_DUD keeps the gray pair.
				default:
					break;
    			}

			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		// games that are not upcoming show the dot
		if (status != 0)
		{
			drawable = dotDrawable;
		}
		return drawable;
	}

	/**
	 * Maps getRatingValue's 1 to 4 to gray, yellow, orange and red; 0, returned on failure, also
	 * gets gray.
	 */
	public int getTinyFanIcon(Set<Integer> teamIds)
	{
		int drawable = 0;
		try
		{
			switch (getRatingValue(teamIds))
			{
			case 0:
			case 1:
				drawable = DrawableIds.tiny_fan_gray;
				break;
			case 2:
				drawable = DrawableIds.tiny_fan_yellow;
				break;
			case 3:
				drawable = DrawableIds.tiny_fan_orange;
				break;
			case 4:
				drawable = DrawableIds.tiny_fan_red;
				break;
			default:
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return drawable;
	}

	/**
	 * Starts from ok_color, which is what RATING_OK and any failure return; the other bands
	 * replace it.
	 */
	public int getGecColor(Set<Integer> teamIds)
	{
		int drawable = ColorIds.ok_color;
		try
		{
			GAME_RATING rating = getGameRating(computeGec(teamIds));
			
			if (rating == GAME_RATING.RATING_GREAT) 
			{
				drawable = ColorIds.great_color;
			}
			else if (rating == GAME_RATING.RATING_GOOD) 
			{
				drawable = ColorIds.good_color;
			}
			else if (rating == GAME_RATING.RATING_DUD) 
			{
				drawable = ColorIds.dull_color;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getGecTextColor() cannot handle: ", t);
		}
		return drawable;
	}

	/**
	 * Black for in-progress and completed games; only upcoming games use the band color.
	 */
	public int getGecTextColor2(Set<Integer> teamIds)
	{
		int drawable = ColorIds.black;
		try
		{
			if (isUpcoming()) 
			{
				drawable = getGecColor(teamIds);
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getGecTextColor() cannot handle: ", t);
		}
		return drawable;
	}

	public String getClockText()
	{
		String clockText = "";
		// "" when "game_clock" is absent.
		if (hasKey("game_clock"))
		{
			clockText = getString2("game_clock");
		}
		return clockText;
	}

	/**
	 * Upcoming games show weekday and time, such as "Today @ 7:30p"; in-progress games show "In
	 * progress" plus the clock when there is one; completed games show "Final - " plus M/d.
	 */
	public String getStatusText()
	{
		String statusText = "";
		try
		{
			GAME_STATUS gameStatus = getStatus();
			
			switch (gameStatus)
			{
			case UPCOMING:
				statusText = formatDate(DateRequestType.DAY_DATETIME, true);
				break;
			case IN_PROGRESS:
				statusText = "In progress";
				String clockText = getClockText();
				if (clockText.length() > 0)
				{
					statusText = "In progress, " + clockText;
				}
				break;
			case COMPLETED:
				statusText = "Final - " + formatDate(DateRequestType.DATE_SUPER_SHORT, false);
				break;
			default:
				getLogger().severe("unexpected game status: " + gameStatus);
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return statusText;
	}

	public String getPreGameTeaser()
	{
		return getString2("pre_game_teaser");
	}
	
	/**
	 * Neither or both teams favored uses "gex_teaser"; exactly one favored uses that side's key
	 * and falls back to "gex_teaser" when the side's text is empty.
	 */
	public String getGecTeaser(Set<Integer> teamIds)
	{
		
		String gecTeaser = "";
		// NOTE: logic will prefer team-specific key over fallback key
		boolean hasAwayTeam = containsAwayTeam(teamIds);
		boolean hasHomeTeam = containsHomeTeam(teamIds);
		if (hasAwayTeam && hasHomeTeam || (!hasAwayTeam && !hasHomeTeam))
		{
			// use general (starting/no favorite) default
			gecTeaser = getString2("gex_teaser");
		}
		else if (hasAwayTeam)
		{
			// use away
			gecTeaser = getString2("gex_teaser_away");
			if (gecTeaser.length() == 0)
			{
				gecTeaser = getString2("gex_teaser");
			}
		}
		else
		{
			// use home
			gecTeaser = getString2("gex_teaser_home");
			if (gecTeaser.length() == 0)
			{
				gecTeaser = getString2("gex_teaser");
			}
		}			

		return gecTeaser;
	}
	
	/**
	 * Never returns null or empty: any such result becomes a single space. Upcoming games use the
	 * pre-game teaser; in-progress and completed games use getGecTeaser only while the app shows
	 * scores, otherwise the initial space.
	 */
	public String getTeaserText2(Set<Integer> teamIds)
	{
		String teaserText = " ";
		try
		{
			GAME_STATUS gameStatus = getStatus();
			
			switch (gameStatus)
			{
			case UPCOMING:
				// pre-game teaser if upcoming, gec teaser otherwise
				teaserText = getPreGameTeaser();
				break;
			case IN_PROGRESS: // fall through
			case COMPLETED: // fall through
				if (getApp().getDisplayScores())
				{
					teaserText = getGecTeaser(teamIds);
				}
				break;
			default:
				getLogger().severe("unexpected case");
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getTeaserText() cannot handle: ", t);
		}
		if (teaserText == null || teaserText.length() == 0)
		{
			teaserText = " ";
		}
		return teaserText;
	}

	public App getApp()
	{
		return app;
	}

	/**
	 * DATETIME has no case of its own in formatDate and takes the default branch.
	 */
	public static enum DateRequestType
	{
		DATE,
		TIME,
		DATETIME,
		DAY_DATETIME, // weekday name and time, or "Today <time>"
		DATE_SUPER_SHORT, // M/d
		WEEKDAY,
		SHORT_DATETIME
	}
	
	/**
	 * Formats the game's "date" with SimpleDateFormat in the device zone and default locale, then
	 * shortens " AM"/" PM" to "a"/"p". Example: DAY_DATETIME with omitTimeZone set gives "Today @
	 * 7:30p" for a game today and "Sat @ 7:30p" for another day.
	 */
	public String formatDate(DateRequestType dateRequestType, boolean omitTimeZone)
	{
		String dateString = "";
		try
		{
			Date date = getLocalDate2("date");
			Calendar calendar = getApp().getCalendar();
			// The app calendar holds the game date; the "today" checks below compare only the
			// DAY_OF_YEAR field of the two calendars.
			calendar.setTime(date);
			SimpleDateFormat dateTeamsAt = null;
			switch (dateRequestType)
			{
			case WEEKDAY:
				dateTeamsAt = new SimpleDateFormat("E");
				break;

			case DATE_SUPER_SHORT:
				dateTeamsAt = new SimpleDateFormat("M/d");
				break;

			case DATE:
				dateTeamsAt = new SimpleDateFormat("EEE, MMM d");
				break;

			case TIME:
				dateTeamsAt = omitTimeZone ?
				    		  new SimpleDateFormat("h:mm a") : 
				    		  new SimpleDateFormat("h:mm a, z");
				break;

			case SHORT_DATETIME:
				dateTeamsAt = new SimpleDateFormat("M/d '@' h:mm a"); // no zone
				break;
				
			case DAY_DATETIME:
				if (omitTimeZone)
				{
					// "Today" when the game is today
					Calendar today = getApp().getCalendar();
					if (today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
					{
						dateTeamsAt = new SimpleDateFormat("'Today @' h:mm a");
					}
					else
					{
						dateTeamsAt = new SimpleDateFormat("EEE '@' h:mm a");
					}
				}
				else
				{
					dateTeamsAt = new SimpleDateFormat("EEE '@' h:mm a");
				}
				break;
				
			// The default branch, used by DATETIME, drops the date part when the game falls on
			// today's day of year and omitTimeZone is set; otherwise it shows full date, time and
			// zone.
			default:
				if (omitTimeZone)
				{
					if (getApp().getCalendar().get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
					{
						dateTeamsAt = new SimpleDateFormat("h:mm a, z");
					}
					else
					{
						dateTeamsAt = new SimpleDateFormat("EEE, MMM d 'at' h:mm a, z");
					}
				}
				else
				{
					dateTeamsAt = new SimpleDateFormat("EEE, MMM d 'at' h:mm a, z");
				}
				break;
			}
			
			// Failures anywhere above are logged and return "".
			dateString = dateTeamsAt.format(date);
			dateString = shortenAmPm(dateString);
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return dateString;
	}

	/**
	 * Time without AM/PM for upcoming games, which getAmPm supplies separately; the first short
	 * clock line in progress; "final" when completed. getDisplayTime joins the two parts.
	 */
	public String getTimeText()
	{
		String timeText = "";
		try
		{
			GAME_STATUS gameStatus = getStatus();
			
			switch(gameStatus)
			{
			case UPCOMING:
				Date gameDate = getLocalDate2("date");
				timeText = new SimpleDateFormat("h:mm").format(gameDate);
				break;
			case IN_PROGRESS:
    			timeText = getClockLine1();
				break;
			case COMPLETED:
			    timeText = "final";
				break;
			default:
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		
		return timeText;
	}

	/**
	 * AM/PM marker for upcoming games, the second short clock line in progress, and "" when
	 * completed.
	 */
	public String getAmPm()
	{
		String value = "";
		try
		{
			GAME_STATUS gameStatus = getStatus();
			
			switch(gameStatus)
			{
			case UPCOMING:
				Date gameDate = getLocalDate2("date");
				value = new SimpleDateFormat("a").format(gameDate);
				break;
			case IN_PROGRESS:
    			value = getClockLine2();
				break;
			case COMPLETED:
			    value = "";
				break;
			default:
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		
		return value;		
	}
	
	/**
	 * Only a space followed by uppercase AM or PM is replaced, so "7:30 PM" becomes "7:30p" while
	 * "7:30pm" is unchanged.
	 */
	public static String shortenAmPm(String value)
	{
		// " AM" --> "a" ; " PM" --> "p"
		String shortenedValue = value.replace(" AM", "a").replace(" PM", "p");
		return shortenedValue;
	}

	/**
	 * Only completed games with a non-blank "watch_from" get "Watch from: " plus the trimmed text;
	 * every other case returns "".
	 */
	public String getWatchFrom()
	{
		String watchFrom = "";
		try
		{
			GAME_STATUS gameStatus = getStatus();
			
			switch (gameStatus)
			{
			case COMPLETED:
				// find watch from, omit otherwise
				if (hasKey("watch_from"))
				{
					String trimmedText = json.getString("watch_from").trim();
					if (trimmedText.length() > 0)
					{
						watchFrom = "Watch from: " + trimmedText;
					}
					else
					{
						watchFrom = "";
					}
				}
				break;
				
			default:
				break;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return watchFrom;
	}
	
	/*
	 * looks up the drawable resource named "icon_" plus the sport
	 */
	public int getIconId(App app)
	{
		// getIdentifier returns 0 when no drawable of that name exists; that 0 is logged and
		// returned as is.
		String splg = "icon_" + getSport();
		int appId = app.getResources().getIdentifier(splg, "drawable", app.getPackageName());
		if (appId == 0)
		{
			getLogger().warning("cannot get splg icon for: " + splg);
		}
		return appId;
	}

	/**
	 * For example sport "tennis" and league "x" give "tennis_x".
	 */
	public String getSportLeagueKey()
	{
		return (getSport() + "_" + getLeague());
	}
	
	/**
	 * Requires a "schedule" key and a non-empty schedule.broadcasts array; a schedule without
	 * broadcasts, or of another shape, counts as none.
	 */
	public boolean hasSchedule()
	{
		boolean hasSchedule = false;
		if (hasKey("schedule"))
		{
			try
			{
				JSONArray jsonArray = getBroadcastsJson();
				if (jsonArray.length() > 0)
				{
					hasSchedule = true;
				}
			}
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "cannot handle: ", t);
			}
		}
		return hasSchedule;
	}

	/**
	 * The cutoff check is requested for every game not in progress, and getScheduleEntries applies
	 * it only to completed games, so upcoming games list every entry.
	 */
	public ArrayList<WatchRecord> getBroadcasts(Date cutoffDate)
	{
		ArrayList<WatchRecord> list = new ArrayList<WatchRecord>();
		try
		{
    		List<JSONObject> scheduleEntries = getScheduleEntries(cutoffDate, !isInProgress());
			for (JSONObject descriptor:scheduleEntries)
			{
				list.add(new WatchRecord(descriptor));
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return list;
	}


	/**
	 * Same as getBroadcasts with startDate as the cutoff.
	 */
	public ArrayList<WatchRecord> getBroadcastsForDate(Date startDate)
	{
		ArrayList<WatchRecord> list = getBroadcasts(startDate);
		return list;
	}

	/**
	 * Replaces the broadcasts array inside this game's own JSON, so hasSchedule and the broadcast
	 * lists come back empty afterwards; a game without "schedule" is left as is.
	 */
	public void clearBroadcasts()
	{
		JSONArray broadcasts = new JSONArray();
		try
		{
			if (hasKey("schedule"))
			{
				json.getJSONObject("schedule").put("broadcasts", broadcasts);
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}
	
	/**
	 * Walks schedule.broadcasts, a list of [dateString, broadcasts] day pairs, keeps broadcasts
	 * that fit startDate, and reduces them to one record per channel string.
	 */
	public ArrayList<WatchRecord> getUniqueBroadcasts(Date startDate)
	{
		ArrayList<WatchRecord> filtered = new ArrayList<WatchRecord>();
		
		try
		{
	    	if( hasSchedule( ) )
	    	{
	    		JSONArray broadcastsJson = getBroadcastsJson();
	        	for( int ii = 0; ii < broadcastsJson.length(); ii++ )
	        	{
            		JSONArray dayJson = broadcastsJson.getJSONArray(ii);
            		String dateString = dayJson.getString(0);
            		
    	    		Date playDate = parseDate(dateString);
		    		getApp().getCalendar().setTime(playDate);
            		// Element 1 of each day pair holds the broadcast objects.
            		JSONArray broadcastsArray = dayJson.getJSONArray(1);
    	    		
		    		Calendar calendar = getApp().getCalendar();
		    		
		    		for (int jj=0; jj < broadcastsArray.length(); jj++)
		    		{
		    			JSONObject broadcastJson = broadcastsArray.getJSONObject(jj);
	
		    			WatchRecord broadcastInfo = new WatchRecord(broadcastJson);
		    			// The calendar is reset to startDate for each broadcast because the branch
		    			// for games not completed adds 60 minutes to it.
		    			calendar.setTime(startDate);
		    			Date testDate = broadcastInfo.getStart();
				    	boolean isValidDate = false;
		    			// Completed games keep broadcasts that started before startDate and whose
		    			// end time comes after it; other games keep broadcasts starting before
		    			// startDate plus 60 minutes, so a startDate of 19:00 keeps a 19:45 start
		    			// but not a 20:15 one.
		    			if (isCompleted())
		    			{
		    				isValidDate = testDate.before(calendar.getTime()) && calendar.before(broadcastInfo.getEndTime());
		    			}
		    			else
		    			{
		    				calendar.add(Calendar.MINUTE, 60);
		    				isValidDate = testDate.before(calendar.getTime());
		    			}
		    			
			    		if (isValidDate)
			    		{
			    			WatchRecord existing = null;
		    				// Looks for a record already kept with the same channel string.
		    				for (WatchRecord biTest:filtered)
		    				{
		    					// test equality is done using the accumulated filtered broadcast list
		    					if (biTest.getChannels().equals(broadcastInfo.getChannels()))
		    					{
		    						existing = biTest;
		    						break;
		    					}
		    				}
			    			// on a collision, keep the broadcast that has not ended
			    			
			    			boolean addCandidate = true;
			    			// Same channels and identical JSON drop the new record. Otherwise an
			    			// existing record that ended before startDate is replaced, a new one
			    			// that ended before startDate is dropped, and if neither has ended
			    			// both stay for the pass below.
			    			if (existing != null)
			    			{
		    					JSONObject broadcastJson2 = existing.getJson();
			    				if (broadcastJson2.equals(broadcastInfo.getJson()))
			    				{
			    					addCandidate = false;
			    				}
			    				else 
			    				{
			    					calendar.setTime(startDate);
				    				if (existing.getEndTime().before(calendar.getTime()))
				    				{
				    					filtered.remove(existing);
				    				}
				    				else if (broadcastInfo.getEndTime().before(calendar.getTime()))
				    				{
				    					addCandidate = false;
				    				}
			    				}
			    			}
			    			if (addCandidate)
			    			{
			    				filtered.add(broadcastInfo);
			    			}
			    		}
		    		}
	        	}
	        	
	        	// drop repeated channel sets
	        	Set<String> channels = new HashSet<String>();
	        	// Iterates over a copy so records can be removed from filtered; the first record
	        	// for each channel string wins.
	        	List<WatchRecord> cruft = new ArrayList<WatchRecord>(filtered);
	        	for (WatchRecord biEntry:cruft)
	        	{
	        		String channelSetKey = biEntry.getChannels();
	        		if (channels.contains(channelSetKey))
	        		{
	        			filtered.remove(biEntry);
	        		}
	        		else
	        		{
	        			channels.add(channelSetKey);
	        		}
	        	}
	    	}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return filtered;
	}

	/**
	 * Collects the raw broadcast objects of every day pair. When isCutoffCheckEnabled is set and
	 * the game is completed, a broadcast is kept only if its end, start plus "duration_min"
	 * minutes with a default of 300, is at or after cutoffDate.
	 */
	private ArrayList<JSONObject> getScheduleEntries(Date cutoffDate, boolean isCutoffCheckEnabled)
	{
		ArrayList<JSONObject> entries = new ArrayList<JSONObject>();
		try
		{
			if( hasKey( "schedule" ) )
			{
				JSONArray broadcastsJson = getBroadcastsJson();
				    		
				getApp().getCalendar().setTime(cutoffDate);
				Calendar calendar = getApp().getCalendar();
				
		        for( int ii = 0; ii < broadcastsJson.length(); ii++ )
		        {
		        	JSONArray dayJsonArray = broadcastsJson.getJSONArray(ii);
		    		JSONArray dayJsonArrayBroadcasts = dayJsonArray.getJSONArray(1);

		    		for (int jj=0; jj < dayJsonArrayBroadcasts.length(); jj++)
		    		{
		    			JSONObject descriptor = dayJsonArrayBroadcasts.getJSONObject(jj);
		        		// An absent "start" gives "", and parseDate then falls back to the current
		        		// time.
		        		Date startDate = parseDate(getOptString(descriptor, "start"));
		    			boolean isValidDate = true;
		    			
		    			if (isCompleted() && isCutoffCheckEnabled)
		    			{
			    			calendar.setTime(startDate);
			    			
							// Example: a 19:00 start with no duration ends at 00:00, so a cutoff
							// of 23:00 keeps it and 00:30 drops it.
							int duration_min = 5 * 60;
							// see if a duration is specified
							if (descriptor.has("duration_min")) 
							{
								duration_min = descriptor.getInt("duration_min");
							}
							calendar.add(Calendar.MINUTE, duration_min);
			    			// skip broadcasts that ended before the cutoff
			    			isValidDate = !cutoffDate.after(calendar.getTime());
		    			}
		    			
			    		if (isValidDate)
			    		{
		    				entries.add(descriptor);
			    		}
		    		}
		    	}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return entries;
	}

	/**
	 * Throws JSONException when "schedule" or its "broadcasts" array is absent; callers check
	 * hasKey("schedule") first or catch.
	 */
	private JSONArray getBroadcastsJson()
			throws JSONException
	{
		return json.getJSONObject("schedule").getJSONArray("broadcasts");
	}

	/**
	 * "" when the key is absent or the value cannot be read as a string.
	 */
	public String getOptString(JSONObject plusObject, String key)
	{
		String returnString = "";
		try
		{
			if (plusObject.has(key))
			{
				returnString = plusObject.getString(key);
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return returnString;
	}

	/**
	 * Returns a minimal HTML page showing either the check_back_closer message, when the game date
	 * is after the schedule end, or no_viewing_info formatted with getServiceName.
	 */
	public String buildNoInfoHtml(IService service)
	{
		// toHexString gives the full ARGB value with its alpha digits; buildScheduleHtml strips
		// them, this page does not.
		String backColorStr = Integer.toHexString(getApp().getResources().getColor(ColorIds.transparent));
		StringBuilder acc = new StringBuilder();
		
        acc.append("<html><head>");
        acc.append("<style>body { background-color: #");
        acc.append(backColorStr);
		acc.append("; } .text { color: #f1f1f1; } </style>");
        acc.append("</head>");
        acc.append("<body>");
        
		try
		{
			acc.append("<div class='text'>");
			
			Date currentGameDate = getLocalGameDate2();
			Date scheduleEndDate = getScheduleEnd();
			// A null schedule end always leads to the no-viewing-info text.
			if (scheduleEndDate != null && currentGameDate.after(scheduleEndDate))
			{
				acc.append(getApp().getResources().getString(StringResources.check_back_closer));
		    }
			else
			{
				acc.append(getApp().getResources().getString(StringResources.no_viewing_info, getServiceName(service)));
			}
			acc.append("</div>");
			acc.append("</body></html>");
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return acc.toString();

	}

	/**
	 * Lowercased category name of the sport event found through the service for this sport and
	 * league, or "game" when the service, league or sport event is absent.
	 */
	private String getServiceName(IService service)
	{
		String name = "game";
		if (service != null)
		{
			League league = service.findTeamByName(getSport(), getLeague());
			if (league != null)
			{
				SportEvent sportEvent = league.getSport();
				if (sportEvent != null)
				{
					name = sportEvent.getCategoryName().toLowerCase(); 
				}
			}
		}
		return name;
	}

	/**
	 * return html for the broadcast schedule
	 * @param broadcastInfos
	 * @param numMaxToDisplay = -1, for no limit; else, max as specified
	 */
	public String buildScheduleHtml(ArrayList<WatchRecord> broadcastInfos, int numMaxToDisplay) 
	{
		// Large no-touch devices get guide_bg instead of the transparent background.
		int backColorId = ColorIds.transparent;
		if (getApp().isLargeNoTouchDevice2())
		{
			backColorId = ColorIds.guide_bg;
		}
		String backColorStr = Integer.toHexString(getApp().getResources().getColor(backColorId));
		// An 8-digit ARGB hex loses its alpha pair, so ff1a1a1a becomes 1a1a1a; shorter strings,
		// produced when the top alpha digit is 0, are kept whole.
		if (backColorStr.length() >= 8)
		{
			backColorStr = backColorStr.substring(2);
		}
		
		StringBuilder acc = new StringBuilder();
        acc.append("<html><head>");
        acc.append("<style>body { ");
        acc.append("background-color: #").append(backColorStr).append(";");
	    acc.append(" padding: 0; margin: 0; ");
		acc.append("} ");
		acc.append("table { margin-left: 0; margin-bottom: 0; } ");
        acc.append(".text, td { color: #f1f1f1; } ");
        acc.append(".date_text { text-decoration: underline; color: #999999; } ");
        acc.append(".time { text-align: right; white-space: nowrap; padding-right: 2; padding-left: 10; } ");
        acc.append(".time_text { font-weight: bold; color: #f1f1f1; } ");
        acc.append(".on_text { font-weight: normal; color: #999999; } ");
        acc.append(".callsigns { padding-bottom: 4; } ");
        acc.append(".callsign_text { font-weight: bold; color: #f1f1f1; } ");
        acc.append(".channel_text { font-weight: normal; color: #999999; } ");
        acc.append("td { vertical-align: top; padding: 0 } ");
        acc.append("</style>");
        acc.append("</head>");
        acc.append("<body>");
        
		try
		{
			String headerText = "";
			if (hasKey("schedule"))
			{
				JSONObject scheduleJson = getJson().getJSONObject("schedule");
				if (scheduleJson.has("header"))
				{
					headerText = scheduleJson.getString("header").trim();
				}
			}
			if (headerText.length() > 0)
			{
				acc.append("<p class='time_text'>");
				acc.append(headerText);
				acc.append("</p>");
			}
			
			// Rows are grouped: a date row is written when the formatted day changes and resets
			// the time, a time row opens when the time changes, and each broadcast is a div inside
			// the open callsigns cell. Two broadcasts on the same day at the same time give one
			// date row, one time row and two divs.
			String lastDateOutput = "";
			String lastTimeOutput = "";
			
			acc.append("<table>");
			int numberDisplayed = 0;
			for (WatchRecord biEntry:broadcastInfos)
			{
				// -1 means no limit; 0 shows no entries but still writes the table.
				if (numMaxToDisplay != -1 && numberDisplayed == numMaxToDisplay)
				{
					// escape loop
					break;
				}
				Date startDate = biEntry.getStart();
				getApp().getCalendar().setTime(startDate);
				String callsign = biEntry.getCallsign();
				String channelList = biEntry.getChannels();
        		String dateOutput = new SimpleDateFormat("EEE, MMM d").format(startDate);
        		String timeOutput = new SimpleDateFormat("h:mm a").format(startDate);
        		timeOutput = shortenAmPm(timeOutput);
        		if (lastDateOutput.length() == 0 || !dateOutput.equals(lastDateOutput))
        		{
        			// Closes the previous time row's cell before a new date row starts.
        			if (lastDateOutput.length() > 0)
	        		{
        				acc.append("</td></tr>");
	        		}
        			acc.append("<tr><td colspan='2' class='date_text'>");
        			acc.append(dateOutput);
        			acc.append("</td></tr>");
        			lastTimeOutput = "";
        		}
        		else
        		{
        			dateOutput = lastDateOutput;
        		}
        		
        		if (lastTimeOutput.length() == 0 || !timeOutput.equals(lastTimeOutput))
        		{
        			// Closes the previous time row when a new time starts on the same day; right
        			// after a date row lastTimeOutput is empty, so nothing is closed.
        			if (lastTimeOutput.length() > 0)
	        		{
        				acc.append("</td></tr>");
	        		}
        			
        			acc.append("<tr><td class='time'><span class='time_text'>");
        			acc.append(timeOutput);
        			acc.append("</span><span class='on_text'> on </span></td><td class='callsigns'>");
        		}
        		else
        		{
        			timeOutput = lastTimeOutput;
        		}
        		
        		acc.append("<div>");
        		acc.append("<span class='callsign_text'>");
        		acc.append(callsign);
        		acc.append("</span>");
        		if (channelList.length() > 0)
        		{
	        		acc.append("<span class='channel_text'> (");
	        		acc.append(channelList);
	        		acc.append(")</span>");
        		}
	        	acc.append("</div>");
        		numberDisplayed++;
        		// cycle in-day output back
        		lastDateOutput = dateOutput;
        		lastTimeOutput = timeOutput;
			}
			
			// The closing tags are appended even when no entry was written.
			acc.append("</td></tr></table>");
			acc.append("</body></html>");
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		} 
		return acc.toString();
	}
	
	/**
	 * Builds webUrl + "gec-plots/<sport>/<league>/" + "live-" when in progress + "both-", "home-"
	 * or "away-" for favorite teams + the game id + ".png". Live games also get a query holding
	 * the current milliseconds, so each request URL differs.
	 */
	public String getGecPlotUrl(Set<Integer> teamIds)
	{
		String gecPlotUrl = "";
		try
		{
			StringBuilder acc = new StringBuilder(ServerChoice.webUrl);
			acc.append("gec-plots/");
			acc.append(getSport()).append("/").append(getLeague()).append("/");
			if (isInProgress())
			{
				acc.append("live-");
			}
			if (isRelevantTo(teamIds))
			{
    			// determine favorite part
    			if (containsHomeTeam(teamIds) && containsAwayTeam(teamIds))
    			{
    				acc.append("both-");
    			}
    			else if (containsHomeTeam(teamIds))
    			{
    				acc.append("home-");
        		}
    			else
    			{
    				acc.append("away-");
        		}
			}
			acc.append(getString2("id"));
			acc.append(".png");
			if (isInProgress())
			{
				// live plots get a changing query parameter
				acc.append("?dummy=").append(Long.toString(System.currentTimeMillis()));
			}
			gecPlotUrl = acc.toString();
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return gecPlotUrl;
	}

	public String getGameSummary()
	{
		// The renderer is built with a null parent activity, through the same sport-based choice
		// as createRenderer.
		GameCellRenderer renderer = createRenderer(null);
		String summary = renderer.getGameSummary();
		return summary;
	}
	
	public String getGameTitle()
	{
		GameCellRenderer renderer = createRenderer(null);
		String title = renderer.getGameTitle();
		return title;
	}
	
	/**
	 * get online resources, full list
	 */
	public List<OnlineResource> getOnlineResources()
	{
		// Each "online" entry becomes an OnlineResource; a value that is not an array, or a bad
		// entry, stops the loop and returns what was built so far.
		List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
		if (hasKey("online"))
		{
			try
			{
				JSONArray onlineArray = (JSONArray)json.get("online"); 
				for (int ii=0; ii < onlineArray.length(); ii++) 
				{
					JSONObject descriptor = onlineArray.getJSONObject(ii);
					OnlineResource onlineResource = new OnlineResource(descriptor);
					onlineResources.add(onlineResource);
				}
			} 
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			}
		}
		return onlineResources;
	}
	
	/**
	 * get online resources, only returns types of given type
	 */
	public List<OnlineResource> getOnlineResourcesByType(App app, OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE type)
	{
		// Keeps resources whose category equals type.getType(); resources in LAUNCH_TYPE_APP mode
		// are kept only when launchUrl(app) returns true, using the app argument rather than
		// getApp().
		List<OnlineResource> onlineResources = new ArrayList<OnlineResource>();
		List<OnlineResource> onlineResourceList = getOnlineResources();
		for (OnlineResource onlineResource:onlineResourceList)
		{
			Integer resourceCategory = onlineResource.getCategory();
			if (resourceCategory != null && resourceCategory.equals(type.getType()))
			{
				if (onlineResource.getLaunchMode().equals(OnlineResource.LAUNCH_TYPE.LAUNCH_TYPE_APP))
				{
					if (!onlineResource.launchUrl(app))
					{
						continue;
					}
				}
				onlineResources.add(onlineResource);
			}
		}
		return onlineResources;
	}
	
	/**
	 * True when any id in "league_group_ids" is in the given set; a null or empty set is false
	 * without reading the JSON.
	 */
	public boolean isInLeagueGroup(Set<Integer> leagueGroupIds)
	{
		boolean isInLeagueGroup = false;
		if (hasKey("league_group_ids") && leagueGroupIds != null && leagueGroupIds.size() != 0)
		{
			try
			{
				JSONArray json = getJson().getJSONArray("league_group_ids");
				for (int ii=0; ii < json.length(); ii++)
				{
					Integer leagueGroupId = json.getInt(ii);
					if (leagueGroupIds.contains(leagueGroupId))
					{
						isInLeagueGroup = true;
						break;
					}
				}
			}
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "cannot handle: ", t);
			}
		}
		return isInLeagueGroup;
	}
	
	/**
	 * Get all league group ids
	 * @return int[] of league group ids or null if something has gone wrong
	 */
	public int[] getLeagueGroupIds()
	{
		// Null when the key is absent or the array cannot be read; a failure partway leaves the
		// remaining slots 0 because the array is allocated before the loop.
		int[] leagueGroupIds = null;
		if (hasKey("league_group_ids"))
		{
			try
			{
				JSONArray json = getJson().getJSONArray("league_group_ids");
				leagueGroupIds = new int[json.length()];
				for (int ii=0; ii < json.length(); ii++)
				{
					leagueGroupIds[ii] = json.getInt(ii);
				}
			}
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "cannot handle: ", t);
			}
		}
		return leagueGroupIds;
	}
	
	/**
	 * Writes status 2 into this JSON, so getStatus, isCompleted and every status-dependent getter
	 * treat the game as completed from then on.
	 */
	public void markCompleted()
	{
		try
		{
			getJson().put("status", GAME_STATUS.COMPLETED.getStatusInt());
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
	}
	
	/**
	 * Returns [away, home] with JSON nulls read as 0; fewer than two entries or a failure give an
	 * empty list.
	 */
	private ArrayList<Integer> getRankings()
	{
		ArrayList<Integer> rankings = new ArrayList<Integer>();
		if (getJson().has("rankings"))
		{
			try
			{
				JSONArray json = getJson().getJSONArray("rankings");
				if (json.length() >= 2)
				{
					Integer away = (json.isNull(0)) ? 0 : json.getInt(0);
					Integer home = (json.isNull(1)) ? 0 : json.getInt(1);
					rankings.add(away);
					rankings.add(home);
				}
			}
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "Cannot handle json: " + getJson(), t);
			}
		}
		return rankings;
	}
	
	/**
	 * Null for an absent, zero or negative rank, which is how getNotificationTitle decides to
	 * leave out the "#" prefix.
	 */
	public Integer getAwayRank()
	{
		ArrayList<Integer> rankings = getRankings();
		if (rankings.size() >= 2)
		{
			Integer rank = rankings.get(0);
			if (rank != null && rank.intValue() > 0)
			{
				return rank;
			}
		}
		return null;
	}
	
	/**
	 * Same rules as getAwayRank for the second ranking.
	 */
	public Integer getHomeRank()
	{
		ArrayList<Integer> rankings = getRankings();
		if (rankings.size() >= 2)
		{
			Integer rank = rankings.get(1);
			if (rank != null && rank.intValue() > 0)
			{
				return rank;
			}
		}
		return null;
	}

	/**
	 * Gets scores for game. Result is [away, home]
	 * @return ArrayList containing away and home score
	 */
	public ArrayList<Integer> getScores ()
	{
		// Only the first element of "scores" is read, and only when it has two non-null values; an
		// absent "scores" key throws inside the try, is logged, and returns an empty list.
		ArrayList<Integer> scores = new ArrayList<Integer>();
		try
		{
			JSONArray jsonScores = getJson().getJSONArray("scores");
			if (jsonScores.length() > 0)
			{
				JSONArray mostRecentScores = jsonScores.getJSONArray(0);
				if (mostRecentScores.length() >= 2)
				{
					if (!mostRecentScores.isNull(0) && !mostRecentScores.isNull(1))
					{
						Integer away = mostRecentScores.getInt(0);
						Integer home = mostRecentScores.getInt(1);
						scores.add(away);
						scores.add(home);
					}
				}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return scores;
	}
	
	/**
	 * Checks the key first so an absent "scores" is not logged; true only with both values
	 * present.
	 */
	public boolean hasScores()
	{
		boolean hasScores = false;
		if (hasKey("scores") && getScores().size() > 1)
		{
			hasScores = true;
		}
		return hasScores;
	}
	
	/**
	 * compares by date string; later dates sort first
	 * @param game
	 * @return
	 */
	public int compareByDate(GameData game)
	{
		// Compares the other game's date string with this one, reversing natural order, so later
		// dates sort first; with the fixed "yyyy-MM-dd HH:mm:ss" layout, string order matches time
		// order. A null other date gives -1; a null own date against a non-null other throws, is
		// logged, and gives 0.
		int compare = 0;
		try
		{
			String myDate = getDateString();
			String receivedDate = game.getDateString();
			compare = (receivedDate == null) ? -1 : receivedDate.compareTo(myDate);
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot handle: ", t);
		}
		return compare;
	}
		
	/**
	 * Produces text such as "#3 AWY at #12 HOM", with a rank shown only when positive.
	 */
	public String getNotificationTitle()
	{
		StringBuilder acc = new StringBuilder();
		try
		{
			Integer awayRank = getAwayRank();
			if (awayRank != null)
			{
				acc.append("#").append(awayRank.toString()).append(" ");
			}
			acc.append(getAwayTeamShortName());
			acc.append(" at ");
			Integer homeRank = getHomeRank();
			if (homeRank != null)
			{
				acc.append("#").append(homeRank.toString()).append(" ");
			}
			acc.append(getHomeTeamShortName());
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot create notification text: ", t);
		}
		return acc.toString();
	}
	
	/**
	 * Scores appear only when both values exist and the app shows scores. With a clock the text is
	 * "3-2 : <clock>"; without one it is "In progress: 3-2" or just "In progress".
	 */
	public String getNotificationBody()
	{
		StringBuilder acc = new StringBuilder();
		
		try
		{
			ArrayList<Integer> scores = getScores();
			boolean displayScores = true;
			displayScores &= hasScores();
			displayScores &= getApp().getDisplayScores();

			String gameClock = getClockText();
			if (gameClock.length() > 0)
			{
				if (displayScores)
				{
					// e.g. "3-2 : 3rd"
					acc.append(String.valueOf(scores.get(0))).append("-");
					acc.append(String.valueOf(scores.get(1)));
	    	    	acc.append(" : ");
				}
				acc.append(gameClock);
			}
			else
			{
				acc.append("In progress");
				if (displayScores)
				{
					// e.g. "In progress: 3-2"
    	    		acc.append(": ");
					acc.append(String.valueOf(scores.get(0))).append("-");
					acc.append(String.valueOf(scores.get(1)));
				}
			}
				
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "cannot create notification text: ", t);
		}

		return acc.toString();
	}
	
	/**
	 * Prefers the favorite-aware teaser; otherwise names the band of computeGec. Every band is
	 * covered, so "" comes back only after a failure.
	 */
	public String getNotificationDetail(Set<Integer> teamIds)
	{
		try
		{
			// show teaser here
			String teaser = getGecTeaser(teamIds);
			if (teaser.length() > 0)
			{
				return teaser;
			}
			
			// show rating in case there is no teaser available.
			GAME_RATING rating = getGameRating(computeGec(teamIds));
			if (rating == GAME_RATING.RATING_GREAT)
			{
				return "GREAT game";
			}
			if (rating == GAME_RATING.RATING_GOOD)
			{
				return "GOOD game";
			}
			if (rating == GAME_RATING.RATING_OK)
			{
				return "OK game";
			}
			if (rating == GAME_RATING.RATING_DUD)
			{
				return "DULL game";
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "getNotificationLine3() cannot handle: ", t);
		}
		return "";
	}
	
	public boolean hasTeamIds ()
	{
		boolean hasTeamIds = false;
		// Both id keys must exist and both ids must be positive.
		hasTeamIds = hasKey("home_team_id") && hasKey("away_team_id") && (getHomeTeamId() > 0) && (getAwayTeamId() > 0);
		return hasTeamIds;
	}
	
	/**
	 * For example webUrl + "tennis/x/game/42/"; a null sport or league becomes "none", and getId's
	 * -1 appears when "id" is unreadable.
	 */
	public String getWebUrl ()
	{
		String sport = (getSport() == null) ? "none" : getSport(); 
		String league = (getLeague() == null) ? "none" : getLeague();
		return String.format("%s%s/%s/game/%d/", ServerChoice.webUrl, sport, league, getId());
	}
		
	/**
	 * Null when "shares" is absent, its count is 0, or reading fails. Up to two trimmed names are
	 * joined by ", ", then the rest are counted: 3 users give "A, B & 1 other" and 5 give "A, B &
	 * 3 others".
	 */
	public String getSharesText ()
	{
		String sharesText = null;
		try
		{
			if (hasKey("shares"))
			{
				StringBuilder acc = new StringBuilder();
				JSONObject shares = getJson().getJSONObject("shares");
				if (shares.getInt("count") == 0)
				{
					getLogger().warning("zero shares; ignoring");
				}
				else
				{
					JSONArray names = shares.getJSONArray("users");
                    for (int ii=0; ii < Math.min(2, names.length()); ii++)
                    {
                        if (ii > 0)
                        {
                        	acc.append(", ");
                        }
                        acc.append(names.getJSONObject(ii).getString("name").trim());
                    }
                                        
					if (names.length() > 2)
					{
						acc.append(" & ").append((names.length()-2)).append(" other");
						if ((names.length()-2) > 1)
						{
							// pluralize "s" when appropriate
							acc.append("s");
						}
					}
					
					sharesText = acc.toString();
				}
			}
		}
		catch (JSONException je)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", je);
		}
		return sharesText;
	}
	
	public boolean hasTvSchedule() 
	{
		return getBoolean2("has_tv_schedule");
	}
	
	/**
	 * Reads a string from the "short_game_clock" object; "l1" and "l2" feed getTimeText and
	 * getAmPm for in-progress games. "" when the object or key is absent.
	 */
	private String getShortClockValue(String key)
	{
		String value = "";
		try
		{
			if (getJson().has("short_game_clock"))
			{
				JSONObject gameClock = getJson().getJSONObject("short_game_clock");
				if (gameClock != null && gameClock.has(key))
				{
					value = gameClock.getString(key);
				}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return value;
	}
	
	public String getClockLine1()
	{
		return getShortClockValue("l1");
	}
	
	public String getClockLine2()
	{
		return getShortClockValue("l2");
	}
	
	/**
	 * 0 when "seconds_remaining" is absent or unreadable.
	 */
	public int getSecondsRemaining() 
	{
		int secondsRemaining = 0;
		if (getJson().has("seconds_remaining"))
		{
			try 
			{
				secondsRemaining = getJson().getInt("seconds_remaining");
			} 
			catch (JSONException e) 
			{
				getLogger().log(Level.SEVERE, "Cannot handle: ", e);
			}
		}
		return secondsRemaining;
	}
	
	/**
	 * Null when "hashtags" or the requested type is absent, the value is empty, or reading fails.
	 */
	private String getHashtag(String tagType)
	{
		String hashtag = null;
		try
		{
			JSONObject json = getJson();
			if (!json.has("hashtags"))
			{
				return hashtag;
			}
			json = json.getJSONObject("hashtags");
			if (!json.has(tagType))
			{
				return hashtag;
			}
			hashtag = json.getString(tagType);
			if (hashtag.length() == 0)
			{
				hashtag = null;
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return hashtag;
	}
	
	public String getCompHashtag ()
	{
		return getHashtag("comp");
	}

	/**
	 * days from today to the given date; a nonzero difference is moved one further from zero
	 * @param date
	 * @return
	 */
	public static int daysFromToday(Date date) 
	{
		int dayDiff = 0;
		try
		{
			// Both ends are moved to the start of their day in the default zone, so only calendar
			// days count.
			DateTime bMidnight = new DateTime().withTimeAtStartOfDay();
			DateTime eMidnight = new DateTime(date).withTimeAtStartOfDay();
			
			int signr = 1;
			dayDiff = Days.daysBetween(bMidnight, eMidnight).getDays();
			if (dayDiff < 0)
			{
				signr = -1;
			}
			// Non-zero differences are pushed one further from zero: tomorrow gives 2, yesterday
			// -2, today 0.
			if (dayDiff != 0)
			{
				dayDiff += signr;
			}
		}
		catch (Throwable t)
		{
			LoggingBase.getStaticLogger(GameData.class).log(Level.SEVERE, "Cannot handle " + dayDiff, t);
		}
		return dayDiff;
	}

	/**
	 * predicted gec, raised when the game is relevant to the given teams
	 * @return
	 */
	public int getPredictedGec(Set<Integer> teamIds)
	{
		// Returns "gex_predict", raised for relevant games; 0 when the key is absent or reading
		// fails.
		int predictedGec = 0;
		try
		{
			if (getJson().has("gex_predict"))
			{
				predictedGec = getJson().getInt("gex_predict");
				if (isRelevantTo(teamIds))
				{
					// A relevant game gets the larger of value+10 and value/10+55 with integer
					// division: 40 becomes max(50, 59) = 59 and 80 becomes max(90, 63) = 90.
					// computeGec then caps the result at 100.
					predictedGec = Math.max(predictedGec + 10, (predictedGec/10) + 55);
				}
			}
		}
		catch (Throwable t)
		{
			getLogger().log(Level.SEVERE, "problem: ", t);
		}
		return predictedGec;
	}
	
	public String getLeagueHashtag ()
	{
		return getHashtag("league");
	}
	
	public int getPossessionTeam()
	{
		return getInt2("team_in_possession");
	}
	
	public boolean isInScoringPosition()
	{
		return getBoolean2("in_scoring_position");
	}
	
	/**
	 * Short title, plus " - " and the subtitle when the subtitle is non-empty.
	 */
	public String getDisplayTitle()
	{
		StringBuilder acc = new StringBuilder();
		String shortTitle = getShortTitle();
		String subtitle = getSubtitle();
		acc.append(shortTitle);
		if (subtitle.length() > 0)
		{
			acc.append(" - ").append(subtitle);
		}
		return acc.toString();
	}

	public String getSubtitle() 
	{
		String subtitle = getString2("subtitle");
		return subtitle;
	}
	
	/**
	 * Prefers the service League's short name, falls back to the game's league, and uppercases the
	 * result; null in both cases gives "".
	 */
	public String getLeagueLabel(IService service)
	{
		String leagueLabel = "";
		if (service != null)
		{
			League league = service.findTeamByName(getSport(), getLeague());
			if (league != null)
			{
				leagueLabel = league.getShortName();
			}
		}
		if (leagueLabel == null || leagueLabel.length() == 0)
		{
			leagueLabel = getLeague();
		}
		leagueLabel = (leagueLabel == null) ? "" : leagueLabel.toUpperCase();
		return leagueLabel;
	}

	/**
	 * Joins getTimeText and getAmPm and shortens the marker, so an upcoming "7:30" with "PM"
	 * becomes "7:30p", or "est. 7:30p" when the time is estimated. In-progress games join the two
	 * short clock lines with a space.
	 */
	public String getDisplayTime() 
	{
		String ampm = getAmPm();
		String displayTime = getTimeText();
		if (ampm.length() > 0)
		{
			displayTime += (" " + ampm);
		}
		displayTime = GameData.shortenAmPm(displayTime);
		if (isUpcoming() && hasEstimatedTime())
		{
			displayTime = "est. " + displayTime;
		}
		return displayTime;
	}

	public boolean hasEstimatedTime() 
	{
		boolean hasEstimatedTime = false;
		// Only a "date_type" of 1 marks the time as estimated.
		if (hasKey("date_type"))
		{
			// if anything other than (1), assume not estimated
			if (getInt2("date_type") == 1)
			{
				hasEstimatedTime = true;
			}
		}
		return hasEstimatedTime;
	}

	/**
	 * Each status check re-reads the JSON through getStatus, so it reflects markCompleted at once.
	 */
	public boolean isUpcoming() 
	{
		GAME_STATUS status = getStatus();
		return (status == GAME_STATUS.UPCOMING);
	}

	public boolean isInProgress() 
	{
		GAME_STATUS status = getStatus();
		return (status == GAME_STATUS.IN_PROGRESS);
	}

	public boolean isCompleted() 
	{
		GAME_STATUS status = getStatus();
		return (status == GAME_STATUS.COMPLETED);
	}

	/**
	 * Each "highlights" entry becomes a MediaItem; a value that is not an array, or a bad entry,
	 * stops the loop and returns what was built so far.
	 */
	public List<MediaItem> getHighlights() 
	{
		List<MediaItem> highlights = new ArrayList<MediaItem>();
		if (hasKey("highlights"))
		{
			try
			{
				JSONArray highlightsArray = (JSONArray)json.get("highlights"); 
				for (int ii=0; ii < highlightsArray.length(); ii++) 
				{
					JSONObject descriptor = highlightsArray.getJSONObject(ii);
					MediaItem highlight = new MediaItem(descriptor);
					highlights.add(highlight);
				}
			} 
			catch (Throwable t)
			{
				getLogger().log(Level.SEVERE, "Cannot handle: ", t);
			}
		}
		return highlights;
	}

	public boolean hasFriendThuuzes() 
	{
		return getBoolean2("has_friend_thuuzes");
	}
	
	public boolean hasFantasyPlayers() 
	{
		return getBoolean2("has_fantasy_players");
	}

	/**
	 * True only when the service finds a League for this sport and league and that League has team
	 * logos.
	 */
	public boolean isFeatured(IService service) 
	{
		boolean isFeatured = false;
		if (service != null)
		{
			League league = service.findTeamByName(getSport(), getLeague());
			if (league != null)
			{
				isFeatured = league.hasTeamLogos();
			}
		}
		return isFeatured;
	}

	/**
	 * Defaults to true; only a found League whose sport event has a non-zero getScore() makes it
	 * false.
	 */
	public boolean isUnrestricted(IService service) 
	{
		boolean isUnrestricted = true;
		if (service != null)
		{
			League league = service.findTeamByName(getSport(), getLeague());
			if (league != null)
			{
				SportEvent sport = league.getSport();
				if (sport != null)
				{
					isUnrestricted = (sport.getScore() == 0);
				}
			}
		}
		return isUnrestricted;
	}

	/**
	 * Soccer always uses "vs"; otherwise the connector of the first cached sport event with the
	 * same sport name is used, or "at" when none matches.
	 */
	public String getVersusWord()
	{
		String versus = "at";
		String sport = getSport();
		if ("soccer".equals(sport))
		{
			return "vs";
		}
		for (SportEvent sportEvent:getApp().getTeamCacheList())
		{
			if (sportEvent.getSport().equals(sport))
			{
				versus = sportEvent.getConnector();
				break;
			}
		}
		return versus;
	}

}
