package com.bn.nook.email;

import android.os.AsyncTask;

public class Utility {
    /**
     * Cancels a task that exists and has not finished yet, interrupting its worker thread.
     */
    public static void cancelTaskInterrupt(AsyncTask<?, ?, ?> task) {
        // A null task is ignored, and a finished task is not cancelled.
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }
}
