/*
 * Renders a game cell's two team slots: the away team on the left and the home team on the right,
 * each optionally prefixed by a rank from getPosition. Names are shown only when the game is not
 * upcoming and isTeamDataReady passes; otherwise the left slot shows the game title and the right
 * slot the venue in the losing-team color. Expanded holders are written through view ids without
 * styling the rank, collapsed ones through GameCellHolder text views with the rank grayed.
 */
package unnamed;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.logging.Level;

public class TeamNameCell extends GameCellRenderer {

    public TeamNameCell(GameData data, AbstractActivity activity) {
        super(data, activity);
    }

    protected void renderLeftTeam(BaseGameHolder holder)
    {
        if (!getData().isUpcoming() && isTeamDataReady())
        {
            String teamName;
            // Position index 0 ranks the left team and 1 the right.
            Integer pos = getData().getPosition(0);
            teamName = getData().getAwayTeamShortName();

            if(holder.isExpanded()) {
                setTeamNameLine(ViewIds.team_name, holder, pos, teamName);

            }
            else {
                // Collapsed holders must be GameCellHolder instances, or the cast throws.
                setTeamNameText(((GameCellHolder)holder).team1Name, teamName, pos);
            }
        }
        else
        {
            resetViewHolder(holder);
            holder.setTextById(ViewIds.team_name, getData().getTitle());
        }
    }

    protected void renderRightTeam(BaseGameHolder holder) {
        if ((!getData().isUpcoming()) && this.isTeamDataReady()) {
            String rightTeamName;
            Integer pos = getData().getPosition(1);
            rightTeamName = getData().getHomeTeamShortName();

            if(holder.isExpanded()) {
                setTeamNameLine(ViewIds.team2_name, holder, pos, rightTeamName);
            }
            else {
                setTeamNameText(((GameCellHolder)holder).team2Name, rightTeamName, pos);
            }
        }
        else {
            resetViewHolder(holder);
            holder.setTextById(ViewIds.team2_name, getData().getVenue());
            int color = getData().getApp().getResources().getColor(ColorIds.losing_team_text);
            holder.setTextColorById(ViewIds.team2_name, color);
        }
    }

    /**
     * Does nothing when the view is missing or the activity is gone; errors are logged, not
     * thrown.
     */
    private void setTeamNameText(TextView view, String teamName, Integer rank) {
        if(view == null)
            return;
        try {
            AbstractActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            view.setTextColor(activity.getResources().getColor(ColorIds.white_f1));
            SpannableString sfmtStr;
            if (rank != null) {
                // For rank 3 the prefix is 3, a dot and two spaces, 4 characters, so dotPos is 3
                // and the gray span covers indices 0 to 2, leaving the name in white_f1.
                String sNumber = rank + ".  ";
                sb.append(sNumber);
                int dotPos = sNumber.length() - 1;
                sb.append(teamName);

                sfmtStr = new SpannableString(sb.toString());
                sfmtStr.setSpan(new ForegroundColorSpan(Color.GRAY), 0, dotPos, 0);

                view.setText(sfmtStr, TextView.BufferType.SPANNABLE);
            }
            else {
                view.setText(teamName);
            }
        } catch (Throwable t) {
            getLogger().log(Level.SEVERE, "Cannot render team name: ", t);
        }
    }

    @Override
    public String getGameTitle() {
        // With title T and clock text C the result is "T, C".
        String status = getData().getClockText();
        return getData().getTitle() + ", " + status;
    }

    public String getGameSummary() {
        String subtitle = getData().getSubtitle();
        String shortTitle = getData().getShortTitle();
        // A non-empty subtitle is appended after a dash: short title X and subtitle Y give "X -
        // Y".
        if (subtitle.length() > 0) {
            return shortTitle + " - " + subtitle;
        }
        return shortTitle;
    }

    protected boolean isTeamDataReady() {
        boolean leftTeamReady = false;
        boolean rightTeamReady = false;
        String leftTeamName = getData().getAwayTeam();
        String rightTeamName = getData().getHomeTeam();
        leftTeamReady = isValidTeamName(leftTeamName);
        rightTeamReady = isValidTeamName(rightTeamName);

        // Readiness needs scores to be shown and present, and both full team names valid; a single
        // TBD side keeps both slots on the fallback text.
        return this.shouldShowScores()
            && leftTeamReady
            && rightTeamReady
            && getData().hasScores();
    }

    private boolean isValidTeamName(String teamName) {
        // Null, empty and the literal TBD all count as invalid.
        return (teamName != null) && (teamName.length() != 0)
            && !"TBD".equals(teamName);
    }

    /**
     * Same text as setTeamNameText but set by view id, in white_f1 with no gray rank span.
     */
    private void setTeamNameLine(int nameViewId, BaseGameHolder holder, Integer rank, String teamName) {

        StringBuilder sb = new StringBuilder();
        holder.setTextColorById(nameViewId, getData().getApp().getResources().getColor(ColorIds.white_f1));
        if (rank != null) {
            sb.append(rank.toString() + ".  ");
        }
        sb.append(teamName);
        holder.setTextById(nameViewId, sb.toString());
    }
}
