/*
 * Loading panel whose progress image animates exactly while the panel is set visible, with a
 * replaceable tip text and progress drawable. The animation resource is loaded in the constructor,
 * the child views are found after inflation, and the setVisibility override starts or clears the
 * animation.
 */
package com.solrovel.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;

/**
 * 通用loading布局
 */
public class LoadingLayout extends LinearLayout {

    private ImageView mProgressView = null;
    private TextView mTipView = null;
    private Animation mAnim = null;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The animation is loaded once here and reused on every show, which is before the child
        // views exist.
        mAnim = AnimationUtils.loadAnimation(context, R.anim.custom_progress_anim);
    }

    public LoadingLayout(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        mProgressView = (ImageView) findViewById(R.id.iv_loading_progress);
        mTipView = (TextView) findViewById(R.id.tv_loading_tip);
    }

    /**
     * 修改提示文本
     * @param title
     */
    public void bindTip(String title)  {
        mTipView.setText(title);
    }

    /**
     * 修改进度图像
     * @param drawable
     */
    public void bindDrawable(Drawable drawable)  {
        // The drawable goes in as the background of the image view, and that view is what the
        // loaded animation runs on.
        mProgressView.setBackgroundDrawable(drawable);
    }

    /**
     * 修改文本 + 进度图像
     * @param title
     * @param drawable
     */
    public void bindView(String title, Drawable drawable)  {
        bindTip(title);
        bindDrawable(drawable);
    }

    /**
     * Ties the animation to visibility: VISIBLE restarts it from the start, while INVISIBLE and
     * GONE both stop it so nothing animates off screen.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE)  {
            mProgressView.startAnimation(mAnim);
        }  else  {
            mProgressView.clearAnimation();
        }
    }
}
