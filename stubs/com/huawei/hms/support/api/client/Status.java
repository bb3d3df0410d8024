// Stand-in for Huawei's SDK, which no registry serves: a result code, and the screen that resolves it
// when there is one.
package com.huawei.hms.support.api.client;

import android.app.Activity;
import android.content.Intent;

public class Status {
  private final int statusCode;
  private final Intent resolution;

  public Status(int statusCode) {
    this(statusCode, null);
  }

  public Status(int statusCode, Intent resolution) {
    this.statusCode = statusCode;
    this.resolution = resolution;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void startResolutionForResult(Activity activity, int requestCode) {
    activity.startActivityForResult(resolution, requestCode);
  }
}
