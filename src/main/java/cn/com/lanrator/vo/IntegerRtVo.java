package cn.com.lanrator.vo;

/**
 * 返回整形类型的vo
 */
public class IntegerRtVo {
	public int rtId;// 返回类型的id(userId/orgId)
	public int status; // 返回码
}
