// Stand-in for Huawei's SDK, which no registry serves: reads the code that the store's sign-in screen
// returns (extra "returnCode"; 1, a failure, when there is none).
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
  public static int parseRespCodeFromIntent(Intent data) {
    return data == null ? 1 : data.getIntExtra("returnCode", 1);
  }
}
