/*
 * Subclass of ConcludeFetchTask that passes listener, service and activity to its superclass and
 * keeps the SplashNetworkTask that started it.
 */
package unnamed;

import com.zalsavan.gtv.IService;
import com.zalsavan.gtv.activity.AbstractActivity;

class LiveGameCountTask extends ConcludeFetchTask {
	final SplashNetworkTask parent;

	LiveGameCountTask(SplashNetworkTask loader,
			FetchListener fetchListener, IService service,
			AbstractActivity activity) {
		super(fetchListener, service, activity);
		this.parent = loader;
	}

}
