// Stand-in for Huawei's SDK, which no registry serves: the anti-addiction service's call to end play.
package com.huawei.hms.jos;

public interface AntiAddictionCallback {
  void onExit();
}
