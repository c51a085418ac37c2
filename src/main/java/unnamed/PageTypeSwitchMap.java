/*
 * Builds a lookup table that turns a fantasy web page type's ordinal into a fixed case number
 * (PLAYER 1, LEAGUE 2, TALK 3). The array is sized to the enum and filled once when the class
 * initializes.
 */
package unnamed;

import com.zalsavan.gtv.activity.fantasy.FantasyTeamWebFragment;

public class PageTypeSwitchMap {

    // Maps page type ordinals to switch case indices.
    public static final int[] $SwitchMap$com$zalsavan$gtv$activity$fantasy$FantasyTeamWebFragment$PageType = new int[FantasyTeamWebFragment.PageType.values().length];

    static {
        // Each entry has its own try, so a missing constant only leaves its slot at 0 and the
        // other types are still mapped.
        try {
            $SwitchMap$com$zalsavan$gtv$activity$fantasy$FantasyTeamWebFragment$PageType[FantasyTeamWebFragment.PageType.PAGE_TYPE_PLAYER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalsavan$gtv$activity$fantasy$FantasyTeamWebFragment$PageType[FantasyTeamWebFragment.PageType.PAGE_TYPE_LEAGUE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalsavan$gtv$activity$fantasy$FantasyTeamWebFragment$PageType[FantasyTeamWebFragment.PageType.PAGE_TYPE_TALK.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
