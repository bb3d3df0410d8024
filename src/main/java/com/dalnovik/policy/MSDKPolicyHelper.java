/*
 * Reads an asset file whole into a String, copying it through a 4096-byte buffer and decoding it
 * as UTF-8.
 */
package com.dalnovik.policy;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MSDKPolicyHelper {

    /**
     * 从assets目录下读取文件内容
     *
     * @return 文件内容 (UTF-8)，读取失败时返回空字符串
     */
    public static String readFileFromAssets(Context context, String filename) {
        try {
            InputStream in = context.getAssets().open(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            MSDKPolicyLog.d(context, "MSDKPolicyActivity", "readFileFromAssets failed: " + e.getMessage());
            // Failure returns "" rather than null, so a caller cannot tell a missing or unreadable
            // file from an empty one.
            return "";
        }
    }
}
