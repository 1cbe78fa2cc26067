package cn.alrovan.pppayment.global;

/**
 * 全局状态
 */
public class GlobalState {
	/** 网关地址 */
	public static String address = "";
	/** 订单号 */
	public static String orders = "";
	/** 付款人手机号 */
	public static String phone = "";
	/** 会话密钥 */
	public static String sessionKey = "";
}
