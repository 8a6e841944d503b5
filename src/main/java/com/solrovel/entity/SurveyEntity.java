/*
 * A key name and value pair that forms one survey sort or filter option.
 */
package com.solrovel.entity;

//调查排序/筛选项
public class SurveyEntity {
	public String KeyName;
	public String KeyValue;
}
