/*
 * Renders score cells whose per-entry progress comes from getThru, on top of TeamNameCell. Each of
 * the first two scores shows as "score thru n" while play is on, and "(F)" is added once the game
 * is completed or thru reaches 18. Expanded holders receive plain strings, while collapsed
 * GameCellHolders get a grey "(F)" span. The file also blanks the subtitle and builds the clock
 * line from clock text, time and date according to status. Each failure is logged and leaves the
 * cell partly filled.
 */
package unnamed;

import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.data.GameData.DateRequestType;

import java.util.ArrayList;
import java.util.logging.Level;

public class ScoreRenderer extends TeamNameCell
{

    public ScoreRenderer(GameData gamedata, AbstractActivity abstractactivity)
    {
        super(gamedata, abstractactivity);
    }

    @Override
    protected void renderScores(BaseGameHolder basegameholder)
    {
        try
        {
            // Scores are cleared first so that upcoming games, or games whose team data is not
            // ready, show no leftover values from a recycled cell.
            resetScores(basegameholder);
            if(!getData().isUpcoming() && isTeamDataReady())
            {
                ArrayList<Integer> arraylist;
                if(basegameholder.isExpanded())
                {
                    basegameholder.setTourneyVisible(true, getData().getTitle());
                    arraylist = getData().getScores();
                    // Fewer than two scores leaves the cleared state.
                    if(arraylist.size() > 1)
                        if(getData().isCompleted())
                        {
                            basegameholder.setScoreText(0, isValidTeamName(formatScore(arraylist, 0)));
                            basegameholder.setScoreText(1, isValidTeamName(formatScore(arraylist, 1)));
                        } else
                        {
                            renderScoreCell(arraylist, 0, basegameholder);
                            renderScoreCell(arraylist, 1, basegameholder);
                        }
                } else
                {
                    // Collapsed rendering assumes a GameCellHolder. Any other holder fails here
                    // and the failure is logged.
                    GameCellHolder gamecellholder = (GameCellHolder)basegameholder;
                    // The tourney row is looked up once and cached on the holder.
                    if(gamecellholder.tourneyRow == null)
                        gamecellholder.tourneyRow = gamecellholder.root.findViewById(ViewIds.tourney_row);
                    gamecellholder.tourneyRow.setVisibility(View.VISIBLE);
                    ((TextView)gamecellholder.tourneyRow.findViewById(ViewIds.tourney)).setText(getData().getTitle());
                    arraylist = getData().getScores();
                    if(arraylist.size() > 1)
                        if(getData().isCompleted())
                        {
                            setStyledText(formatScore(arraylist, 0), gamecellholder.score1);
                            setStyledText(formatScore(arraylist, 1), gamecellholder.score2);
                        } else
                        {
                            setScoreText(arraylist, 0, gamecellholder.score1);
                            setScoreText(arraylist, 1, gamecellholder.score2);
                        }
                }
            }
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "Cannot render scores: ", throwable);
        }
    }

    /**
     * Marks an expanded score final when thru parses to 18 or more: score 70 with thru "18"
     * becomes "70 thru 18 (F)". A non-numeric thru is logged and treated as not finished.
     */
    private void renderScoreCell(ArrayList<Integer> arraylist, int i, BaseGameHolder basegameholder)
    {
        boolean flag = false;
        String s = getData().getThru(i);
        try
        {
            if(s.length() > 0 && Integer.parseInt(s) >= 18)
                flag = true;
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "Cannot handle golf through: " + s, throwable);
        }
        if(flag)
            basegameholder.setScoreText(i, isValidTeamName(formatScore(arraylist, i)));
        else
            basegameholder.setScoreText(i, formatScore(arraylist, i));
    }

    /**
     * Returns the text with " (F)" appended, so "70" becomes "70 (F)".
     */
    private String isValidTeamName(String s)
    {
        StringBuilder stringbuilder = (new StringBuilder(s)).append(" ");
        return stringbuilder.append("(F)").toString();
    }

    /**
     * Does the same check as renderScoreCell but for a collapsed cell's TextView, so the "(F)" is
     * drawn grey.
     */
    private void setScoreText(ArrayList<Integer> arraylist, int i, TextView textview)
    {
        boolean flag = false;
        String s = getData().getThru(i);
        try
        {
            if(s.length() > 0 && Integer.parseInt(s) >= 18)
                flag = true;
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", throwable);
        }
        if(flag)
            setStyledText(formatScore(arraylist, i), textview);
        else
            textview.setText(formatScore(arraylist, i));
    }

    /**
     * For "70" the builder holds "70 " (length 3), then "70 (F)" (length 6). The span from 3 to 6
     * colours only "(F)" opaque grey.
     */
    private void setStyledText(String s, TextView textview)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(s);
        stringbuilder.append(" ");
        int i = stringbuilder.length();
        stringbuilder.append("(F)");
        int j = stringbuilder.length();
        SpannableString spannablestring = new SpannableString(stringbuilder.toString());
        spannablestring.setSpan(new ForegroundColorSpan(0xff888888), i, j, 0);
        textview.setText(spannablestring, TextView.BufferType.SPANNABLE);
    }

    /**
     * With scores [68, 71] and thru "12" for an unfinished game, index 0 gives "68 thru 12".
     * Completed games drop the "thru" part. An out-of-range index or other failure is logged and
     * gives "".
     */
    private String formatScore(ArrayList<Integer> arraylist, int i)
    {
        String s = "";
        try
        {
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder.append(arraylist.get(i));
            String s1 = getData().getThru(i);
            if(!getData().isCompleted() && s1.length() > 0)
            {
                stringbuilder.append(" thru ");
                stringbuilder.append(s1);
            }
            s = stringbuilder.toString();
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "Cannot get golf score: ", throwable);
        }
        return s;
    }

    @Override
    protected void setSubtitle(BaseGameHolder basegameholder, String s)
    {
        // The subtitle is always blank, whatever text is passed.
        super.setSubtitle(basegameholder, "");
    }

    @Override
    protected void setFooter(BaseGameHolder basegameholder, String s)
    {
        // The passed footer text is ignored. An empty clock text gives a blank footer. Otherwise
        // the clock text is written to the clock view, with ", " and the shortened display time
        // added for upcoming games that have one.
        StringBuilder stringbuilder = new StringBuilder(getData().getClockText());
        if(stringbuilder.length() == 0)
            super.setFooter(basegameholder, "");
        else
        {
            String s1;
            switch(getData().getStatus())
            {
            case UPCOMING:
                s1 = getData().getDisplayTime();
                if(s1 != null && s1.length() != 0)
                {
                    stringbuilder.append(", ");
                    stringbuilder.append(GameData.shortenAmPm(s1));
                }
                break;

            default:
                break;
            }
            basegameholder.setTextById(ViewIds.clock, stringbuilder.toString());
        }
    }

    @Override
    public void bindCell(GameCellHolder gamecellholder, View view, GameData gamedata)
    {
        try
        {
            // The background is set even when the holder or data is missing.
            if(view != null)
                view.setBackgroundResource(ColorIds.game_cell_bg);
            if(gamecellholder != null && gamedata != null)
            {
                switch(gamedata.getStatus())
                {
                case UPCOMING:
                {
                    // Upcoming games show "clock, short date-time", or just the date-time when
                    // there is no clock text.
                    String s = gamedata.formatDate(DateRequestType.SHORT_DATETIME, false);
                    String s1 = gamedata.getClockText();
                    String s2;
                    if(s1.length() != 0)
                        s2 = s1 + ", " + s;
                    else
                        s2 = s;
                    gamecellholder.clock.setText(s2);
                    break;
                }

                case COMPLETED:
                {
                    // Completed games show a very short date, a space, then the clock text. The
                    // space stays even when the clock text is empty.
                    String s3 = gamedata.getClockText();
                    String s4 = gamedata.formatDate(DateRequestType.DATE_SUPER_SHORT, false) + " " + s3;
                    gamecellholder.clock.setText(s4);
                    break;
                }

                // Other statuses leave the clock text untouched.
                default:
                    break;
                }
            }
        }
        catch(Throwable throwable)
        {
            getLogger().log(Level.SEVERE, "Cannot handle: ", throwable);
        }
    }

    /**
     * A null or blank headline hides the teaser after it is set.
     */
    @Override
    protected void setHeadline(BaseGameHolder basegameholder, String s)
    {
        super.setHeadline(basegameholder, s);
        if(s == null || s.trim().length() == 0)
            basegameholder.setTeaserVisible(false);
    }
}
