/*
 * Runs on the Timer thread and posts the icon refresh to AdManager.handler, so showIcons runs on
 * that handler's thread.
 */
package jp.basicinc.gamefeat.android.sdk.net;

import java.util.TimerTask;

class ReportTimerTask extends TimerTask {
    final AdManager manager;

    ReportTimerTask(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.handler.post(new IconLoadRunnable(this));
    }
}
