/*
 * Base for the tabs of the game page. Each instance carries a numeric tab type and a game id,
 * which onCreate restores from the saved bundle. It also holds refresh data (state, MIME type,
 * charset, URL), which setRefreshState sets together. The nested FragType enum maps the numeric
 * type to titles and names. toString and getFragName look the type up there and, for the dynamic
 * tab, append the resource number set by setDynResNum.
 */
package com.zalsavan.gtv.activity.game_page;

import android.os.Bundle;
import android.view.View;

import unnamed.BaseTabFragment;
import unnamed.TabFragment;

public abstract class AbstractGamePageFragment extends BaseTabFragment implements TabFragment {

    protected View game_layout;

    private int fragType;
    public int gameId;
    private boolean isPrefetch;
    /**
     * Stays -1 until setDynResNum is called; getFragName appends it as is, so an unset dynamic tab
     * is named "dyn_leader-1".
     */
    private int dynamicResNum = -1;
    private String state;
    private String mime;
    private String charset;
    private String refreshUrl;

    public AbstractGamePageFragment() { }

    public AbstractGamePageFragment(int fragType, int gameId){
        this.fragType = fragType;
        this.gameId = gameId;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A null bundle means a fresh creation, so the values from the two-argument constructor
        // are kept; otherwise the saved values overwrite them, which also fills instances built
        // with the no-argument constructor.
        if(bundle != null){
            fragType = bundle.getInt("fragType");
            gameId = bundle.getInt("game_id");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("fragType", fragType);
        bundle.putInt("game_id", gameId);
        // Only the refresh state is written, under "state", and only when it is non-null; mime,
        // charset and URL are not saved to the bundle.
        String refreshState = getRefreshState();
        if( refreshState != null) {
            bundle.putString("state", refreshState);
        }
    }

    protected String getRefreshState() {
        return state;
    }

    public String getRefreshUrl() {
        return refreshUrl;
    }

    public String getMime() {
        return mime;
    }

    public String getCharset() {
        return charset;
    }

    /**
     * Sets all four refresh values at once; passing a null state means onSaveInstanceState writes
     * no "state" entry.
     */
    public void setRefreshState(String state, String mime, String charset, String url) {
        this.state = state;
        this.mime = mime;
        this.charset = charset;
        refreshUrl = url;
    }

    @Override
    public int getFragTypeNum() {
        return fragType;
    }

    @Override
    public GamePageActivity getFragsActivity() {
        // The cast throws ClassCastException if the hosting activity is not a GamePageActivity.
        return (GamePageActivity) super.getFragsActivity();
    }

    public void setDynResNum(int num){
        dynamicResNum = num;
    }


    @Override
    public String toString() {
        AbstractGamePageFragment.FragType fragTypeEnum = AbstractGamePageFragment.FragType.fromType(fragType);

        // fromType returns null for numbers outside 1 to 9, e.g. the default 0 of a fragment made
        // with no arguments, and then the default toString is used.
        if(fragTypeEnum == null){
            return super.toString();
        }
        else{
            return "frag: "+fragTypeEnum.getName();
        }
    }

    @Override
    public void isPrefetch(boolean prefetch) {
        isPrefetch = prefetch;
    }

    public boolean isPrefetch() {
        return isPrefetch;
    }


    @Override
    public String getFragName() {
        AbstractGamePageFragment.FragType fragTypeEnum = AbstractGamePageFragment.FragType.fromType(fragType);

        // An unknown type gives an empty name; DYNAMIC gets the resource number appended, e.g. 3
        // gives "dyn_leader3"; the others give their plain name, e.g. GAME_MOBILE gives
        // "tunein-mob".
        return fragTypeEnum == null ? "" :
                        fragTypeEnum == AbstractGamePageFragment.FragType.DYNAMIC ? fragTypeEnum.getName() + dynamicResNum : fragTypeEnum.getName();
    }

    @Override
    public int getDynamicResNum() {
        return dynamicResNum;
    }

    public enum FragType {
        GAME_MOBILE(1, "GAME", "tunein", "tunein-mob"), GAME_TABLET(2, "GAME", "tunein"), FEED(3, "FEED", "feed"), PREVIEW(4, "PREVIEW", "preview"), RECAP(5, "RECAP", "recap"), STATS(6, "STATS", "stats"), GRAPH(7, "GRAPH", "graph"), FANTASY(8, "FANTASY", "fantasy"), DYNAMIC(9, "LEADERS", "dyn_leader");

        private final int type;
        private final String title;
        private final String track;
        private final String name;

        /**
         * The three-argument form reuses track as name, so FEED, for example, has track and name
         * both "feed".
         */
        FragType(int type, String title, String track) {
            this(type, title, track, track);
        }

        /**
         * Linear scan over the constants; returns null when no constant has the given number.
         */
        public static FragType fromType(int type) {
            for (FragType fragTypeEnum : values()) {
                if (fragTypeEnum.type == type) {
                    return fragTypeEnum;
                }
            }
            return null;
        }

        public static int getSelectableCount() {
            // Counts all constants but two: with nine constants this is 7, so
            // getLastSelectableIndex returns 6.
            return values().length - 2;
        }

        public static int getLastSelectableIndex() {
            return getSelectableCount() - 1;
        }

        FragType(int typeNumber, String webTitle, String webClass, String webPrefix) {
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
}
