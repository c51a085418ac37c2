/*
 * Runs server tasks on a thread pool and collects their outcome. submitTask records each task and
 * queues it, shutdownAndAwait stops intake, waits and reports the first failing status, and
 * cancelAll stops everything at once. The tasks list is the shared record that shutdownAndAwait
 * scans after the pool ends.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class TaskExecutor extends LoggingBase {

	private List<ServerTask> tasks;
	private ExecutorService executor;

	public TaskExecutor() {
		this.tasks = new ArrayList<ServerTask>();
		// With an unbounded queue the pool never grows past the single worker it starts for a core
		// size of zero, so tasks run one after another in submit order.
		this.executor = new ThreadPoolExecutor(0, /* core pool size */
											   16 /* max pool size */,
											   60L, /* idle timeout */
											   TimeUnit.SECONDS,
											   new LinkedBlockingQueue<Runnable>());
	}

	public void submitTask(ServerTask task) {
		try {
			// After shutdown or cancelAll, new tasks are dropped without being recorded.
			if(!this.executor.isShutdown()) {
				this.tasks.add(task);
				this.executor.submit(new TaskRunnable(this, task));
			}
		}
		catch(Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	/**
	 * Returns 0 if every task is ok, otherwise the first failing status in submit order, or -1 on
	 * other errors. A timeout throws InterruptedException.
	 */
	public int shutdownAndAwait(long awaitMillis) throws InterruptedException {
		int status = -1;
		try {
			this.executor.shutdown();
			if(!this.executor.awaitTermination(awaitMillis, TimeUnit.MILLISECONDS)) {
				throw new InterruptedException("timeout waiting for tasks");
			}
			else {
				status = 0;
				// An empty task list yields 0.
				for(ServerTask task : this.tasks) {
					if(!task.isOk()) {
						status = task.getStatus();
						break;
					}
				}
			}
		}
		catch(InterruptedException ie) {
			// passed on to the caller
			throw rethrowUnchecked(ie);
		}
		catch(Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
		return status;
	}

	public void cancelAll() {
		try {
			executor.shutdownNow();
		}
		catch(Throwable t) {
			getLogger().log(Level.SEVERE, "Cannot handle: ", t);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
