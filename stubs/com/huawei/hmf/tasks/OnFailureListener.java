// Stand-in for Huawei's SDK, which no registry serves: called with a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
  void onFailure(Exception e);
}
