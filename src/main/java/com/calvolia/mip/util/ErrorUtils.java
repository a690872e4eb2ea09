/*
 * Error codes kept as string constants. The product code "004" is the start of each module code,
 * and the communication-module codes are complete eight-digit values. The application and
 * extension errors are three-digit numbers with no prefix.
 */
package com.calvolia.mip.util;

public class ErrorUtils {
	
	
	/**
	 * Three-digit product prefix. The three module codes below each begin with it.
	 */
	public static final String P_CODE="004";  //PCODE
	//-----------模块号
	public static final String APP_MODULE="00401";  //应用模块
	public static final String PLUGIN_MODULE="00402";  //扩展模块
	public static final String COMMUNICATION_MODULE="00403";  //通信模块
	
	//----------应用模块错误号
	public static final String COMMON_ERROR="001";    //普遍性错误
	
	/**
	 * The numbers in this group carry no module prefix, so each is only three digits long.
	 */
	public static final String PARAMETER_IS_ERROE="002"; //参数错误
	
	public static final String NULL_ERROR="004";     //空异常
	
	public static final String NOABILITY="005";     //功能错误
	
	public static final String WRONG_IP="006";      //IP错误
	
	public static final String SMS_NOABILITY="011";  //短信功能关闭
	
	public static final String MMS_NOABILITY="012";  //彩信功能关闭
	
	public static final String WAP_NOABILITY="013";  //WAPPUSH功能关闭
	
	public static final String LBS_NOABILITY="014";  //LBS功能关闭
	
	public static final String USSD_NOABILITY="015"; //USSD功能关闭
	
	public static final String COMMUCATION_TYPE_WBS="016";  //彩信功不支持Mip2wbs通信方式
	
	public static final String COMMUCATION_TYPE_DB="017";   //不支持通信数据库方式
	
	public static final String SMS_MSP="018";  //短信服务已经关闭
	
	public static final String MMS_MSP="019"; //彩信服务已经关闭
	
	public static final String WAP_MSP="020";  //WAPPUSH服务已经关闭
	
	public static final String LBS_MSP="021";      //LBS服务已经关闭
	
	public static final String USSD_MSP="022";    //USSD服务已经关闭
	
	public static final String CONFIG_ERROR="023";    //配置有误
	
	//----------扩展接口错误号
	public static final String COMM_CONTENT_ERROR="024";    //通信内容错误
	
	/**
	 * Extension numbers carry on after the last application number (023), so the three-digit
	 * values in both groups stay distinct.
	 */
	public static final String COMM_DES_ADDRESS="025";      //通信目的地址错误
	
	public static final String GATE_UNCONN="026";       //网关未连接
	
	public static final String BUFFER_OVERFLOW="027";   //数据缓存溢出
	
	public static final String MINE_ERROR="028";         //未知错误
	
	public static final String INTERFACE_ERROR="029";      //接口错误
	
	public static final String SERV_ADDRESS="030";   //服务地址错误
	
	//----------通信模块错误
	public static final String MAS_SMS_OPEN="00403001";    //CommSms服务未开启 
	
	/**
	 * Each communication code is already complete: COMMUNICATION_MODULE "00403" followed by a
	 * three-digit number, here 002.
	 */
	public static final String MAS_MMS_OPEN="00403002";    //CommMms服务未开启 
	
	public static final String MAS_USSD_OPEN="00403003";   //CommUssd服务未开启
	
	public static final String MAS_LBS_OPEN="00403004";    //CommLbs服务未开启 
	
	/**
	 * The *_CONFIG codes 005–008 follow the *_OPEN codes 001–004 in the same service order: SMS,
	 * MMS, USSD, LBS.
	 */
	public static final String MAS_SMS_CONFIG="00403005";  //CommSms IP或端口号配置不正确
	
	public static final String MAS_MMS_CONFIG="00403006";  //CommMms IP或端口号配置不正确
	
	public static final String MAS_USSD_CONFIG="00403007"; //CommUssd IP或端口号配置不正确
		
	public static final String MAS_LBS_CONFIG="00403008";  //CommLbs IP或端口号配置不正确
	


		
}
