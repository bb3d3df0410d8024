// Stand-in for Huawei's SDK, which no registry serves: the current player is the device's signed-in
// account; saved player info is kept.
package com.huawei.hms.jos.games;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;

public class PlayersClient {
  public static AppPlayerInfo saved;

  public Task<Void> savePlayerInfo(AppPlayerInfo info) {
    saved = info;
    return Task.succeeded(null);
  }

  public Task<Player> getCurrentPlayer() {
    if (HuaweiIdAuthManager.account == null) {
      return Task.failed(new ApiException(new Status(HuaweiIdAuthManager.NOT_SIGNED_IN)));
    }
    return Task.succeeded(HuaweiIdAuthManager.account);
  }
}
