/*
 * A vote with its title, time range, picture, total and options. Each VoteItem holds one option's
 * picture, text, count and linked news entity.
 */
package com.solrovel.entity;

import java.util.ArrayList;

//投票信息
public class VoteEntity {
	public String voteTitle;
	public String voteStartTime;
	public String voteEndTime;
	public String voteDescriptionImageUrl;
	public String voteTotalCount;
	public String showType;//"1"文字 "2"图片
	public String newsOid;
	public NewsEntity headNewsEntity;
	public ArrayList<VoteItem> voteList;

	//投票选项
	public static class VoteItem {
		public String voteImageUrl;
		public String voteDescription;
		public String voteCount;
		public String showType;
		public String newsOid;
		public NewsEntity itemNewsEntity;
	}
}
