// Stand-in for Huawei's SDK, which no registry serves: a plain sign-in service. The device's signed-in
// account is none until a run or test signs one in; a test may set the code of the next failure.
package com.huawei.hms.support.hwid;

import android.app.Activity;

import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;

public class HuaweiIdAuthManager {
  public static final int NOT_SIGNED_IN = 1;
  public static Player account;
  public static int nextFailure;

  public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams params) {
    return new HuaweiIdAuthService();
  }
}
