// Stand-in for Huawei's SDK, which no registry serves: init succeeds and keeps the anti-addiction
// callback, so that a run can call its onExit as the service would.
package com.huawei.hms.jos;

import com.huawei.hmf.tasks.Task;

public class JosAppsClient {
  public static AntiAddictionCallback antiAddictionCallback;

  public Task<Void> init(AppParams params) {
    antiAddictionCallback = params.getAntiAddictionCallback();
    return Task.succeeded(null);
  }
}
