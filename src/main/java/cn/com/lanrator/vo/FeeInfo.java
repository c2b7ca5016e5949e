package cn.com.lanrator.vo;

/**
 * 构建费用信息的vo
 * 
 * 
 */
public class FeeInfo {
	/**
	 * Plain data holder; afterFeeBalance is stored as set and is never worked out from the other
	 * fields here.
	 */
	public int userId; // 用户id
	public float currentFee; // 本次费用
	public float userBalance; // 用户余额
	public float price; // 价格
	public String priceUnit; // 价格单位
	public float afterFeeBalance; // 费用发生后的余额
	public int returnCode; // request 返回码
}
