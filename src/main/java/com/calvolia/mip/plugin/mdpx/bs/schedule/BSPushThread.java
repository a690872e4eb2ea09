/*
 * Turns an XML push configuration into schedulable push tasks, and starts or trial-runs their
 * monitoring. getPushObjectList walks each mdp:push element and keeps those whose appid matches
 * the caller's. For each one it builds a BSPushObject holding a loop time and a list of HttpSource
 * requests, each of which may link to one request it depends on. startTask hands a push object to
 * a new BSMonitorTask thread, while testTask runs one account's monitoring on the caller's thread
 * and times it.
 */
package com.calvolia.mip.plugin.mdpx.bs.schedule;

import com.calvolia.mip.mkey.schedule.PushThread;
import com.calvolia.mip.mkey.schedule.object.DataSource;
import com.calvolia.mip.mkey.schedule.object.DataSourceMonitorAccount;
import com.calvolia.mip.mkey.schedule.object.PushObject;
import com.calvolia.mip.plugin.mdpx.bs.object.HttpSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

public class BSPushThread implements PushThread{

	/**
	 * Returns an empty list, never null, when docConfig is null or has no mdp:push elements;
	 * otherwise one task per matching push element, in document order.
	 */
	public List<PushObject> getPushObjectList(Document docConfig,String appid) {
		List<PushObject> listTask = new ArrayList<PushObject>();
		// Reassigned for each push element, so every task gets its own element's enterpriseCode,
		// or null if the attribute is absent.
		String enterpriseCode = null;
		if (docConfig != null){
			List<Node> listPush = docConfig.selectNodes("//mdp:push");
			for(Node nodePush:listPush){
				Element elemPush = (Element) nodePush;
				if (elemPush != null){
					enterpriseCode = elemPush.attributeValue("enterpriseCode");
					String loopTime = elemPush.attributeValue("loopTime");
					String attAppid = elemPush.attributeValue("appid"); 
					// A push element is kept when either appid is empty or both are equal: with
					// appid "a", an attribute of "" or "a" is kept and "b" is skipped; with an
					// empty appid every element is kept.
					if((StringUtils.isEmpty(appid)) || (StringUtils.isEmpty(attAppid))
							||(StringUtils.isNotEmpty(attAppid) && StringUtils.isNotEmpty(appid) && appid.equals(attAppid)))
					{
						BSPushObject push = new BSPushObject();
						push.setAppid(attAppid);
						push.setEnterpriseCode(enterpriseCode);
						// A missing or non-numeric loopTime (parseInt also throws on null) gives
						// the task loop time -1 instead of failing the whole parse.
						try{
							push.setLoopTime(Integer.parseInt(loopTime));
						}catch(Exception e){
							push.setLoopTime(-1);
						}
						List<Node> list = elemPush.selectNodes("mdp:request");		
						List<DataSource> listHttpSource = new ArrayList<DataSource>();
						for(Node node:list){
							Element elem = (Element)node;					
							HttpSource httpSource = new HttpSource();
							httpSource.setId(elem.attributeValue("id"));
							httpSource.setSysid(elem.attributeValue("sysid"));
							httpSource.setName(elem.attributeValue("name"));
							httpSource.setAppid(attAppid);
							// Requests without an mdp:url child are dropped; method and encoding
							// default to empty strings when absent.
							if (node.selectSingleNode("mdp:url") != null){
								String url = node.selectSingleNode("mdp:url").getText();		
								httpSource.setUrl(url);
								HttpSource.convertStringToNameValuePairs(httpSource, elem);
								httpSource.setMethod(node.selectSingleNode("mdp:method") != null?node.selectSingleNode("mdp:method").getText():"");
								httpSource.setEncoding(node.selectSingleNode("mdp:encoding") != null?node.selectSingleNode("mdp:encoding").getText():"");							
								httpSource.setLoopExpression(elem.attributeValue("loopExpression"));
								//属性重命名
								String ref = elem.attributeValue("dependRequest");
								// The dependency may be named by either attribute spelling;
								// dependRequest wins when both are set.
								if (StringUtils.isEmpty(ref)){
									ref = elem.attributeValue("denpendentRequest");
								}
								if (StringUtils.isNotEmpty(ref)){
									// Looked up by id across the whole document, not just this
									// push element, using the first match. The child's own
									// dependency and loopExpression are not read, so chains stop
									// at one level.
									Element elemDenpendent = (Element)docConfig.selectSingleNode("//mdp:request[@id='"+ref+"']");
									if (elemDenpendent != null){
										HttpSource childHttpSource = new HttpSource();
										childHttpSource.setId(elemDenpendent.attributeValue("id"));
										childHttpSource.setSysid(elemDenpendent.attributeValue("sysid"));
										childHttpSource.setName(elemDenpendent.attributeValue("name"));
										childHttpSource.setUrl(elemDenpendent.selectSingleNode("mdp:url") != null?elemDenpendent.selectSingleNode("mdp:url").getText():"");
										HttpSource.convertStringToNameValuePairs(childHttpSource, elemDenpendent);
										childHttpSource.setMethod(elemDenpendent.selectSingleNode("mdp:method") != null?elemDenpendent.selectSingleNode("mdp:method").getText():"");
										childHttpSource.setEncoding(elemDenpendent.selectSingleNode("mdp:encoding") != null?elemDenpendent.selectSingleNode("mdp:encoding").getText():"");
										childHttpSource.setAppid(attAppid);
										httpSource.setDenpendentRequest(childHttpSource);
									}
								}

								listHttpSource.add(httpSource);
							}
						}
						// A push with no usable requests still becomes a task, only without a data
						// source list set.
						if (listHttpSource.size() > 0){
							push.setDataSource(listHttpSource);
						}
						listTask.add(push);
					}
				}
			}
			return listTask;
		}
		return listTask;
	}
	
	public boolean startTask(List<DataSourceMonitorAccount> listAccount, PushObject pushObj, Calendar date,
			int threadCount, int nowThread) {
		// pushObj must be a BSPushObject, as getPushObjectList builds, or the cast throws
		// ClassCastException; true is returned once the thread starts, not when it ends.
		BSMonitorTask thread = new BSMonitorTask(listAccount, (BSPushObject)pushObj,date,threadCount,nowThread);
		thread.start();
		return true;
	}

	/**
	 * Marks the account with status 1, runs its monitoring synchronously, and returns elapsed
	 * whole seconds plus two, e.g. a 3.7 s run gives 3 + 2 = 5.
	 */
	public int testTask(DataSourceMonitorAccount account, PushObject pushObj) {
		long startTime=System.currentTimeMillis();   //获取开始时间
		BSMonitorTask testTask=new BSMonitorTask(pushObj);
		account.setStatus(1);
		testTask.LoopUserDataSourceMonitor(account);
		long endTime=System.currentTimeMillis(); //获取结束时间
		long loopTime= (endTime-startTime)/1000;
		loopTime=loopTime+2;
		return (int)loopTime;
	}

}
