/*
 * Runs work on one app-wide background thread and delivers its result on the main thread. execute
 * marks the task running, calls onPreExecute on the caller's thread and queues doInBackground. It
 * then posts onPostExecute to the main looper and marks the task finished.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground off the UI thread, with onPreExecute and onPostExecute on it. Tasks run one
 * at a time in the order started, so a task started after another sees what the first one did.
 */
public abstract class BackgroundTask {

    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public volatile TaskStatus status = TaskStatus.PENDING;

    public final void execute(Void... params) {
        status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            public void run() {
                // An exception thrown here skips the post, so onPostExecute is not called and
                // status stays RUNNING.
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    public void run() {
                        onPostExecute(result);
                        // Set after onPostExecute, which therefore still sees RUNNING.
                        status = TaskStatus.FINISHED;
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    /** Called on the UI thread for a cancelled task; no task of this app is cancelled yet. */
    protected void onCancelled() {
    }
}
