/*
 * Forwards debug and info messages to android.util.Log under the caller's tag.
 */
package com.dalnovik.policy;

import android.content.Context;
import android.util.Log;

/**
 * Logging for the policy screens.
 */
public class MSDKPolicyLog {

    public static void d(Context context, String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(Context context, String tag, String msg) {
        Log.i(tag, msg);
    }
}
