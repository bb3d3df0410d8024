// Stand-in for Huawei's SDK, which no registry serves: the store's update check answers with the
// update it offers (none unless a run or test sets one) and shows a plain update dialog.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
  public static ApkUpgradeInfo offered;

  public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
    Intent info = new Intent();
    if (offered != null) info.putExtra("updatesdk_update_info", offered);
    callback.onUpdateInfo(info);
  }

  public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
    new AlertDialog.Builder(context)
        .setMessage("发现新版本")
        .setPositiveButton("更新", null)
        .setCancelable(!forceUpdate)
        .show();
  }
}
