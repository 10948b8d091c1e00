/*
 * Shows the task's window at its anchor, with the task's gravity and zero offset.
 */
package eltelor.android.view.widget.appmarket;

class ShowWindowRunnable implements Runnable {
    final LoadAppsTask task;

    ShowWindowRunnable(LoadAppsTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.window.popupWindow.showAtLocation(task.anchor, task.gravity, 0, 0);
    }
}
