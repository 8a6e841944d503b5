package com.solrovel.helper;

import java.util.List;

/**
 * 请求参数项
 */
public class CmdEntity {
	public String ClientId;//客户端ID
	public int ClientVersion;//客户端版本
	public String DeviceId;//设备标识名称
	
	public int CmdCode;//接口命令号
	public int CmdType;//接口命令类型
	public boolean ShouldResult;//是否需要返回结果
	
	public List<PostParam> ListParm;//参数列表
	
	public String ReqTime;//请求发送时间
	public String ReqMd5;//接口请求计算校验码及算法
	
	public String TokenId;//用户登录token
	public String AreaToken;//客户选择地区token
	
	/**
	 * Client position sent with each request, held as strings rather than numbers.
	 */
	public String lat;
	public String lng;
}
