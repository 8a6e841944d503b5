/*
 * A RelativeLayout whose measured size is derived from one axis. The reference axis, horizontal or
 * vertical, is measured first and scaled by its own ratio. The other axis is then set by
 * multiplying that result by its ratio. The reference and ratios come from XML attributes or from
 * setRatio.
 */
package com.solrovel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrovel.R;

public class RatioLayout extends RelativeLayout {

	/**
	 * 按横向尺寸作为参考
	 */
	public static final int PROPERTION_REFERENCE_HORIZONTAL = 0;

	/**
	 * 按纵向尺寸作为参考
	 */
	public static final int PROPERTION_REFERENCE_VERTICAL = 1;

	/**
	 * 按照横纵什么作为尺寸参考
	 */
	private int mRatioReference = PROPERTION_REFERENCE_HORIZONTAL;

	/**
	 * 宽度比例
	 */
	private float mWidthRatio = 1;

	/**
	 * 高度比例
	 */
	private float mHeightRatio = 1;

	/**
	 * Defaults are the horizontal reference and both ratios 1, which gives a square of the
	 * available width.
	 */
	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(attrs!=null){
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatioLayout);
			mRatioReference = a.getInt(R.styleable.RatioLayout_ratioReference,PROPERTION_REFERENCE_HORIZONTAL);
			mWidthRatio = a.getFloat(R.styleable.RatioLayout_widthRatio, 1);
			mHeightRatio = a.getFloat(R.styleable.RatioLayout_heightRatio, 1);
			a.recycle();
		}
		
	}

	public RatioLayout(Context context) {
		this(context, null);
	}

	/**
	 * 设置比例
	 */
	public void setRatio(int reference, float widthRatio, float heightRatio) {
		// Changes take effect at the next measure pass; this method does not request one itself.
		mRatioReference = reference;
		mWidthRatio = widthRatio;
		mHeightRatio = heightRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 先测量自身
		super.setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				getDefaultSize(0, heightMeasureSpec));
		// getDefaultSize(0, spec) above yields the spec's size for EXACTLY or AT_MOST and 0 for
		// UNSPECIFIED, so an unconstrained reference axis gives 0.
		int width, height;
		// 判断参考尺寸
		if (mRatioReference == PROPERTION_REFERENCE_VERTICAL) {
			// 以纵向为参考尺寸
			height = (int) (getMeasuredHeight() * mHeightRatio);
			// Vertical: a measured height of 600 with heightRatio 1 and widthRatio 1.5 gives a
			// height of 600 and a width of 900.
			width = (int) (height * mWidthRatio);
		} else {
			// 以横向为参考尺寸
			width = (int) (getMeasuredWidth() * mWidthRatio);
			// Horizontal: a width of 1080 with widthRatio 1 and heightRatio 0.5 gives a height of
			// 540. heightRatio multiplies the width, not a width-to-height pair.
			height = (int) (width * mHeightRatio);
		}
		// 计算完成之后重新让子控件进行测量
		super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
