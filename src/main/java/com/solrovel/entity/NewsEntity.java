/*
 * A news list row parsed from the server; it implements Serializable so it can go through Java
 * serialization.
 */
package com.solrovel.entity;

import java.io.Serializable;

//新闻列表项
public class NewsEntity implements Serializable {
	public String NewsId;
	public String NewsTitle;
	public String NewsTopContent;//摘要
	public String NewsImgPath;
	public String NewsImages;//多图，逗号分隔
	public String NewsPubTime;//yyyy-MM-dd kk:mm:ss
	public String NewsType;
	public String NewsModelType;
	public int IncludeVideo;//1视频 2图片 4任务
	public String IsCanSay;
	public String NewsFrom;

	//无新闻编号的空项
	public boolean isEmpty() {
		// True when NewsId is null or empty, whatever the other fields hold.
		return NewsId == null || NewsId.length() == 0;
	}
}
