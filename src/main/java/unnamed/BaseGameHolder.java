/*
 * Defines what a game list cell holder must do: a concrete holder maps setters for scores, icons,
 * dividers, clock, teaser, title and tournament header onto its own views, and binds the GEC
 * circle from a GameData plus a set of unseen ids. The base keeps the state every holder shares:
 * the bound game id, a clickable flag, and an int index that GameCellHolder reuses to cache the
 * last applied circle text colour. Highlight binding does nothing by default, so holders without a
 * highlight view can leave it alone.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.zalsavan.gtv.data.GameData;

import java.util.Set;

/*
   Abstract base class for game listing cells.
 */
public abstract class BaseGameHolder extends LoggingBase {

    public boolean clickable;
    /**
     * Starts at -1; GameCellHolder compares it with the text colour resource it resolves, so an
     * unchanged colour is not applied again.
     */
    public int index = -1;
    /**
     * Boxed so it can stay null before a game is bound; toString then prints "null".
     */
    public Integer gameId;
    /**
     * GameCellHolder stages the team-2 divider drawable resource here (0 means none); it is not
     * the score view id that getScore2Id returns.
     */
    public int score2Id;
    /**
     * Same staging slot for the team-1 divider drawable.
     */
    public int score1Id;
    public int team1NameId;

    public BaseGameHolder(boolean clickableFlag) {
        clickable = clickableFlag;
    }

    /*
        Returns the view id of the cell's team1Name text view.
     */
    protected int getTeam1NameId() {
        return ViewIds.team_name;
    }

    /*
        Returns the view id of the cell's team2Name text view.
     */
    protected int getTeam2NameId() {
        return ViewIds.team2_name;
    }

    /**
     * Returns the view id of the score text, not the score1Id field.
     */
    public int getScore1Id() {
        return ViewIds.score;
    }

    public int getScore2Id() {
        return ViewIds.score2;
    }

    public Integer getGameId() {
        return gameId;
    }

    public void setGameId(Integer integerRef) {
        gameId = integerRef;
    }

    /**
     * Implementations colour and label the circle from gameData, passing the set through to
     * GameData's colour and text lookups.
     */
    public abstract void bindGecData(GameData gameData, Set<Integer> set);

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    public abstract TextView getTextView(int textViewMessageId);

    public abstract boolean isExpanded();

    public abstract void setTeam1DividerVisible(boolean visible);

    public abstract void setTeam1Divider(int resourceMessageId);

    public abstract void setTeam2DividerVisible(boolean visible);

    public abstract void setTeam2Divider(int resourceMessageId);

    public abstract void setTeaserVisible(boolean visible);

    public abstract void setScoreText(int messageId, String string);

    public abstract void setScoresVisible(boolean visible);

    public abstract void setScoreVisibility(boolean visible);

    public abstract void setClockVisible(boolean visible);

    public abstract void setTvIconVisible(boolean visible);

    public abstract void setFanIcon1Visible(boolean visible);

    public abstract void setFanIcon2Visible(boolean visible);

    public abstract void setGameIcon(int resourceMessageId);

    public abstract void setLeague(String leagueName);

    public abstract void setTextColorById(int viewMessageId, int colorMessageId);

    public abstract void setTextById(int viewMessageId, String string);

    public abstract void setTitle(String title);

    public abstract void setTeaser(String string);

    public abstract void setFanIcon1(int resourceMessageId);

    public abstract void setFanIcon2(int resourceMessageId);

    public abstract void setClock(String clockText);

    public abstract void clearStalePlot(GameData gameRef);

    public abstract void clearScoreViews();

    public abstract void showTeamNames();

    public abstract void setTourneyVisible(boolean isVisible,String headerText);


    /**
     * Does nothing by default; GameCellHolder overrides it.
     */
    public void setHighlightVisibility(int visibility) {
    }

    /**
     * Ignores its arguments by default; holders that have a highlight thumbnail override it.
     */
    public void bindHighlight(String livePubUrl, View.OnClickListener owner, BatchingImageLoader nimationLoader) {
    }


    public String toString(){
        return "holder for game: "+ gameId;
    }

}
