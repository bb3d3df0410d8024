// Stand-in for Huawei's SDK, which no registry serves: silent sign-in with the device's account, and
// the sign-in screen.
package com.huawei.hms.support.hwid;

import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;

public class HuaweiIdAuthService {
  public static final String ACTION_SIGN_IN = "com.huawei.hms.hwid.SIGN_IN";

  public Task<AuthHuaweiId> silentSignIn() {
    int failure = HuaweiIdAuthManager.nextFailure;
    HuaweiIdAuthManager.nextFailure = 0;
    if (failure == 0 && HuaweiIdAuthManager.account != null) {
      return Task.succeeded(new AuthHuaweiId(HuaweiIdAuthManager.account.getDisplayName()));
    }
    return Task.failed(new ApiException(
        new Status(failure != 0 ? failure : HuaweiIdAuthManager.NOT_SIGNED_IN)));
  }

  public Intent getSignInIntent() {
    return new Intent(ACTION_SIGN_IN);
  }
}
