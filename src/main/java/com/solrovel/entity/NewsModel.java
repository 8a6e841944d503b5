/*
 * A news column entry; its string flags use "1" for yes.
 */
package com.solrovel.entity;

//新闻栏目
public class NewsModel {
	public String ModelOid;
	public String ModelName;
	public String IsChecked;//"1"已选
	public String IsVote;//"1"调查栏目
}
