// Stand-in for Huawei's SDK, which no registry serves: the sign-in screen's result, as JSON
// {"statusCode":N} under the extra HUAWEIID_SIGNIN_RESULT.
package com.huawei.hms.support.hwid.result;

import com.huawei.hms.support.api.client.Status;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiIdAuthResult {
  private Status status;

  public HuaweiIdAuthResult fromJson(String json) throws JSONException {
    status = new Status(new JSONObject(json).getInt("statusCode"));
    return this;
  }

  public Status getStatus() {
    return status;
  }

  public String toJson() {
    return "{\"statusCode\":" + status.getStatusCode() + "}";
  }
}
