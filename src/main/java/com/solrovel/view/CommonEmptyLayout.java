/*
 * Empty-state panel that shows an icon, a tip text and an optional button, filled in after the XML
 * children are inflated. Callers set content with one of the bind overloads and attach click
 * handlers to the button or the tip text.
 */
package com.solrovel.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;

/**
 * 通用空布局【带有一个按钮】
 */
public class CommonEmptyLayout extends LinearLayout {

    /**
     * These stay null until onFinishInflate runs, so bind and the listener setters only work on an
     * instance inflated from a layout that holds these three ids.
     */
    private ImageView mIconView = null;
    private TextView mEmptyTipView = null;
    private Button mButton = null;

    public CommonEmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonEmptyLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        mIconView = (ImageView) findViewById(R.id.iv_common_empty_icon);
        mEmptyTipView = (TextView) findViewById(R.id.tv_common_empty_tip);
        mButton = (Button) findViewById(R.id.btn_common_empty);
    }

    /**
     * 设置图标 + 提示文本 + 按钮文本
     * @param iconId
     * @param emptyStr
     * @param btnStr
     */
    public void bind(int iconId, String emptyStr, String btnStr)  {
        mIconView.setImageResource(iconId);
        mEmptyTipView.setText(emptyStr);
        // A null or empty button label hides the button entirely, so one call both fills and
        // shows, or hides, it.
        if (TextUtils.isEmpty(btnStr))  {
            mButton.setVisibility(View.GONE);
        }  else  {
            mButton.setText(btnStr);
            mButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置图标 + 提示文本，隐藏按钮
     * @param iconId
     * @param emptyStr
     */
    public void bind(int iconId, String emptyStr)  {
        mIconView.setImageResource(iconId);
        mEmptyTipView.setText(emptyStr);
        // Always hides the button, even if an earlier three-argument bind showed it.
        mButton.setVisibility(View.GONE);
    }

    /**
     * 设置下面按钮的监听
     * @param l
     */
    public void setBtnListener(OnClickListener l)  {
        mButton.setOnClickListener(l);
    }

    /**
     * 设置提示文本的点击事件
     * @param l
     */
    public void setTextListener(OnClickListener l)  {
        // Lets the tip text itself act as a tap target, such as a retry action, separate from the
        // button.
        mEmptyTipView.setOnClickListener(l);;
    }
}
