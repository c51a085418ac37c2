/*
 * Lookup tables, built once when the class loads, that map the ordinals of two enums, game status
 * and share type, to case numbers starting at 1.
 */
package unnamed;

import com.zalsavan.gtv.activity.sports.ShareActivity;
import com.zalsavan.gtv.data.GameData;

public class ShareSwitchMaps {

  /**
   * Sized to the enum's full constant count; constants not assigned below keep the value 0.
   */
  public static final int[] $SwitchMap$com$zalsavan$gtv$data$GameData$GAME_STATUS = new int[GameData.GAME_STATUS.values().length];
  public static final int[] $SwitchMap$com$zalsavan$gtv$activity$sports$ShareActivity$SHARE_TYPE;

  static {
    try {
      // Each assignment is guarded so that a NoSuchFieldError, thrown if the enum lacks that
      // constant at run time, leaves that slot at 0 and does not fail class initialization.
      $SwitchMap$com$zalsavan$gtv$data$GameData$GAME_STATUS[GameData.GAME_STATUS.UPCOMING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$zalsavan$gtv$data$GameData$GAME_STATUS[GameData.GAME_STATUS.IN_PROGRESS.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$zalsavan$gtv$data$GameData$GAME_STATUS[GameData.GAME_STATUS.COMPLETED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    $SwitchMap$com$zalsavan$gtv$activity$sports$ShareActivity$SHARE_TYPE = new int[ShareActivity.SHARE_TYPE.values().length];
    try {
      $SwitchMap$com$zalsavan$gtv$activity$sports$ShareActivity$SHARE_TYPE[ShareActivity.SHARE_TYPE.SHARE_TYPE_FANTASY.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$zalsavan$gtv$activity$sports$ShareActivity$SHARE_TYPE[ShareActivity.SHARE_TYPE.SHARE_TYPE_GAME.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$zalsavan$gtv$activity$sports$ShareActivity$SHARE_TYPE[ShareActivity.SHARE_TYPE.SHARE_TYPE_USERFEED.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
