/*
 * Applies the choice from the sort dialog. Item 0 selects SORT_EQ and item 1 selects SORT_CLOCK,
 * and the choice is saved through the app as its int type. Any other index is logged and keeps the
 * current sort, but the dialog still closes and all columns are re-sorted.
 */
package unnamed;

import android.content.DialogInterface;

import com.zalsavan.gtv.activity.sports.GameSortType;
import com.zalsavan.gtv.activity.sports.GuideActivity;

import java.util.logging.Level;

public class SortChoiceListener implements DialogInterface.OnClickListener {
    final GuideActivity activity;

    public SortChoiceListener(GuideActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        try {
            switch (which) {
            case 0:
                activity.sortType = GameSortType.SORT_EQ;
                activity.getApp().saveSortType(activity.sortType.getIntType());
                break;
            case 1:
                activity.sortType = GameSortType.SORT_CLOCK;
                activity.getApp().saveSortType(activity.sortType.getIntType());
                break;
            default:
                activity.getLogger().severe("unexpected sort choice: " + which);
                break;
            }
            // These steps run for every index. The progress indicator is on only while
            // resortAllColumnsInstance runs in this call. If a step throws, the remaining steps
            // are skipped and the error is logged.
            dialog.dismiss();
            activity.updateProgress(true);
            activity.resortAllColumnsInstance();
            activity.updateProgress(false);
        } catch (final Throwable ex) {
            activity.getLogger().log(Level.SEVERE, "problem: ", ex);
        }
    }
}
