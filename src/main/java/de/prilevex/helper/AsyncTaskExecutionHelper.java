package de.prilevex.helper;

import android.os.AsyncTask;

public class AsyncTaskExecutionHelper {

    /**
     * Runs the task on the thread pool executor, so it does not wait behind other tasks.
     */
    @SafeVarargs
    public static <P> void executeParallel(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
