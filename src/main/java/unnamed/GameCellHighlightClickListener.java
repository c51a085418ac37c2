/*
 * Handles a tap on a highlight thumbnail. It reads the game holder from the tapped view's tag and
 * passes that holder's game id to the owning renderer's openHighlight. A missing tag, a wrong tag
 * type or any other failure is logged instead of thrown.
 */
package unnamed;

import android.view.View;

import java.util.logging.Level;

class GameCellHighlightClickListener implements View.OnClickListener {
    final GameCellRenderer owner;

    GameCellHighlightClickListener(final GameCellRenderer owner) {
        super();

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            view.getParent();
            final BaseGameHolder viewHolder = (BaseGameHolder) view.getTag();

            if(null == viewHolder) {
                owner.getLogger().severe("highlight click - NULL ViewHolder.");
            } else {
                owner.openHighlight(viewHolder.gameId, owner.getActivity());
            }
        } catch(final Throwable tr) {
            owner.getLogger().log(Level.SEVERE, "highlight click problem: ", tr);
        }
    }
}
