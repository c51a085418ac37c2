/*
 * Refreshes the session's channel set from a TV device. It checks that the app has fantasy teams
 * and a current location with a device, makes sure the channel libraries are loaded, then fetches
 * that device's channels and stores them in the session info. Any failure is logged.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;
import com.zalsavan.gtv.util.ServerChoice;
import com.zalsavan.tv.TVDeviceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class ChannelRefreshTask implements Runnable {

    final ZalsavanService service;

    public ChannelRefreshTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        List<String> channels;
        Map<String, String> copy;
        try {
            if (!service.getAppInstance().hasFantasyTeams()) {
                return;
            }
            TvSubscription subscription = service.getAppInstance().getLocations().getCurrentLocation();
            if (subscription == null) {
                return;
            }
            TvDevice device = subscription.getDevice();
            if (device == null) {
                return;
            }
            TVDeviceManager deviceManager = new TVDeviceManager(service.getFilesDir(), service.getLogger(), ServerChoice.getWebHost());
            // Passes true only when the service's flag says the libraries are not loaded yet, and
            // saves the returned value as the new flag, so the check below sees the result of this
            // attempt.
            ZalsavanService.setLibsLoaded(service, deviceManager.loadLibraries(!ZalsavanService.isLibsLoaded(service)));
            if (!ZalsavanService.isLibsLoaded(service)) {
                service.getLogger().warning("cannot initialize channel libs");
                return;
            }
            channels = deviceManager.getChannels(device.getDeviceId());
            copy = new HashMap<String, String>();
            // Each channel maps to itself, and duplicates collapse: ["101", "101", "205"] gives
            // two entries.
            for (String channel : channels) {
                copy.put(channel, channel);
            }
            service.getSessionInfo().setChannels(copy);
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem refreshing channels from conn tv (dish): ", e);
        }
        // Reached after the channels are stored or after a caught exception; the early returns
        // above leave run before this point.
        ZalsavanService.setChannelTask(service, null);
    }

}
