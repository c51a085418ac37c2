/*
 * Sets up a content observer on the TV provider's devices URI once per service. It builds the
 * observer, stores it on the service, registers it and reads the current providers. Later runs
 * find the observer already stored and do nothing. Failures are logged.
 */
package unnamed;

import com.zalsavan.gtv.ZalsavanService;

import java.util.logging.Level;

public class MediaSelectionListenerTask implements Runnable {

    final ZalsavanService service;

    public MediaSelectionListenerTask(ZalsavanService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            if (ZalsavanService.getMediaListener(service) == null) {
                ZalsavanService.setMediaListener(service, new TvProviderObserver(ZalsavanService.getHandler(service), service.getContentResolver(), service.getAppInstance()));
                // true also reports changes to URIs below devicesUri.
                service.getAppInstance().getContentResolver().registerContentObserver(TvProviderObserver.devicesUri, true, ZalsavanService.getMediaListener(service));
                // Reads the providers once now, because the observer only fires on later changes.
                ZalsavanService.getMediaListener(service).readProviders();
            }
        } catch (Throwable e) {
            service.getLogger().log(Level.SEVERE, "problem adding media selection listener: ", e);
        }
    }

}
