/*
 * Binder given to local clients; getService returns the service instance it was built with, so
 * callers can use it directly.
 */
package unnamed;

import android.os.Binder;

import com.zalsavan.gtv.ZalsavanService;

public class ServiceBinder extends Binder {

    final ZalsavanService service;

    public ServiceBinder(ZalsavanService service) {
        super();
        this.service = service;
    }

    public ZalsavanService getService() {
        return service;
    }

}
