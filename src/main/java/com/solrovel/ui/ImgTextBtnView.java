/*
 * A compound button that inflates an image, a text label and a message-count badge into itself.
 * Its label and image come from XML attributes, and setCount shows or hides the badge.
 */
package com.solrovel.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovel.R;

public class ImgTextBtnView extends LinearLayout {

	private LinearLayout parentLy;
	private TextView tv;
	private ImageView img;
	Context context;
	private TextView tvMsgCount;

	public ImgTextBtnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated views directly under this LinearLayout.
		inflater.inflate(R.layout.layout_img_textbtn, this);

		parentLy = (LinearLayout) findViewById(R.id.parentLy);
		tv = (TextView) findViewById(R.id.text);
		img = (ImageView) findViewById(R.id.img);
		tvMsgCount = (TextView) findViewById(R.id.tv_msgcount);

		// Both attributes are looked up with a null namespace, so they must be written without a
		// prefix in the layout XML. A missing text gives a null label. A missing img falls back to
		// the launcher drawable. attrs is dereferenced here, so this constructor needs a non-null
		// AttributeSet.
		String text = attrs.getAttributeValue(null, "text");
		int imgid = attrs.getAttributeResourceValue(null, "img",
				R.drawable.ic_launcher);
		tv.setText(text);
		img.setImageResource(imgid);
	}

	/**
	 * Zero or negative counts hide the badge entirely. A count of 5 shows it with the text "5".
	 */
	public void setCount(int count) {
		if (count <= 0) {
			tvMsgCount.setVisibility(View.GONE);
		} else {
			tvMsgCount.setVisibility(View.VISIBLE);
			tvMsgCount.setText(count + "");
		}
	}
}
