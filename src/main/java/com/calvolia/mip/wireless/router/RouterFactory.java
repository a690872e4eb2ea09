/*
 * Picks the gateway worker for a mobile number and keeps one router per enterprise id in a static
 * map guarded by a synchronized getter. Each router keeps three tables keyed by the same operator
 * codes: a number pattern, a set of exception numbers and a worker. The constructor fills them,
 * taking patterns from router.properties on the classpath where it can and from built-in ones
 * otherwise. getRouteWorker cleans the number, checks the exception sets first and then the
 * patterns, and falls back to the worker given to init or setDefaultWorker.
 */
package com.calvolia.mip.wireless.router;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RouterFactory {

	/**
	 * CMCC中国移动,CTCC中国电信,UNIOM中国联通
	 * 
	 */
	public static final Integer CMCC = 0;
	public static final  Integer CTCC = 1;
	public static final  Integer UNIOM = 2;
	
	private final static String CTCC_ = "CTCC";
	private final static String CMCC_ = "CMCC";
	private final static String UNIOM_ = "UNIOM";
	
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * 各运营商号码验正表达式
	 */
	private HashMap<Integer ,Pattern > patternOperatorsTable = new HashMap<Integer ,Pattern >();
	/**
	 * 各运营商网关路由
	 */
	private HashMap<Integer, IRouteWorker> operatorsRouteTable = new HashMap<Integer, IRouteWorker>();
	/**
	 * 各运营商网关路由的特例号码列表
	 */
	private HashMap<Integer,Set<String> > mobileFilterTable = new HashMap<Integer,Set<String> >();
	
	/**
	 * getRouterFactory only adds to this map, so a router lives as long as the class does. The
	 * per-instance tables below have no locking of their own.
	 */
	private static HashMap<String,RouterFactory> mapRouterFactory = new HashMap<String,RouterFactory>();
	
	/**
	 * Creates the router for an id on first request and returns the same instance afterwards;
	 * access to the static map is synchronized.
	 */
	public static synchronized RouterFactory getRouterFactory(String enterpriseid){
		// HashMap accepts a null key, so a null id gets a router like any other id.
		if(mapRouterFactory.containsKey(enterpriseid))
		{
			return mapRouterFactory.get(enterpriseid);
		}else{
			mapRouterFactory.put(enterpriseid, new RouterFactory());
			return mapRouterFactory.get(enterpriseid);
		}
	}
	
	/**
	 * 无匹配时使用的默认网关
	 */
	private IRouteWorker defaultWorker;

	public IRouteWorker getDefaultWorker() {
		return defaultWorker;
	}

	public void setDefaultWorker(IRouteWorker defaultWorker) {
		this.defaultWorker = defaultWorker;
	}
	
	public IRouteWorker getRouteByOperator(int operator)
	{
		return operatorsRouteTable.get(operator);
	}
	
	/**
	 * 
	 * @Description: get all route
	 * @return
	 */
	public Collection<IRouteWorker> getAllRoutes(){
		return operatorsRouteTable.values();
	}
	
	/**
	 * 
	 * @Description: add operator filter to data table
	 * @param operator
	 * @param filter
	 */
	public void addOperatorFilter(int operator,String filter) 
	{		
		// Codes other than the three constants are ignored. The constructor creates all three
		// sets, so get never returns null here, and adding the same number twice has no effect.
		if (operator == CMCC || operator == CTCC || operator == UNIOM) 
			mobileFilterTable.get(operator).add(filter);
	}
	
	/**
	 * 
	 * @Description: remove operator filter from data table
	 * @param operator
	 * @param filter
	 */
	public void removeOperatorFilter(int operator,String filter) 
	{
		if (operator == CMCC || operator == CTCC || operator == UNIOM) 
			mobileFilterTable.get(operator).remove(filter);
	}
	
	/**
	 * 
	 * @Description: change the operator filter record
	 * @param operator
	 * @param oldRegular
	 * @param newRegular
	 */
	public void changeOperatorFilter(int operator, String oldRegular, String newRegular){
		
		// Removing a value that is not present does nothing, so this also works as a plain add.
		if (operator == CMCC || operator == CTCC || operator == UNIOM) {
			mobileFilterTable.get(operator).remove(oldRegular);
			mobileFilterTable.get(operator).add(newRegular);
		}
	}
	
	/**
	 * 
	 * @Description: set the regular of operator
	 * @param operator
	 * @param regular
	 */
	public void setRouterRegular(int operator,String regular)
	{
		if (operator == CMCC || operator == CTCC || operator == UNIOM) {
			// An invalid regex throws PatternSyntaxException before the put, so the previous
			// pattern stays in place.
			Pattern mobilePattern = Pattern.compile(regular);
			patternOperatorsTable.put(operator, mobilePattern);
		}
	}
	
	/**
	 * 
	 * @Description: get the regular of operator
	 * @param operator
	 * @return
	 */
	public String getRouterRegular(int operator) 
	{
		// Pattern.toString gives back the source regex, so this returns the same text that was
		// set.
		if (operator == CMCC || operator == CTCC || operator == UNIOM) 
			return (patternOperatorsTable.get(operator) == null) ? null
					: patternOperatorsTable.get(operator).toString();
		else
			return null;
	}
	
	/**
	 * Sets the same field as setDefaultWorker. Until one of them is called, unmatched numbers
	 * route to null.
	 */
	public void init(IRouteWorker defaultWorker) {		
		this.defaultWorker = defaultWorker;
	}

	
	public RouterFactory()
	{
		/*
		 * init functional map
		 */
		mobileFilterTable.put(CMCC, new HashSet<String>());
		mobileFilterTable.put(CTCC, new HashSet<String>());
		mobileFilterTable.put(UNIOM, new HashSet<String>());

		/*
		 * configure route worker for each operator
		 */
		operatorsRouteTable.put(CMCC, new CMCCRouteWorker());
		operatorsRouteTable.put(CTCC, new CTCCRouteWorker());
		operatorsRouteTable.put(UNIOM, new UnicomRouteWorker());
		//default pattern
		Pattern patternCMCC = Pattern.compile("^(13[4-9]|15(0|1|2|7|8|9)|18(7|8))\\d{8}$") ;
		// The CMCC pattern above and these two are the fallbacks used for any key missing or empty
		// in the properties file.
		Pattern patternCTCC = Pattern.compile("^(133|153|18(9|0))\\d{8}$");
		Pattern patternUNIOM = Pattern.compile("^(13[0-2]|156|18(5|6))\\d{8}$");
		
		InputStream in = null;
		try {
			in = RouterFactory.class.getClassLoader().getResourceAsStream("router.properties");
			Properties p = new Properties();
			// If the resource is absent, in is null and load throws. The empty catch then keeps
			// every default. A bad regex throws at its compile, so only the keys before it take
			// effect: a broken CMCC entry leaves CTCC and UNIOM on their defaults even if the file
			// sets them.
			p.load(in);
			if (StringUtils.isNotEmpty(p.getProperty(CMCC_))) {
				patternCMCC = Pattern.compile(p.getProperty(CMCC_));
			}
			if (StringUtils.isNotEmpty(p.getProperty(CTCC_))) {
				patternCTCC = Pattern.compile(p.getProperty(CTCC_));
			}
			if (StringUtils.isNotEmpty(p.getProperty(UNIOM_))) {
				patternUNIOM = Pattern.compile(p.getProperty(UNIOM_));
			}
		} catch (Exception e) { 
			
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) 
				{}
				in = null;
			}
		}

		// The pattern table is still empty at this point, so all three entries are filled.
		if (patternOperatorsTable.get(CMCC) == null)
			patternOperatorsTable.put(CMCC, patternCMCC);

		if (patternOperatorsTable.get(CTCC)  == null)
			patternOperatorsTable.put(CTCC, patternCTCC);

		if (patternOperatorsTable.get(UNIOM) == null) 
			patternOperatorsTable.put(UNIOM, patternUNIOM);
	}
	
	
	/**
	 * 根据手机号获得对应的网关
	 * 
	 * @param mobile
	 * @return
	 */
	public IRouteWorker getRouteWorker(String mobile) 
	{
		// Null or blank input returns null, not the default worker.
		if(StringUtils.isEmpty(mobile))
			return null;
		mobile = mobile.trim();
		// The two strips run in sequence: "+8613812345678" loses "+86" and becomes "13812345678".
		// "8613812345678" is handled by the next check. Any number that starts with 86 loses those
		// two digits.
		if(mobile.startsWith("+86")){
			mobile = mobile.substring(3);
		}
		
		if(mobile.startsWith("86")){
			mobile = mobile.substring(2);
		}
		// Exception lists win over the patterns, matching the exact trimmed string. If a number
		// sits in two sets, the map's iteration order decides which worker is used.
		for (Integer key : mobileFilterTable.keySet()) {
			if (mobileFilterTable.get(key).contains(mobile)==false) 
				continue;
			return operatorsRouteTable.get(key);
		}
		for (Integer key : patternOperatorsTable.keySet()) 
		{
			Pattern p = patternOperatorsTable.get(key);
			Matcher match = p.matcher(mobile);
			// find is used rather than matches. The default patterns are anchored with ^ and $, so
			// they still need the whole number: "13812345678" fits CMCC as 138 followed by eight
			// digits. A pattern from the file without anchors would match a substring.
			if (!match.find()) 
				continue;
			return operatorsRouteTable.get(key);
		}
		return defaultWorker;
	}
}
