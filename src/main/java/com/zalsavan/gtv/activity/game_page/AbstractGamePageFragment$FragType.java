package com.zalsavan.gtv.activity.game_page;

public enum AbstractGamePageFragment$FragType {
    GAME_MOBILE(1, "GAME", "tunein", "tunein-mob"), GAME_TABLET(2, "GAME", "tunein"), FEED(3, "FEED", "feed"), PREVIEW(4, "PREVIEW", "preview"), RECAP(5, "RECAP", "recap"), STATS(6, "STATS", "stats"), GRAPH(7, "GRAPH", "graph"), FANTASY(8, "FANTASY", "fantasy"), DYNAMIC(9, "LEADERS", "dyn_leader");

    private final int type;
    private final String title;
    private final String track;
    private final String name;

    /**
     * The three-argument form reuses track as the name. GAME_MOBILE is the only constant whose
     * name ("tunein-mob") differs from its track.
     */
    AbstractGamePageFragment$FragType(int type, String title, String track) {
        this(type, title, track, track);
    }

    /**
     * Linear scan over the constants. It returns null for a number no constant uses, so callers
     * must check.
     */
    public static AbstractGamePageFragment$FragType fromType(int type) {
        for (AbstractGamePageFragment$FragType fragTypeEnum : values()) {
            if (fragTypeEnum.type == type) {
                return fragTypeEnum;
            }
        }
        return null;
    }

    public static int getSelectableCount() {
        // Counts all but two constants: 9 - 2 = 7, making the last selectable index 6. Adding a
        // constant changes both values.
        return values().length - 2;
    }

    public static int getLastSelectableIndex() {
        return getSelectableCount() - 1;
    }

    AbstractGamePageFragment$FragType(int typeNumber, String webTitle, String webClass, String webPrefix) {
        type = typeNumber;
        title = webTitle;
        track = webClass;
        name = webPrefix;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getTrack() {
        return track;
    }
}
