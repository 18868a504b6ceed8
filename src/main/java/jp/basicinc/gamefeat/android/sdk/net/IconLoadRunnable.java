/*
 * Reloads the stored icon data and shows it again, running on AdManager's handler thread.
 */
package jp.basicinc.gamefeat.android.sdk.net;

class IconLoadRunnable implements Runnable {
    final ReportTimerTask task;

    IconLoadRunnable(ReportTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.showIcons(task.manager.loadIcons());
    }
}
