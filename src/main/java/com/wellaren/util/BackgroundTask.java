/*
 * Runs a task's work on a new thread and hands the outcome back to the main looper. execute calls
 * onPreExecute on the calling thread before the worker starts. The worker's result, or a
 * RuntimeException it throws, is posted to the main thread, which runs the matching callback and
 * only then sets status to FINISHED.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import com.wellaren.helper.ErrorLogger;

/**
 * Runs doInBackground on a thread of its own, with onPreExecute before it and onPostExecute after
 * it on the main thread; onCancelled instead when doInBackground throws.
 */
public abstract class BackgroundTask {
  public enum Status {
    PENDING, RUNNING, FINISHED
  }

  public volatile Status status = Status.PENDING;

  public final void execute() {
    status = Status.RUNNING;
    onPreExecute();
    // Posting to the main looper lets the callbacks touch views, whatever thread called execute.
    final Handler mainThread = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          final Object result = doInBackground();
          mainThread.post(new Runnable() {
            @Override
            public void run() {
              onPostExecute(result);
              status = Status.FINISHED;
            }
          });
        } catch (RuntimeException ex) {
          ErrorLogger.log(ex);
          mainThread.post(new Runnable() {
            @Override
            public void run() {
              onCancelled();
              status = Status.FINISHED;
            }
          });
        }
      }
    }).start();
  }

  protected void onPreExecute() {
  }

  protected abstract Object doInBackground();

  protected void onPostExecute(Object result) {
  }

  protected void onCancelled() {
  }
}
