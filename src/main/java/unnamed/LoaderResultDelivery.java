/*
 * Posted to the loader's handler, where it passes the load outcome to the loader's onLoadResult.
 */
package unnamed;

class LoaderResultDelivery implements Runnable {

	final LoaderCallable callable;
	final LoaderResult result;

	LoaderResultDelivery(LoaderCallable callable, LoaderResult result) {
		this.callable = callable;
		this.result = result;
	}

	@Override
	public void run() {
		callable.loader.onLoadResult( result );
	}
}
