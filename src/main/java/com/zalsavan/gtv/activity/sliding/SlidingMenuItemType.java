/*
 * Enumerates the sliding menu's item kinds. Each pairs a numeric type code with a display title
 * and, for GUIDE, FEED and PROFILE, the activity class to open. fromType maps stored codes back to
 * constants.
 */
package com.zalsavan.gtv.activity.sliding;

import com.zalsavan.gtv.activity.FeedActivity;
import com.zalsavan.gtv.activity.sports.GuideActivity;
import com.zalsavan.gtv.settings.SettingsActivity;

import java.util.logging.Level;

import unnamed.LoggingBase;

public enum SlidingMenuItemType {

    /**
     * Type codes are not ordinals: 2 is unused. Look items up with fromType, not ordinal().
     */
    UNKNOWN(-1, "unknown", null),
    GUIDE(0, "Guide", GuideActivity.class),
    FEED(1, "Feed", FeedActivity.class),
    PROFILE(3, "Profile", SettingsActivity.class),
    SPORT(4, "", null),
    LEAGUE(5, "", null);


    private final int type;
    private final String title;
    /**
     * This is null for UNKNOWN, SPORT and LEAGUE, so callers of getActivityClass must handle a
     * missing class.
     */
    private final Class clazz;

    private SlidingMenuItemType(int type, String title, Class clazz) {

        this.type = type;
        this.title = title;
        this.clazz = clazz;
    }

    public Class getActivityClass() {
        return clazz;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * A linear scan over values(). Any code without a match, such as 2 or 7, and any exception
     * during the scan yield UNKNOWN, so the result is never null.
     */
    public static SlidingMenuItemType fromType(int type) {
        try {
            for (SlidingMenuItemType i : SlidingMenuItemType.values())
                if (i.getType() == type)
                    return i;
        } catch (Throwable t) {
            LoggingBase.getStaticLogger(SlidingMenuItemType.class).log(Level.SEVERE, "problem: ", t);
        }

        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Returning the title means converting a constant to a string shows its title rather than
        // its enum name.
        return this.title;
    }
}
