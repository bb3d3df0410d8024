/*
 * Shows a policy-consent screen before moving on to SplashAdActivity, remembering consent in
 * private shared preferences. onCreate sets up the policy layout and then reads the stored
 * MSDK_POLICY_ALLOWED flag; when it is already true the activity forwards at once. Confirming the
 * policy writes the flag, hides the policy view and shows the permission view, whose confirm
 * button then forwards; rejecting clears the policy layout and finishes. Both layouts load their
 * text from HTML files in assets, and onDestroy releases the references of whichever layouts
 * exist.
 */
package com.dalnovik.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.dalnovik.huawei.SplashAdActivity;
import com.dalnovik.kwxmj.huawei.R;
import com.dalnovik.utils.ScreenUtils;

public class MSDKPolicyActivity extends Activity {
    /**
     * Stays null until initPermissionLayout runs, which happens only after the policy is
     * confirmed.
     */
    MSDKPermissionLayout mPermissionlayout;
    MSDKPolicyLayout mPolicyLayout;

    /**
     * 初始化权限布局
     */
    private void initPermissionLayout() {
        MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPermissionLayout");
        if (mPolicyLayout != null) {
            // Hides the policy view when this is reached from the policy confirm handler.
            mPolicyLayout.setVisibility(View.INVISIBLE);
        }
        mPermissionlayout = findViewById(R.id.msdk_perimission_layout);
        mPermissionlayout.setVisibility(View.VISIBLE);
        mPermissionlayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPermissionLayout - user click confirm button");
                // requestPermissions ignores its argument and forwards to the target activity, so
                // the empty array requests nothing.
                String[] permissions = {};
                requestPermissions(permissions);
            }

        });

        String content = readFromHtml(this, "msdk_permission_content.html"); // 读取内容
        mPermissionlayout.setPermissionContentWithHtml(content);
    }

    /**
     * 初始化隐私政策声明布局
     */
    private void initPolicyLayout() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "initPolicyLayout");

        mPolicyLayout = findViewById(R.id.msdk_policy_layout);
        mPolicyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {
            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPolicyLayout - user click confirm button");
                // shouldShowPolicyLayout reads the same file and key, so once this is true later
                // launches go straight to the target; apply() writes in the background.
                SharedPreferences mSharePreference = getApplicationContext().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mSharePreference.edit();
                editor.putBoolean("MSDK_POLICY_ALLOWED", true);
                editor.apply();

                if (mPolicyLayout != null) {
                    mPolicyLayout.setLayoutVisibility(View.INVISIBLE);
                }
                // On the first confirmation the permission layout is still null, so
                // initPermissionLayout looks it up and fills its content before it is shown.
                if (mPermissionlayout != null) {
                    mPermissionlayout.setLayoutVisibility(View.VISIBLE);
                } else {
                    initPermissionLayout();
                    mPermissionlayout.setLayoutVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onRejectBtnClick() {
                MSDKPolicyLog.i(MSDKPolicyActivity.this, "MSDKPolicyActivity", "initPolicyLayout - user click reject button");
                // Clears the layout's references before finishing; onDestroy below calls it again,
                // which only sets the same fields to null once more.
                mPolicyLayout.onDestroy();
                finish();
            }
        });
        String content = readFromHtml(this, "msdk_policy_content.html");
        mPolicyLayout.setPolicyContentWithHtml(content);
    }

    private void navigateTargetActivity() {
        // Copies every extra of the launching intent so data given to this screen reaches
        // SplashAdActivity, then finishes so Back does not return here.
        Intent intent = new Intent(this, SplashAdActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
    }

    /**
     * 从assets目录下读取文件内容
     *
     * @param context  context
     * @param filename 文件名
     * @return 文件内容
     */
    private String readFromHtml(Context context, String filename) {
        MSDKPolicyLog.d(context, "MSDKPolicyActivity", "readFromHtml with filename: " + filename);
        return MSDKPolicyHelper.readFileFromAssets(context, filename);
    }

    private void requestPermissions(String[] permissions) {

        navigateTargetActivity();
    }

    /**
     * 判断是否需要展示隐私政策声明布局
     */
    private void shouldShowPolicyLayout() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "shouldShowPolicyLayout");
        SharedPreferences mSharePreference = getApplicationContext().getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
        boolean policyAllowed = mSharePreference.getBoolean("MSDK_POLICY_ALLOWED", false);

        MSDKPolicyLog.d(this, "MSDKPolicyActivity", "policy allowed: " + policyAllowed);
        // With no stored flag getBoolean returns false, and the policy layout prepared in onCreate
        // stays on screen.
        if (policyAllowed) {
            MSDKPolicyLog.d(this, "MSDKPolicyActivity", "shouldShowPolicyLayout - all permission already granted");
            navigateTargetActivity();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScreenUtils.fitDisplay(this);

        setContentView(R.layout.activity_msdk_policy);
        // The policy layout is prepared before the check, so it exists even when the check
        // forwards immediately.
        initPolicyLayout();
        shouldShowPolicyLayout();

        ScreenUtils.fitUi(this);
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i(this, "MSDKPolicyActivity", "onDestroy");
        super.onDestroy();
        if (mPolicyLayout != null) {
            mPolicyLayout.onDestroy();
        }
        // The permission layout is only non-null if the user confirmed the policy during this
        // activity's life.
        if (mPermissionlayout != null) {
            mPermissionlayout.onDestroy();
        }
        mPolicyLayout = null;
        mPermissionlayout = null;
    }
}
