/*
 * Custom RelativeLayout that inflates the permission-notice view into itself, shows text with
 * followable links, and reports clicks on its confirm button to a single listener. The owning
 * screen sets the listener, content and visibility through the setters; each setter checks its
 * view field for null, so calls after onDestroy are ignored. onDestroy clears every reference the
 * layout holds, after which a confirm click is only logged.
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

public class MSDKPermissionLayout extends RelativeLayout {
    private TextView mPermissionContentTV;
    private Button mPermissionConfirmBtn;
    private RelativeLayout mPermissionLayout;
    /**
     * Set by casting the constructor's context, so this view must be created with an Activity
     * context or construction throws ClassCastException.
     */
    private Activity mContext;

    public interface OnClickListener {
        /**
         * 按钮点击事件回调
         */
        void onConfirmBtnClick();
    }

    private OnClickListener mListener;

    public MSDKPermissionLayout(Context context) {
        super(context);
        initPermissionLayout(context);
    }

    public MSDKPermissionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPermissionLayout(context);
    }

    private void initPermissionLayout(Context context) {
        mContext = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout file to this view and returns this same
        // view, so mPermissionLayout refers to the component itself.
        mPermissionLayout = (RelativeLayout) inflater.inflate(R.layout.msdk_permission_layout, this);
        mPermissionContentTV = findViewById(R.id.msdk_permission_content_tv);
        // setMovementMethod makes the text view clickable, so clickable is reset to false
        // afterwards while links stay active.
        mPermissionContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPermissionContentTV.setClickable(false);

        mPermissionConfirmBtn = mPermissionLayout.findViewById(R.id.msdk_permission_confirm_btn);
        mPermissionConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MSDKPolicyLog.d(context, "MSDKPolicyActivity", "PermissionLayout - Confirm Button Click");
                // A click before setOnClickListener or after onDestroy is logged but goes nowhere.
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPermissionLayout = null;
        mPermissionContentTV = null;
        mPermissionConfirmBtn = null;
    }

    public void setConfirmBtnVisible(int visible) {
        if (mPermissionConfirmBtn != null) {
            mPermissionConfirmBtn.setVisibility(visible);
        }
    }

    public void setLayoutVisibility(int visible) {
        if (mPermissionLayout != null) {
            mPermissionLayout.setVisibility(visible);
        }
    }

    /**
     * Package-private, so only classes in this package can attach it; a later call replaces the
     * earlier listener.
     */
    void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPermissionContent(CharSequence content) {
        if (mPermissionContentTV != null) {
            mPermissionContentTV.setText(content);
        }
    }

    public void setPermissionContentWithHtml(String content) {
        setPermissionContent(Html.fromHtml(content));
    }
}
