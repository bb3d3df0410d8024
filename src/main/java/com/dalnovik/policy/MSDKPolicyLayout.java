/*
 * Custom RelativeLayout that inflates the policy view into itself, shows the policy text with
 * followable links, and turns clicks on its reject and confirm buttons into calls on one listener.
 * The owner sets the listener, content and visibility, and each setter skips its work once
 * onDestroy has cleared the view references. Both button handlers log and call the listener only
 * when one is set, so clicks before setOnClickListener or after onDestroy do nothing.
 */
package com.dalnovik.policy;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnovik.kwxmj.huawei.R;

public class MSDKPolicyLayout extends RelativeLayout {
    /**
     * Set by casting the constructor's context, so this view must be created with an Activity
     * context or construction throws ClassCastException.
     */
    private Activity mContext;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;
    private RelativeLayout mPolicyLayout;

    public interface OnClickListener {
        /**
         * 拒绝点击事件回调
         */
        void onRejectBtnClick();

        /**
         * 同意点击事件回调
         */
        void onConfirmBtnClick();
    }

    private OnClickListener mListener;

    public MSDKPolicyLayout(Context context) {
        super(context);
        initPolicyLayout(context);
    }

    public MSDKPolicyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        mContext = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout file and returns this same view, so
        // setLayoutVisibility changes the visibility of the whole component.
        mPolicyLayout = (RelativeLayout) inflater.inflate(R.layout.msdk_policy_layout, this);

        mPolicyContentTV = mPolicyLayout.findViewById(R.id.msdk_policy_content_tv);
        // setMovementMethod makes the text view clickable, so clickable is reset to false
        // afterwards while links stay active.
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);

        mPolicyRejectBtn = mPolicyLayout.findViewById(R.id.msdk_policy_reject_btn);
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The log call sits inside the null check, so clicks without a listener leave no
                // log entry.
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Reject Button Click");
                    mListener.onRejectBtnClick();
                }
            }
        });

        mPolicyConfirmBtn = mPolicyLayout.findViewById(R.id.msdk_policy_confirm_btn);
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    MSDKPolicyLog.d(mContext, "MSDKPolicyActivity", "PolicyLayout - Confirm Button Click");
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    public void setLayoutVisibility(int visible) {
        if (mPolicyLayout != null) {
            mPolicyLayout.setVisibility(visible);
        }
    }

    /**
     * Package-private, so only classes in this package can attach it; a later call replaces the
     * earlier listener.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null) {
            mPolicyContentTV.setText(content);
        }
    }

    public void setPolicyContentWithHtml(String content) {
        // The string is parsed with the single-argument Html.fromHtml and then set through
        // setPolicyContent, which ignores it after onDestroy.
        setPolicyContent(Html.fromHtml(content));
    }
}
