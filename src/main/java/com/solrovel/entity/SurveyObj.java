/*
 * Pairs a survey's filter groups with its list of content entries.
 */
package com.solrovel.entity;

import java.util.ArrayList;

public class SurveyObj {
	public ArrayList<FilterRootObj> lsFilter; //调查问卷的条件
	public ArrayList<NewsEntity> voteEntity; //调查问卷的内容
}
