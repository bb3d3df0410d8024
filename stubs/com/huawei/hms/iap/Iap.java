// Stand-in for Huawei's SDK, which no registry serves: a plain billing store that answers unpaid.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
  /** Whether the store pays a purchase: false unless a test's own call sets it. */
  public static boolean paid;
  /** The code with which the next createPurchaseIntent fails, 0 for none: only a test sets it. */
  public static int nextFailure;

  public static IapClient getIapClient(Activity activity) {
    return new IapClient();
  }
}
