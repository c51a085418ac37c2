/*
 * Posted to the UI thread by RefreshPeriodTask. It calls refreshData on that task's activity.
 */
package unnamed;

class RefreshTaskRunnable implements Runnable {

    final RefreshPeriodTask task;

    RefreshTaskRunnable(RefreshPeriodTask task) {
        this.task = task;
    }

    public void run() {

        task.activity.refreshData();
    }
}
