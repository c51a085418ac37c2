/*
 * On a broadcast, ends the screen-on service's foreground state and asks WidgetProvider to
 * refresh, marking the request as coming from screen-on. It then clears the screen-on flag in the
 * service's cache directory and stops the service. If any step throws, the error is logged and the
 * service's wake trigger runs instead.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavan.gtv.widget.ScreenOnService;
import com.zalsavan.gtv.widget.WidgetProvider;

import java.util.logging.Level;

public class ScreenOnReceiver extends BroadcastReceiver {

    final ScreenOnService service;

    private ScreenOnReceiver(ScreenOnService screenOnService) {
        this.service = screenOnService;
    }

    public ScreenOnReceiver(ScreenOnService screenOnService, ScreenOnAccess screenOnAccess) {
        this(screenOnService);
    }

    public void onReceive(Context context, Intent intent) {
        try {
            // Passing true also removes the service's foreground notification.
            this.service.stopForeground(true);
            Intent intent2 = new Intent(context, WidgetProvider.class);
            intent2.setAction("com.zalsavan.widget.Refresh");
            // The extra from_screen_on = 1 travels with the refresh action so the provider can
            // tell this refresh apart.
            intent2.putExtra("from_screen_on", 1);
            context.sendBroadcast(intent2);
            ScreenOnService.clearScreenOnFlag(this.service.getCacheDir());
            if (this.service.getLogger().isLoggable(Level.INFO)) {
            this.service.getLogger().info("screen on service calling stop self");}
            // Stopping comes last, after the refresh broadcast is sent and the flag is cleared.
            this.service.stopSelf();
        } catch (Throwable t) {
            this.service.getLogger().log(Level.SEVERE, "widget cannot handle screen_on receive: ", t);
            ScreenOnService.triggerWake(this.service);
        }
    }
}
