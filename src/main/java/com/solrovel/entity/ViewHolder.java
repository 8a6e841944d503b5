/*
 * Caches a list row's child views together with the row's ids and coordinates, so an adapter can
 * rebind a recycled row without looking its views up again.
 */
package com.solrovel.entity;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

//列表行视图缓存
public class ViewHolder {
	public String NewsOid;
	public String NewsType;
	public String JD;
	public String WD;
	public int vType;
	public TextView sItemTitle;
	public TextView sItemInfo;
	public TextView textTime;
	public TextView textNewsType;
	public ImageView iv;
	public ImageView Image01;
	public ImageView Image02;
	public ImageView Image03;
	public RelativeLayout ztHeader;
}
