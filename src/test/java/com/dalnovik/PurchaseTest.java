/*
 * Robolectric tests of Utils.pay. Before each pay call the tests set Iap.paid and Iap.nextFailure
 * to steer the store's answers. Afterwards they read IapClient.owned, the screens started for a
 * result, toasts and the lines logged under "Huawei".
 */
package com.dalnovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalnovik.utils.Utils;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 6: a purchase, as the game asks for it through Utils.pay. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {
  /**
   * The order is fields joined by "|||"; the test expects only the first, "order1", to reach the
   * store as developer payload.
   */
  private static final String ORDER = "order1|||60 coins|||desc|||{\"sign\":\"s\"}";

  @Test
  public void unpaidPurchaseIsCancelled() throws Exception {
    Activity activity = startGame().get();
    fromGame(() -> Utils.pay(100, 1, 1, ORDER));
    ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
    // Amount 100 becomes product id "100", and the purchase screen is started with request code
    // 4002.
    assertEquals(4002, screen.requestCode);
    assertEquals("100", screen.intent.getStringExtra("productId"));
    assertEquals("order1", screen.intent.getStringExtra("developerPayload"));
    // Returned unpaid, the purchase ends with the "订单已取消" toast.
    returnFrom(activity, screen);
    assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void paidPurchaseIsNotDeliveredPastAFailedSignatureCheck() throws Exception {
    Activity activity = startGame().get();
    Iap.paid = true;
    // This order has only three fields. When paid it is toasted as submitted, but delivery logs a
    // failed signature check and one purchase stays in IapClient.owned.
    fromGame(() -> Utils.pay(100, 1, 1, "order2|||60 coins|||desc"));
    returnFrom(activity, shadowOf(activity).getNextStartedActivityForResult());
    assertEquals("支付订单提交成功", ShadowToast.getTextOfLatestToast());
    assertEquals(1, logged("Huawei", "delivery: verify_signature_fail"));
    assertEquals(1, IapClient.owned.size());
  }

  @Test
  public void storeSignInThenBuysAgainOrFails() throws Exception {
    Activity activity = startGame().get();
    // For both codes the failed purchase starts the store's sign-in screen with request code 2001.
    // A returnCode of 0 from that screen starts the purchase screen again.
    for (int code : new int[] {60055, 60050}) {
      Iap.nextFailure = code;
      fromGame(() -> Utils.pay(100, 1, 1, ORDER));
      ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(2001, signIn.requestCode);
      assertEquals(IapClient.ACTION_SIGN_IN, signIn.intent.getAction());
      shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
          new Intent().putExtra("returnCode", 0));
      idle();
      assertEquals(4002, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    // A non-zero returnCode from the sign-in screen ends with the "支付失败" toast and no further
    // screen.
    Iap.nextFailure = 60050;
    fromGame(() -> Utils.pay(100, 1, 1, ORDER));
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
        Activity.RESULT_OK, new Intent().putExtra("returnCode", 60054));
    idle();
    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void otherStoreFailures() throws Exception {
    Activity activity = startGame().get();
    Iap.nextFailure = 60051;
    fromGame(() -> Utils.pay(100, 1, 1, ORDER));
    // Code 60051 runs a second owned-purchases query (the first ran at start) and shows no toast.
    assertEquals(2, logged("Huawei", "obtainOwnedPurchases, success"));
    assertNull(ShadowToast.getTextOfLatestToast());

    // Code 60054 toasts "支付失败" at once, without any screen.
    Iap.nextFailure = 60054;
    fromGame(() -> Utils.pay(100, 1, 1, ORDER));
    assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  /** Comes back from the store's purchase screen with what it was started with. */
  private static void returnFrom(Activity activity, ShadowActivity.IntentForResult screen) {
    // The started intent is handed back as the result data, so the result carries the same extras
    // the screen was launched with.
    shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, screen.intent);
    idle();
  }
}
