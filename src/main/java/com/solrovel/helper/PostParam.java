package com.solrovel.helper;

//请求参数实体类
public class PostParam {

	/**
	 * The name, value and type are stored as given, with no checks.
	 */
	public PostParam(String ParamName,String ParamValue,String ParamType)
	{
		this.ParamName=ParamName;
		this.ParamValue=ParamValue;
		this.ParamType=ParamType;
	}
	/// <summary>
	/// 参数名称
	/// </summary>
	public String ParamName;
	/// <summary>
	/// 参数值
	/// </summary>
	public String ParamValue;
	/// <summary>
	/// 参数类型
	/// </summary>
	public String ParamType;
}
