/*
 * Builds a lookup table that turns an alert type's ordinal into a fixed case number from 1 to 4,
 * so code can branch on alert types by stable integers. The array is sized to the enum and filled
 * once when the class initializes.
 */
package unnamed;

import com.zalsavan.gtv.data.FantasySettingsCustomizations;

public class FantasyAlertTypeSwitchMap {

    // Maps alert type ordinals to switch case indices.
    static final int[] $SwitchMap$com$zalsavan$gtv$data$FantasySettingsCustomizations$ALERT_TYPE = new int[FantasySettingsCustomizations.ALERT_TYPE.values().length];

    static {
        // Each assignment has its own try so that a constant missing from the enum only leaves its
        // slot at 0 instead of aborting the rest. For example, INJURY still maps to 4 even if
        // COMPETITION is absent.
        try {
            $SwitchMap$com$zalsavan$gtv$data$FantasySettingsCustomizations$ALERT_TYPE[FantasySettingsCustomizations.ALERT_TYPE.ALERT_TYPE_COMPETITION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalsavan$gtv$data$FantasySettingsCustomizations$ALERT_TYPE[FantasySettingsCustomizations.ALERT_TYPE.ALERT_TYPE_SCORING_POSITION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalsavan$gtv$data$FantasySettingsCustomizations$ALERT_TYPE[FantasySettingsCustomizations.ALERT_TYPE.ALERT_TYPE_HOT_PLAYER.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$zalsavan$gtv$data$FantasySettingsCustomizations$ALERT_TYPE[FantasySettingsCustomizations.ALERT_TYPE.ALERT_TYPE_INJURY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}
