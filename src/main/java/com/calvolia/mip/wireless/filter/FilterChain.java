package com.calvolia.mip.wireless.filter;

/**
 * <p>Title: 收到消息或状态报告执行的过滤器链</p>
 */
public interface FilterChain {
	
	/** 事件类型    **/
	/** 短信异步发送 **/
	public static final int FILTER_TYPE_SMS_ASYNCSEND = 0;  
	/** 上行短信 **/
	public static final int FILTER_TYPE_SMS_DELIVERY = 1;  
	/** 发送短信错误 **/
	public static final int FILTER_TYPE_SMS_SENDERROR = 2;
	/** 短信状态报告 **/
	public static final int FILTER_TYPE_SMS_STATUSREPORT = 3;
	/** 彩信异步发送 **/
	public static final int FILTER_TYPE_MMS_ASYNCSEND = 9;
	/** 上行彩信 **/
	public static final int FILTER_TYPE_MMS_DELIVERY = 10;
	/** 彩信状态报告 **/
	public static final int FILTER_TYPE_MMS_DELIVERY_REPORT = 11;
	/** 彩信读取回复 **/
	public static final int FILTER_TYPE_MMS_DELIVERY_READREPLY = 12;
	/** LBS **/
	public static final int FILTER_TYPE_LBS = 20;
	/** USSD 事件类型    **/
	/** USSD 内部错误 **/
	public static final int FILTER_TYPE_USSD_ERROR=30;
	/** USSD ABORD **/
	public static final int FILTER_TYPE_USSD_ABORD=31;
	/** USSD 开始 **/
	public static final int FILTER_TYPE_USSD_BEGIN=32;
	/** USSD 继续 **/
	public static final int FILTER_TYPE_USSD_CONTINUE=33;
	/**
	 * 主要调用过滤器链中每一个过滤器进行详细过滤
	 * @param filterType int
	 * @param error Throwable
	 * @param cmppId String
	 * @param objs Object...
	 */
	public void doFilter(
		int filterType,
		Throwable error,
		String cmppId,
		Object... objs);
}
