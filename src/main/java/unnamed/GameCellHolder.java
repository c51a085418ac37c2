/*
 * Caches every child view of one game row and exposes the setters the rendering code calls to fill
 * it. The constructor looks the views up once by id and stores the holder as the tag of the root
 * view and of the highlight, so a recycled row view leads back to its holder. Divider drawables
 * are staged by setTeam1Divider/setTeam2Divider and shown only by the matching ...Visible call, so
 * the divider must be set first. The GEC plot's tag holds the id of the game whose image it shows,
 * which clearStalePlot checks against the game being bound. Many setters use their view without a
 * null check, so they need a non-null root that contains those ids.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.zalsavan.gtv.data.GameData;
import com.zalsavan.gtv.view.GecCircleView;
import com.zalsavan.gtv.view.PlayThumbnail;
import com.zalsavan.gtv.widget.NetworkListenableImageView;

import java.util.Set;
import java.util.logging.Level;

public class GameCellHolder extends BaseGameHolder {
 public View root;
 public RelativeLayout score1Layout;
 public RelativeLayout score2Layout;
 public TextView score1;
 public TextView score2;
 public NetworkListenableImageView gecPlot;
 public PlayThumbnail highlight;
 public GecCircleView circle;
 public TextView team1Name;
 public ImageView fanIcon1;
 public TextView team2Name;
 public ImageView fanIcon2;
 public TextView teaser;
 public TextView clock;
 public TableLayout scoreTwoTable;
 public ImageView tvIcon;
 public TableLayout scoreOneTable;
 public TextView league;
 public TextView tourneyTitle;
 public NetworkListenableImageView team2Icon;
 public NetworkListenableImageView team1Icon;
 public ImageView gameIcon;
 public int gameIconRes;
 public TextView title;
 public View tourneyRow;


    public GameCellHolder(View view, boolean clickable) {
        super(clickable);

        // Only logs; every view field stays null, so later calls to the unchecked setters would
        // throw NullPointerException.
        if (view == null) {
            getLogger().severe("null view in gameCellHolder");
        } else {
            root = view;
            // Lets code that holds only the row view get this holder back with getTag().
            view.setTag(this);
            // findViewById returns null for an id that is absent, and a view of another type makes
            // the cast throw ClassCastException.
            circle = (GecCircleView) view.findViewById(ViewIds.game_gec);
            highlight = (PlayThumbnail) view.findViewById(ViewIds.highlight_layout);
            if (highlight != null) {
                highlight.setTag(this);
            }


            team1Name = (TextView) view.findViewById(ViewIds.team_name);
            score1 = (TextView) view.findViewById(ViewIds.score);
            score1Layout = (RelativeLayout) view.findViewById(ViewIds.score_lay);
            team2Name = (TextView) view.findViewById(ViewIds.team2_name);
            score2 = (TextView) view.findViewById(ViewIds.score2);
            score2Layout = (RelativeLayout) view.findViewById(ViewIds.score2_lay);
            fanIcon1 = (ImageView) view.findViewById(ViewIds.fan_icon);
            fanIcon2 = (ImageView) view.findViewById(ViewIds.fan_icon2);
            teaser = (TextView) view.findViewById(ViewIds.teaser);
            tvIcon = (ImageView) view.findViewById(ViewIds.tv_icon);
            gameIcon = (ImageView) view.findViewById(ViewIds.game_icon);
            league = (TextView) view.findViewById(ViewIds.league);
            title = (TextView) view.findViewById(ViewIds.title);
            clock = (TextView) view.findViewById(ViewIds.clock);
            gecPlot = (NetworkListenableImageView) view.findViewById(ViewIds.gec_plot);
            // Starts the plot with no game id, so clearStalePlot keeps it until something tags it;
            // gec_plot must be in the layout or this line throws.
            gecPlot.setTag(null);
            team2Icon = (NetworkListenableImageView) view.findViewById(ViewIds.team_icon2);
            team1Icon = (NetworkListenableImageView) view.findViewById(ViewIds.team_icon);
            tourneyRow= view.findViewById(ViewIds.tourney_row);
            tourneyTitle = (TextView) view.findViewById(ViewIds.tourney);

        }

    }

    @Override
    public void setTeam1DividerVisible(boolean visible) {
        // Hiding resets the staged drawable to 0, so a later visible call shows nothing until a
        // new divider is set; e.g. setTeam1Divider(R), then visible(false), then visible(true)
        // leaves no drawable.
        if (!visible){
            score1Id = 0;
        }
        if(team1Name != null){
            // The arguments are left, top, right and bottom, so the divider sits to the right of
            // the name; resource 0 removes it.
            team1Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, score1Id, 0);
        }
    }

    @Override
    public void setTeam1Divider(int messageId) {
        // Only stores the resource; the name view changes on the next setTeam1DividerVisible call.
        score1Id = messageId;
    }

    @Override
    public void setTeam2DividerVisible(boolean visible) {
        if(!visible){
            score2Id = 0;
        }
        if(team2Name != null){
            team2Name.setCompoundDrawablesWithIntrinsicBounds(0, 0, score2Id, 0);
        }
    }

    @Override
    public void setTeam2Divider(int messageId) {
        score2Id = messageId;
    }

    // hiding only blanks the text, the view is never made GONE
    @Override
    public void setTeaserVisible(boolean show){
        if(show){
            teaser.setVisibility(View.VISIBLE);
        }else{
            teaser.setText(" ");
        }
    }

    @Override
    public void setScoresVisible(boolean scoresVisible) {
        // GONE also takes the scores out of the layout, so the row reflows.
        score1.setVisibility(scoresVisible ? View.VISIBLE : View.GONE);
        score2.setVisibility(scoresVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setClockVisible(boolean show){
        clock.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTvIconVisible(boolean show){
        tvIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTeaser(String string) {
        if (teaser != null) {
            teaser.setText(string);
        }
    }

    @Override
    public void setFanIcon1Visible(boolean visible) {
        if (fanIcon1 != null) {
            // INVISIBLE keeps the icon's space, so hiding a fan icon does not shift the row,
            // unlike the scores.
            fanIcon1.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setFanIcon2Visible(boolean visible) {
        if (fanIcon2 != null) {
            fanIcon2.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void setFanIcon1(int fanIconRes) {
        if(fanIcon1!=null){
            fanIcon1.setImageResource(fanIconRes);
        }
    }

    @Override
    public void setFanIcon2(int fanIconRes) {
        if(fanIcon2!=null){
            fanIcon2.setImageResource(fanIconRes);
        }
    }

    @Override
    public void setClock(String string) {
            this.clock.setText(string);
    }

    @Override
    public void bindGecData(GameData gameData, Set<Integer> unSeen) {

        // 1 for upcoming games, 0 for all others.
        int circleType = gameData.isUpcoming() ? 1 : 0;
        circle.setCircleType(circleType);
        int color = gameData.getGecColor(unSeen);
        circle.setCircleColor(color);
        circle.setVisibility(View.VISIBLE);
        // index acts as the cache: with index -1 and a first textColor R1, the colour is resolved
        // and applied and index becomes R1; a rebind with R1 skips getColor.
        int textColor = gameData.getGecTextColor2(unSeen);

        // only resolve and apply the text color when it changed
        if (textColor != getIndex()) {
            // Turns the colour resource id into the colour value that setTextColor expects.
            int c = gameData.getApp().getResources().getColor(textColor);
            circle.setTextColor(c);
            setIndex(textColor);
        }

        // The text is refreshed on every bind, whatever the colour cache says.
        circle.setText(gameData.getGecText(unSeen));
    }

    @Override
    public void bindHighlight(String highlightURL, View.OnClickListener el,
                        BatchingImageLoader ina) {

        if(highlight != null){
            // The URL is stored even when null or empty; an image load is requested only when a
            // loader and a non-empty URL are both given.
            this.highlight.setUrl(highlightURL);
            if(ina != null && highlightURL!= null && highlightURL.length() >0){
                highlight.setImageUrl(highlightURL, ina);
            }
            // The listener is set on every bind, so a null listener replaces the one from the
            // row's previous game.
            highlight.setOnClickListener(el);
        }
    }

    @Override
    public void setHighlightVisibility(int visibility) {
        if(highlight != null){
            highlight.setVisibility(visibility);
            // Only GONE drops the URL; INVISIBLE keeps it, so the thumbnail can be shown again
            // unchanged.
            if(visibility == View.GONE){
                highlight.setUrl((String)null);
            }
        }
    }

    @Override
    public void setGameIcon(int resourceMessageId) {
        this.gameIcon.setImageResource(resourceMessageId);
        gameIcon.setVisibility(View.VISIBLE);
        // Remembers which icon resource is shown so other code can read it back.
        gameIconRes = resourceMessageId;
    }

    @Override
    public void setLeague(String category) {
        this.league.setText(category);
    }

    @Override
    public void setTitle(String title) {
        this.title.setText(title);
    }

    // drops a plot image that was loaded for another game
    @Override
    public void clearStalePlot(GameData gameData) {
        Object obj = gecPlot.getTag();


        // instanceof is already false for null. Example: a tag of 42 with game 57 bound clears the
        // bitmap and tag; a tag of 57 or null keeps the image.
        if (obj != null && obj instanceof Integer && ((Integer) gecPlot.getTag()).intValue() != gameData.getId()) {
            gecPlot.setImageBitmap(null);
            gecPlot.setTag(null);
        }
    }

    @Override
    public void setTextColorById(int viewMessageId, int colorMessageId) {
        TextView tv = getTextView(viewMessageId);
        if(tv != null){
            // The int goes straight to setTextColor, which takes it as a colour value, not a
            // resource id.
            tv.setTextColor(colorMessageId);
        }
    }

    @Override
    public TextView getTextView(int textViewId) {
        TextView view;
        // Team names are matched by id first, so the view tree is searched only for other ids; a
        // missing id or a non-TextView view gives null.
        if(team1Name.getId() == textViewId){
            view = team1Name;
        }else if(team2Name.getId() == textViewId){
            view = team2Name;
        }else{
            View tmpView = root.findViewById(textViewId);
            if(tmpView != null && tmpView instanceof TextView){
                view = (TextView) tmpView;
            }else{
                view = null;
            }
        }

        return view;
    }

    @Override
    public void setTextById(int viewMessageId, String string) {
        TextView tv = getTextView(viewMessageId);

        if(tv != null){
            tv.setText(string);
        }
    }

    @Override
    public void setScoreVisibility(boolean visible) {
       score1.setVisibility(visible ? View.VISIBLE : View.GONE);
       score2.setVisibility(visible ? View.VISIBLE : View.GONE );
    }

    @Override
    public void clearScoreViews() {
        if(scoreOneTable != null){
            // A failed removal is logged, and the field is cleared anyway, so the next call does
            // not try the same table again.
            try{
                score1Layout.removeView(scoreOneTable);
            }catch(Throwable t){
                getLogger().log(Level.SEVERE,"problem: ",t);
            }
            scoreOneTable = null;
        }
        if(scoreTwoTable != null){
            try{
                score2Layout.removeView(scoreTwoTable);

            }catch(Throwable t){
                getLogger().log(Level.SEVERE, "problem: ", t);
            }
            scoreTwoTable = null;
        }
    }

    @Override
    public void showTeamNames() {
        team1Name.setVisibility(View.VISIBLE);
        team2Name.setVisibility(View.VISIBLE);
    }


    @Override
    public void setTourneyVisible(boolean isVisible, String headerText) {
        // Header text is written only while the row is shown; hiding leaves the old text in place.
        if (isVisible) {
            if (tourneyRow != null) {
                tourneyRow.setVisibility(View.VISIBLE);
                if (tourneyTitle != null) {
                    tourneyTitle.setText(headerText);
                }
            }
        } else {
            if (tourneyRow != null) {
                tourneyRow.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isExpanded() {
        // This holder has no expanded state.
        return false;
    }

    @Override
    public void setScoreText(int index, String scoreString) {
        // 0 writes score1 and 1 writes score2; any other index, e.g. setScoreText(2, "3"), only
        // logs "unknown score index: 2".
        switch(index){
            case 0:
                score1.setText(scoreString);
                break;
            case 1:
                score2.setText(scoreString);
                break;
            default:
                getLogger().severe("unknown score index: "+index);
        }
    }
}
