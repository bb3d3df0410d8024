package com.dalnovik;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as on a fresh install: launches the manifest's launcher activity and prints
 * which activity shows and the texts on its screen. The README's start command runs it; `mvn test`
 * doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTest {

  @Test
  public void start() throws Exception {
    // On a fresh install the launcher is the privacy screen, as PolicyTest shows.
    Activity activity = start(launchIntent());
    System.out.println("Showing: " + activity.getClass().getName());
    print(activity.getWindow().getDecorView());
  }

  private static void print(View view) {
    // A view that isn't VISIBLE hides its whole subtree, since the recursion stops here.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) System.out.println(((TextView) view).getText());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        print(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
