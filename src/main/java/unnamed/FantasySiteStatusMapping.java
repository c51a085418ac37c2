/*
 * Fills a table once, when the class is loaded, indexed by FantasySiteStatus ordinal. It holds 1
 * for CONNECTED, 2 for DISCONNECTED and the default 0 for every other status.
 */
package unnamed;

import com.zalsavan.gtv.data.FantasySite;

// Maps site status ordinals to switch case indexes
public class FantasySiteStatusMapping
{
    /**
     * Sized to the number of enum constants, so every ordinal is a valid index.
     */
    static final int[] $SwitchMap$com$zalsavan$gtv$data$FantasySite$FantasySiteStatus =
            new int[FantasySite.FantasySiteStatus.values().length];

    static
    {
        try
        {
            // A NoSuchFieldError is caught, so a missing constant leaves its slot at 0 rather than
            // failing class initialization.
            $SwitchMap$com$zalsavan$gtv$data$FantasySite$FantasySiteStatus[FantasySite.FantasySiteStatus.CONNECTED.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$com$zalsavan$gtv$data$FantasySite$FantasySiteStatus[FantasySite.FantasySiteStatus.DISCONNECTED.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
    }
}
