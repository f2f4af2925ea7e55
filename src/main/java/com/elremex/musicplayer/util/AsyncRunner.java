/*
 * Runs an AsyncTask on the shared thread pool, so tasks run side by side instead of one after
 * another on the serial executor.
 */
package com.elremex.musicplayer.util;

import android.os.AsyncTask;

public class AsyncRunner {

    @SafeVarargs
    public static <Params> void execute(AsyncTask<Params, ?, ?> task, Params... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
