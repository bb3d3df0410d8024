// Stand-in for Huawei's SDK, which no registry serves: called with a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
  void onSuccess(T result);
}
