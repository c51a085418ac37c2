/*
 * Holds lookup tables that turn enum constants into case numbers: each array is indexed by a
 * constant's ordinal and stores 1, 2, 3 and so on in the order listed, so a switch over the stored
 * int picks one branch per constant. All three tables are filled once, in the static initializer,
 * when the class is first used. Each assignment has its own try, so if a listed constant no longer
 * exists in its enum the NoSuchFieldError is ignored and that slot stays 0, which matches no case.
 */
package unnamed;

import com.zalsavan.gtv.activity.game_page.ButtonData;
import com.zalsavan.gtv.data.OnlineResourceCategory;
import com.zalsavan.gtv.util.loader.StatefulLoader;

public class GamePageSwitchMaps {
    /**
     * Sized from values().length, so every ordinal of StatefulLoader.State has a slot, whatever
     * order the enum declares its constants in.
     */
    public static final int[] $SwitchMap$com$zalsavan$gtv$util$loader$StatefulLoader$State = new int[StatefulLoader.State.values().length];
    public static final int[] $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE;
    /**
     * Package-private, unlike the other two tables, so only code in this package can read it.
     */
    static final int[] $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE;

    static {
        try {
            // Init, Finished and Loading become 1, 2 and 3; for example, looking up
            // Finished.ordinal() gives 2.
            $SwitchMap$com$zalsavan$gtv$util$loader$StatefulLoader$State[StatefulLoader.State.Init.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$util$loader$StatefulLoader$State[StatefulLoader.State.Finished.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$util$loader$StatefulLoader$State[StatefulLoader.State.Loading.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // The five listed category constants get 1 to 5; any other constant in that enum reads 0.
        $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE = new int[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.values().length];
        try {
            $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_ONLINE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_HIGHLIGHTS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.LISTEN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.GAME_TRACKER.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$data$OnlineResourceCategory$ONLINE_RESOURCE_CATEGORY_TYPE[OnlineResourceCategory.ONLINE_RESOURCE_CATEGORY_TYPE.WATCH_ON_TV.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        // The seven listed button types get 1 to 7 in listed order; for example, DVR resolves to
        // 6.
        $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE = new int[ButtonData.BUTTON_TYPE.values().length];
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.SET_TV_PROVIDER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.LIVE_TV.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.TV_LISTINGS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.ONLINE_RESOURCE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.SLING.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.DVR.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$zalsavan$gtv$activity$game_page$ButtonData$BUTTON_TYPE[ButtonData.BUTTON_TYPE.FIND_LOCAL_BAR.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
    }
}
