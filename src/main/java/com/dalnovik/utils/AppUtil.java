package com.dalnovik.utils;

import android.app.Activity;
import android.os.Process;

public class AppUtil {

  /**
   * Ends the game: finishes the activity, then kills the app's own process.
   */
  public static void exitGameProcess(Activity activity) {
    activity.finish();
    // The kill follows finish at once, so later lifecycle callbacks may never run.
    Process.killProcess(Process.myPid());
  }
}
