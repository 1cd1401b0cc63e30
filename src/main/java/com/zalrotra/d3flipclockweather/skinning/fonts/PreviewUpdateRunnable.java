/*
 * Runs on the UI thread after a PreviewTask posts it, and binds that task's row preview through
 * the task's adapter.
 */
package com.zalrotra.d3flipclockweather.skinning.fonts;

final class PreviewUpdateRunnable implements Runnable {

    final FontAdapter.PreviewTask task;

    PreviewUpdateRunnable(FontAdapter.PreviewTask fontadapter$previewtask) {
        task = fontadapter$previewtask;
    }

    public final void run() {
        FontAdapter.updatePreview(task.adapter, task.holder, task.position);
    }
}
