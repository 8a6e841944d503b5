package com.solrovel.helper;

import java.util.List;

//请求结果实体类
public class RealResultEntity {
	/// <summary>
	/// 单对象
	/// </summary>
	public ResultEntity resultEntity;
	/// <summary>
	/// 列表
	/// </summary>
	public List<?> resultList;
 
	
}
