package com.zalsavan.gtv.util.loader;

import android.content.Context;
import android.os.Handler;
import android.support.v4.content.Loader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import unnamed.LoaderCallable;
import unnamed.LoaderResult;
import unnamed.LoggingBase;

/**
 * Loader that runs loadResult() once on a background thread and keeps its state, so callbacks
 * created later (e.g. after the fragment is recreated) can tell a running load from a finished one.
 * The result is delivered on the thread that created the loader.
 */
public abstract class StatefulLoader<T> extends Loader<LoaderResult<T, Throwable>> {

	public enum State {
		Init, Loading, Finished
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public volatile State state = State.Init;

	private final Handler handler = new Handler();

	private LoaderResult<T, Throwable> result;

	public StatefulLoader(Context context) {
		super(context);
	}

	public abstract LoaderResult<T, Throwable> loadResult();

	public State getState() {
		return state;
	}

	public static Handler getHandler(StatefulLoader loader) {
		return loader.handler;
	}

	/**
	 * Called through the handler once loadResult() has finished.
	 */
	public void onLoadResult(LoaderResult<T, Throwable> result) {
		this.result = result;
		if (isStarted()) {
			deliverResult(result);
		}
	}

	@Override
	protected void onStartLoading() {
		if (state == State.Init) {
			state = State.Loading;
			executor.submit(new LoaderCallable(this));
		} else if (state == State.Finished && result != null) {
			deliverResult(result);
		}
	}

	protected Logger getLogger() {
		return LoggingBase.getStaticLogger(getClass());
	}
}
