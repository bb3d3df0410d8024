/*
 * Robolectric tests of the first launch. The launcher opens the privacy activity. Its two confirm
 * steps store consent in shared preferences and start SplashAdActivity, and each splash then hands
 * on after a delay until UnityPlayerActivity. idleFor splits each delay into a step just short of
 * its end and a final 100 ms step, which pins its length.
 */
package com.dalnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalnovik.huawei.SplashAdActivity;
import com.dalnovik.kwxmj.UnityPlayerActivity;
import com.dalnovik.kwxmj.huawei.R;
import com.dalnovik.policy.MSDKPolicyActivity;
import com.dalnovik.splash.SplashActivity;
import com.dalnovik.splash.SplashAntiAddictionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 and 2: the privacy consent, then the splash chain up to the game. */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest extends AppTest {

  @Test
  public void consentThenSplashChainReachesTheGame() throws Exception {
    // The "from" extra given to the launcher must survive into the intent that starts
    // SplashAdActivity.
    Activity policy = start(launchIntent().putExtra("from", "push"));
    assertTrue(policy instanceof MSDKPolicyActivity);
    assertTrue(text(policy, R.id.msdk_policy_content_tv).contains("隐私政策"));
    assertFalse(policy.findViewById(R.id.msdk_perimission_layout).isShown());

    // Confirming the policy stores MSDK_POLICY_ALLOWED as true at once and swaps the policy layout
    // for the permission one. Nothing starts until the permission step is confirmed too.
    policy.findViewById(R.id.msdk_policy_confirm_btn).performClick();
    assertTrue(RuntimeEnvironment.getApplication()
        .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
        .getBoolean("MSDK_POLICY_ALLOWED", false));
    assertFalse(policy.findViewById(R.id.msdk_policy_layout).isShown());
    assertTrue(policy.findViewById(R.id.msdk_perimission_layout).isShown());
    assertTrue(text(policy, R.id.msdk_permission_content_tv).contains("网络"));
    assertNull(shadowOf(policy).peekNextStartedActivity());

    policy.findViewById(R.id.msdk_permission_confirm_btn).performClick();
    assertTrue(policy.isFinishing());
    Intent ad = shadowOf(policy).peekNextStartedActivity();
    assertEquals(SplashAdActivity.class.getName(), ad.getComponent().getClassName());
    assertEquals("push", ad.getStringExtra("from"));

    Activity adSplash = next(policy);
    // SplashAdActivity posts its hand-off through a Handler even with zero seconds, so the looper
    // must idle before the activity finishes.
    idle();
    assertTrue(adSplash.isFinishing());
    Activity splash = next(adSplash);
    assertTrue(splash instanceof SplashActivity);
    // Back is consumed (dispatchKeyEvent returns true) and doesn't end the splash.
    assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(splash.isFinishing());
    // 3900 ms start nothing and 100 ms more finish the splash, so it lasts 4 seconds; the same
    // split below gives the anti-addiction splash 3 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
    assertNull(shadowOf(splash).peekNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertTrue(splash.isFinishing());

    Activity antiAddiction = next(splash);
    assertTrue(antiAddiction instanceof SplashAntiAddictionActivity);
    assertEquals(View.VISIBLE,
        antiAddiction.findViewById(R.id.activity_splash_image_view).getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
    assertNull(shadowOf(antiAddiction).peekNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    assertEquals(UnityPlayerActivity.class.getName(),
        shadowOf(antiAddiction).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void rejectClosesTheApp() throws Exception {
    // Rejecting finishes the policy activity, starts nothing and leaves the consent flag unset.
    Activity policy = start(launchIntent());
    policy.findViewById(R.id.msdk_policy_reject_btn).performClick();
    assertTrue(policy.isFinishing());
    assertNull(shadowOf(policy).peekNextStartedActivity());
    assertFalse(RuntimeEnvironment.getApplication()
        .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
        .getBoolean("MSDK_POLICY_ALLOWED", false));
  }

  @Test
  public void laterLaunchAfterAcceptanceGoesStraightOn() throws Exception {
    // With consent already stored, the policy activity finishes during its own start and goes
    // straight to SplashAdActivity.
    RuntimeEnvironment.getApplication()
        .getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE)
        .edit().putBoolean("MSDK_POLICY_ALLOWED", true).commit();
    Activity policy = start(launchIntent());
    assertTrue(policy.isFinishing());
    assertEquals(SplashAdActivity.class.getName(),
        shadowOf(policy).getNextStartedActivity().getComponent().getClassName());
  }

  /**
   * Reads a TextView's text by id; the cast throws if the view is some other kind.
   */
  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
