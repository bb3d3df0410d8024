// Stand-in for Huawei's SDK, which no registry serves: a task completes once, later, on the main
// thread, and calls the listeners added for its outcome.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
  private final List<OnSuccessListener<T>> successListeners = new ArrayList<>();
  private final List<OnFailureListener> failureListeners = new ArrayList<>();
  private final T result;
  private final Exception exception;
  private boolean complete;

  private Task(T result, Exception exception) {
    this.result = result;
    this.exception = exception;
    // The outcome is fixed when the task is made and delivered on the main looper's next turn,
    // while Huawei's SDK completes a task when the service's call ends.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      public void run() {
        complete = true;
        if (exception == null) {
          for (OnSuccessListener<T> listener : successListeners) listener.onSuccess(result);
        } else {
          for (OnFailureListener listener : failureListeners) listener.onFailure(exception);
        }
      }
    });
  }

  public static <T> Task<T> succeeded(T result) {
    return new Task<T>(result, null);
  }

  public static <T> Task<T> failed(Exception exception) {
    return new Task<T>(null, exception);
  }

  public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
    if (!complete) successListeners.add(listener);
    else if (exception == null) listener.onSuccess(result);
    return this;
  }

  public Task<T> addOnFailureListener(OnFailureListener listener) {
    if (!complete) failureListeners.add(listener);
    else if (exception != null) listener.onFailure(exception);
    return this;
  }
}
