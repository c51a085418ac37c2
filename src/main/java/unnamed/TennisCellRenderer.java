/*
 * Renders tennis scores in one of two ways. Holders that expose a score TextView get two inflated
 * linescore tables, which the game data fills. Holders that don't, such as RemoteGameView, get one
 * score string per player in each score view.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableLayout;

import com.zalsavan.gtv.activity.AbstractActivity;
import com.zalsavan.gtv.data.GameData;

import java.util.logging.Level;

public class TennisCellRenderer extends GameCellRenderer {

	public TennisCellRenderer(final GameData data, final AbstractActivity activity) {
		super(data, activity);
	}

	@Override
	protected void renderScores(final BaseGameHolder view) {
		if (view == null) {
			return;
		}
		try {
			resetViewHolder(view);
			if (view.getTextView(ViewIds.score) != null) {
				// Any holder with a score TextView is assumed to be a GameCellHolder; any other
				// type throws here, and the catch below logs it.
				final GameCellHolder gcHolder = (GameCellHolder) view;
				gcHolder.setScoreVisibility(false);
				final AbstractActivity activity = getActivity();
				if (activity != null) {
					// Tables are inflated only on a holder's first render and reused after that;
					// the parent passed to inflate supplies layout params only, since attachToRoot
					// is false.
					if (gcHolder.scoreOneTable == null) {

						gcHolder.scoreOneTable = (TableLayout) ((LayoutInflater) activity.getActivityContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
								LayoutResources.tennis_scores, gcHolder.score2Layout, false);
						if (gcHolder.scoreOneTable != null) {
							gcHolder.score1Layout.addView(gcHolder.scoreOneTable);
						}
					}
					if (gcHolder.scoreTwoTable == null) {
						gcHolder.scoreTwoTable = (TableLayout) ((LayoutInflater) activity.getActivityContext()
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
								LayoutResources.tennis_scores, gcHolder.score1Layout, false);
						if (gcHolder.scoreTwoTable != null) {
							gcHolder.score2Layout.addView(gcHolder.scoreTwoTable);
						}
					}
					getData().showLinescores(gcHolder.scoreOneTable, gcHolder.scoreTwoTable);
				}
			} else {
				view.setScoreVisibility(true);
				view.setTextById(ViewIds.score, getData().getPlayerScores(0));
				view.setTextById(ViewIds.score2, getData().getPlayerScores(1));
			}
		} catch (final Throwable e) {
			getLogger().log(Level.SEVERE, "Cannot render scores: ", e);
		}
	}

}
