/*
 * Lists the guide's game sort orders and turns the app's stored sort setting into a comparator
 * over Integer keys, built against the guide activity.
 */
package com.zalsavan.gtv.activity.sports;

import com.zalsavan.gtv.App;

import java.util.Comparator;

import unnamed.GameDateComparator;
import unnamed.GuideGameComparator;
import unnamed.GuideTvGameComparator;

public enum GameSortType {

    SORT_EQ(0, "eq"),
    SORT_CLOCK(1, "clock"),
    SORT_TV(2, "tv");

    /**
     * intType is the stored code, and fromInt maps the same values 0, 1 and 2 back, so a new
     * constant needs a matching case there.
     */
    private int intType;
    private String label;


    GameSortType(int intType, String label) {

        this.intType = intType;
        this.label = label;
    }

    public int getIntType() {

        return intType;
    }

    public Comparator<Integer> createComparator(GuideActivity guide) {
        Comparator<Integer>
                c;

        // SORT_EQ and any unmatched constant share the default branch and get a
        // GameDateComparator; each call creates a new comparator.
        switch(this) {
            case SORT_CLOCK:
                c = new GuideGameComparator(guide);

                break;
            case SORT_TV:
                c = new GuideTvGameComparator(guide);
                break;

            case SORT_EQ:
            default:
                c = new GameDateComparator(guide);
        }//pick the sort comparator, using 'EQ' as default

        return c;
    }//createComparator method

    public static GameSortType fromApp(App app) {
        return fromInt(app.getGameSort());

    }//fromApp()



    /**
     * Unknown stored values fall back to SORT_EQ: for example, 5 or -1 both give SORT_EQ, so a bad
     * setting never fails the lookup.
     */
    private static GameSortType fromInt(int gameSort) {
        GameSortType t;

        switch (gameSort) {
            case 0: t = GameSortType.SORT_EQ; break;
            case 1: t = GameSortType.SORT_CLOCK; break;
            case 2: t = GameSortType.SORT_TV; break;

            default: t = GameSortType.SORT_EQ; break;
        }
        return t;
    }

}
