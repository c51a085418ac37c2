/*
 * Runs a StatefulLoader's loadResult off the main thread. It marks the loader Finished and posts
 * the outcome to the loader's handler through LoaderResultDelivery.
 */
package unnamed;

import android.os.Handler;

import com.zalsavan.gtv.util.loader.StatefulLoader;

import java.util.concurrent.Callable;

public class LoaderCallable implements Callable {

	final StatefulLoader loader;

	public LoaderCallable(StatefulLoader loader) {
		this.loader = loader;
	}

	@Override
	public Object call() {
		return execute();
	}

	public Void execute() {
		LoaderResult lr;
		try {
			lr = loader.loadResult();
		} catch (Throwable t ) {
			// Any thrown failure becomes an exception result, so a result is always delivered.
			lr = new LoaderResult(t);
		}

		// The state is set before the post, so onLoadResult already sees Finished.
		loader.state = StatefulLoader.State.Finished;
		Handler han = StatefulLoader.getHandler(loader);
		han.post( new LoaderResultDelivery(this, lr));

		return null;
	}
}
