// Stand-in for Huawei's SDK, which no registry serves: what the game service's init is given.
package com.huawei.hms.jos;

import com.huawei.hms.support.account.request.AccountAuthParams;

public class AppParams {
  private final AntiAddictionCallback antiAddictionCallback;

  public AppParams(AccountAuthParams params, AntiAddictionCallback antiAddictionCallback) {
    this.antiAddictionCallback = antiAddictionCallback;
  }

  public AntiAddictionCallback getAntiAddictionCallback() {
    return antiAddictionCallback;
  }
}
