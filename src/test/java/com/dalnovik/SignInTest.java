/*
 * Robolectric tests of Utils.thirdLogin, steered by HuaweiIdAuthManager.account and nextFailure. A
 * successful sign-in reaches the game as a UIHall.ThirdLoginCallback message. Its encoded JSON
 * holds a "custom" object with the player's fields. A failed sign-in shows the "登录失败" toast
 * instead and tells the game nothing.
 */
package com.dalnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalnovik.utils.Utils;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.HuaweiIdAuthService;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 5: sign-in, as the game asks for it through Utils.thirdLogin. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
  /**
   * The constructor's arguments come back in the callback as nick, id, lv, ts and sig, in that
   * order.
   */
  private static final Player ANN = new Player("Ann", "p1", 3, "1700000000", "sig1");
  private static final String CALLBACK = "UIHall.ThirdLoginCallback(";

  @Test
  public void signedInAccountReachesTheGame() throws Exception {
    HuaweiIdAuthManager.account = ANN;
    startGame();
    fromGame(() -> Utils.thirdLogin(false));
    assertEquals(1, unity().size());
    // With an account present, the game gets exactly one callback.
    JSONObject custom = decode(unity().get(0)).getJSONObject("custom");
    assertEquals("Ann", custom.getString("nick"));
    assertEquals("1700000000", custom.getString("ts"));
    assertEquals("p1", custom.getString("id"));
    assertEquals(3, custom.getInt("lv"));
    assertEquals("sig1", custom.getString("sig"));
  }

  @Test
  public void autoLoginKeepsTheCodeAndOverlapsAreRefused() throws Exception {
    HuaweiIdAuthManager.account = ANN;
    startGame();
    // Auto login tells the game nothing but keeps the result. A later manual login still delivers
    // Ann after the account is cleared.
    fromGame(() -> Utils.thirdLogin(true));
    assertTrue(unity().isEmpty());
    HuaweiIdAuthManager.account = null;
    fromGame(() -> Utils.thirdLogin(false));
    assertEquals("Ann", decode(unity().get(0)).getJSONObject("custom").getString("nick"));

    HuaweiIdAuthManager.account = ANN;
    // Two calls in one go from the game's thread, before the main thread runs, add only one
    // message: the second call is refused while the first is pending.
    fromGame(() -> {
      Utils.thirdLogin(false);
      Utils.thirdLogin(false);
    });
    assertEquals(2, unity().size());
  }

  @Test
  public void noAccountGoesThroughTheSignInScreen() throws Exception {
    Activity activity = startGame().get();
    // With no account, the sign-in screen starts with request code 3000. Once it returns
    // statusCode 0 and an account exists, the callback reaches the game.
    fromGame(() -> Utils.thirdLogin(false));
    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(HuaweiIdAuthService.ACTION_SIGN_IN, screen.intent.getAction());
    assertEquals(3000, screen.requestCode);

    HuaweiIdAuthManager.account = ANN;
    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, result("{\"statusCode\":0}"));
    idle();
    assertTrue(unity().get(0).startsWith(CALLBACK));
  }

  @Test
  public void failedSignInScreenToastsLoginFailure() throws Exception {
    Activity activity = startGame().get();
    // Each case ends in the failure toast: a cancelled screen with no data, with an empty intent,
    // or with a non-zero statusCode. ShadowToast.reset clears the previous toast, so each case is
    // checked on its own.
    for (Intent data : new Intent[] {null, new Intent(), result("{\"statusCode\":1}")}) {
      ShadowToast.reset();
      fromGame(() -> Utils.thirdLogin(false));
      ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
      shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, data);
      idle();
      assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
    assertEquals(Collections.emptyList(), unity());
  }

  @Test
  public void code7400FailsThisTryThenSignsInAfterReinit() throws Exception {
    HuaweiIdAuthManager.account = ANN;
    Activity activity = startGame().get();
    // Failure 7400 fails this try with a toast and runs init again, giving two "init success"
    // lines. The sign-in then goes through with no screen and gives one callback.
    HuaweiIdAuthManager.nextFailure = 7400;
    fromGame(() -> Utils.thirdLogin(false));
    assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    assertEquals(2, logged("Huawei", "init success"));
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
    assertEquals(1, unity().size());
    assertTrue(unity().get(0).startsWith(CALLBACK));
  }

  private static Intent result(String json) {
    return new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", json);
  }

  private static JSONObject decode(String message) {
    // Strips the callback prefix and the closing ')' and decodes the argument; paramDecode gives
    // null for text it can't decode.
    assertTrue(message.startsWith(CALLBACK));
    return Utils.paramDecode(message.substring(CALLBACK.length(), message.length() - 1));
  }
}
