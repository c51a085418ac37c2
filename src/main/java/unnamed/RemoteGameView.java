/*
 * Implements the game-row holder calls by queuing view updates on a RemoteViews, addressed by
 * ViewIds constants. Divider and game icon resource ids are also kept in public fields so they can
 * be reapplied or read later. The visibility setters use GONE, except those for the fan icons,
 * which use INVISIBLE.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.zalsavan.gtv.data.GameData;

import java.util.Set;

/**
 * Holder that writes into RemoteViews, which cannot be read back. getTextView is always null, and
 * clearStalePlot and clearScoreViews do nothing.
 */
public class RemoteGameView extends BaseGameHolder {

	/**
	 * Every setter records its change here; the changes show only when this RemoteViews is applied
	 * to a view hierarchy.
	 */
	private final RemoteViews remoteViews;
	/**
	 * Last divider drawable for each team; 0 means no drawable when passed to
	 * setTextViewCompoundDrawables.
	 */
	public int team1IconRes = 0;
	public int team2IconRes = 0;
	public int gameIconRes;

	public RemoteGameView(final RemoteViews remoteViews) {
		super(true);
		this.remoteViews = remoteViews;
	}

	@Override
	public void clearStalePlot(final GameData data) {
	}

	@Override
	public void setTextColorById(final int id, final int color) {
		remoteViews.setTextColor(id, color);
	}

	@Override
	public void setTextById(final int id, final String str) {
		remoteViews.setTextViewText(id, str);
	}

	@Override
	public TextView getTextView(final int id) {
		return null;
	}

	@Override
	public void setScoreVisibility(final boolean b) {
		remoteViews.setViewVisibility(ViewIds.score, b ? View.VISIBLE : View.GONE);
		remoteViews.setViewVisibility(ViewIds.score2, b ? View.VISIBLE : View.GONE);
	}

	@Override
	public void clearScoreViews() {
	}

	@Override
	public void showTeamNames() {
		remoteViews.setViewVisibility(ViewIds.team_name, View.VISIBLE);
		remoteViews.setViewVisibility(ViewIds.team2_name, View.VISIBLE);
	}

	@Override
	public void setTourneyVisible(final boolean b, final String str) {
		// When hidden, the tourney text is left as it was and only the row is removed from the
		// layout.
		if (b == true) {
			remoteViews.setViewVisibility(ViewIds.tourney_row, View.VISIBLE);
			remoteViews.setTextViewText(ViewIds.tourney, str);
		} else {
			remoteViews.setViewVisibility(ViewIds.tourney_row, View.GONE);
		}
	}

	@Override
	public boolean isExpanded() {
		return true;
	}

	@Override
	public void setFanIcon1(final int id) {
		remoteViews.setImageViewResource(ViewIds.fan_icon, id);
	}

	@Override
	public void setFanIcon2(final int id) {
		remoteViews.setImageViewResource(ViewIds.fan_icon2, id);
	}

	@Override
	public void setFanIcon1Visible(final boolean visible) {
		// INVISIBLE keeps the icon's space, so hiding one does not shift the rest of the row.
		remoteViews.setViewVisibility(ViewIds.fan_icon, visible ? View.VISIBLE : View.INVISIBLE);
	}

	private void setBackgroundRes(final int res) {
		// setInt calls the named view method on the remote side, so both containers get the same
		// background resource.
		remoteViews.setInt(ViewIds.top_box, "setBackgroundResource", res);
		remoteViews.setInt(ViewIds.game_rlay, "setBackgroundResource", res);
	}

	@Override
	public void setFanIcon2Visible(final boolean visible) {
		remoteViews.setViewVisibility(ViewIds.fan_icon2, visible ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setScoreText(final int number, final String scoreText) {
		// Index 0 is the first score view and 1 the second; any other index is logged and ignored.
		switch (number) {
			case 0:
				remoteViews.setTextViewText(ViewIds.score, scoreText);
				break;
			case 1:
				remoteViews.setTextViewText(ViewIds.score2, scoreText);
				break;
			default:
				getLogger().severe("unknown score index: " + number);
				break;
		}
	}

	@Override
	public void setTeam1DividerVisible(final boolean value) {
		// Hiding clears the remembered id, and showing reapplies whatever is remembered: after
		// setTeam1Divider(r) and then setTeam1DividerVisible(false), a later
		// setTeam1DividerVisible(true) still applies 0, so the drawable returns only when
		// setTeam1Divider is called again.
		if (value == false) {
			team1IconRes = 0;
		}
		setTeam1Divider(team1IconRes);
	}

	@Override
	public void setTeam1Divider(final int resId) {
		// The id is stored on every API level so that setTeam1DividerVisible can reapply it later.
		team1IconRes = resId;
		// compound drawables on RemoteViews need API 16
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The drawable goes in the right slot; the arguments are left, top, right, bottom.
			remoteViews.setTextViewCompoundDrawables(ViewIds.team_name, 0, 0, team1IconRes, 0);
		}
	}

	@Override
	public void setTeam2DividerVisible(final boolean value) {
		if (value == false) {
			team2IconRes = 0;
		}
		setTeam2Divider(team2IconRes);
	}

	@Override
	public void setTeam2Divider(final int resId) {
		team2IconRes = resId;
		// Below API 16 the id is only stored, as for team 1.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			remoteViews.setTextViewCompoundDrawables(ViewIds.team2_name, 0, 0, team2IconRes, 0);
		}
	}

	@Override
	public void setTeaserVisible(final boolean visible) {
		remoteViews.setViewVisibility(ViewIds.teaser, visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setScoresVisible(final boolean visible) {
		remoteViews.setViewVisibility(ViewIds.score, visible ? View.VISIBLE : View.GONE);
		remoteViews.setViewVisibility(ViewIds.score2, visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setClockVisible(final boolean visible) {
		remoteViews.setViewVisibility(ViewIds.clock, visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTvIconVisible(final boolean visible) {
		remoteViews.setViewVisibility(ViewIds.tv_icon, visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setTeaser(final String text) {
		remoteViews.setTextViewText(ViewIds.teaser, text);
	}

	@Override
	public void bindGecData(final GameData gameData, final Set<Integer> preferredSites) {
		final String gecString = String.valueOf(gameData.getGecInt2(preferredSites));
		remoteViews.setTextViewText(ViewIds.gec_text, gecString);
		remoteViews.setViewVisibility(ViewIds.gec_text, View.VISIBLE);

		final int statusIcon = gameData.getStatusDrawable(false, preferredSites);
		remoteViews.setImageViewResource(ViewIds.gec_img, statusIcon);
		remoteViews.setViewVisibility(ViewIds.gec_img, View.VISIBLE);

		final int gtc_int = gameData.getGecTextColor2(preferredSites);
		// getGecTextColor2 yields a color resource id, which setTextColor cannot take, so the
		// app's resources first resolve it to a color value.
		final int color = gameData.getApp().getResources().getColor(gtc_int);
		remoteViews.setTextColor(ViewIds.gec_text, color);
		// Rows relevant to the preferred sites get the fav_blue background on both containers; all
		// other rows are set to transparent explicitly rather than left unchanged.
		setBackgroundRes(gameData.isRelevantTo(preferredSites) ? ColorIds.fav_blue :
				ColorIds.transparent);
	}

	@Override
	public void setGameIcon(final int res) {
		remoteViews.setImageViewResource(ViewIds.game_icon, res);
		// The icon is made visible on every call, so a hidden game icon reappears when a new one
		// is set.
		remoteViews.setViewVisibility(ViewIds.game_icon, View.VISIBLE);
		gameIconRes = res;
	}

	@Override
	public void setLeague(final String leagueName) {
		remoteViews.setTextViewText(ViewIds.league, leagueName);
	}

	@Override
	public void setTitle(final String title) {
		remoteViews.setTextViewText(ViewIds.title, title);
	}

	@Override
	public void setClock(final String txt) {
		remoteViews.setTextViewText(ViewIds.clock, txt);
	}

}
