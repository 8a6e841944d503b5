/*
 * Fields of one headline picture news item, filled from the server's list.
 */
package com.solrovel.entity;

//头条图片新闻
public class TopPicNews {
	public String NewsId;
	public String NewsTitle;
	public String NewsImgPath;
	public String NewsDesc;
	public String NewsPubTime;
	public String IsCanSay;
	public String NewsModelType;
}
