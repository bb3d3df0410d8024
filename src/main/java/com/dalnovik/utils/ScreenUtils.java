package com.dalnovik.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

public class ScreenUtils {

  /**
   * Lets the window use the whole screen, the notch area included. The window exists from the
   * activity's attach, so this may run before or after super.onCreate.
   */
  public static void fitDisplay(Activity activity) {
    Window window = activity.getWindow();
    // The status bar is hidden at window level on every API level.
    window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // layoutInDisplayCutoutMode exists only from API 28, so older devices get just the fullscreen
    // flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams params = window.getAttributes();
      params.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      // The params must be set back; changing the object alone doesn't reach the window.
      window.setAttributes(params);
    }
  }

  /**
   * Hides the status and navigation bars; they come back only for a swipe (immersive).
   */
  public static void fitUi(Activity activity) {
    // The LAYOUT_ flags lay the content out as if the bars were gone, so it doesn't jump when a
    // swipe shows them.
    activity.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
  }

  /**
   * Sets the splash layout as the content, its image filling the screen.
   */
  public static void setSplashView(Activity activity, int layoutId, int imageViewId) {
    activity.setContentView(layoutId);
    // imageViewId must be in layoutId's layout. Otherwise this is null and the next line throws.
    ImageView imageView = activity.findViewById(imageViewId);
    ViewGroup.LayoutParams params = imageView.getLayoutParams();
    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
    imageView.setLayoutParams(params);
    // FIT_XY stretches the image to the screen, ignoring its aspect ratio.
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
  }

  /**
   * After the given seconds, on the main thread, starts next and finishes the current activity.
   */
  public static void toNextActivity(final Activity activity, final Class<?> next, int seconds) {
    // The main looper is used, so callers may be on any thread.
    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
      public void run() {
        activity.startActivity(new Intent(activity, next));
        activity.finish();
      }
    }, seconds * 1000L);
  }
}
