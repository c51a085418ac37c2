/*
 * Adapts a ServerTask for the executor by calling its execute2 on a pool thread.
 */
package unnamed;

class TaskRunnable implements Runnable {
	final TaskExecutor owner;
	final ServerTask task;

	TaskRunnable(TaskExecutor owner, ServerTask task) {
		this.owner = owner;
		this.task = task;
	}

	@Override
	public void run() {
		this.task.execute2();
	}
}
