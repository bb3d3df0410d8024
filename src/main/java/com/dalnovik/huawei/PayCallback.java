/*
 * Reports a payment's outcome: onSuccess with nothing, or onFail with the exception.
 */
package com.dalnovik.huawei;

public interface PayCallback {

    void onSuccess();

    void onFail(Exception e);
}
