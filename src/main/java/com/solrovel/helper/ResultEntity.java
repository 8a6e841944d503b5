package com.solrovel.helper;

//请求结果实体类
public class ResultEntity {

	/// <summary>
	/// 命令编码,与请求命令编码对应
	/// </summary>
	public int CmdCode;
	/// <summary>
	/// 是否返回为失败
	/// </summary>
	public boolean isError;
	/// <summary>
	/// 错误代码
	/// </summary>
	public int ErrorCode;
	/// <summary>
	/// 令牌Id
	/// </summary>
	public String TokenId;
	/// <summary>
	/// 用户Id
	/// </summary>
	public String ClientId;
	/// <summary>
	/// 返回值列表
	/// </summary>
	public String ResultList;
	/// <summary>
	/// 是否为列表
	/// </summary>
	public boolean isListResult;
	/// <summary>
	/// 返回值字符串
	/// </summary>
	public String ResultStr;
}
