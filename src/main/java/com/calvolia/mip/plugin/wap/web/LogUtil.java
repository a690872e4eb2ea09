/*
 * Static helpers that write trace and debug entries through a log4j Logger supplied by the caller,
 * framing trace entries between star banners.
 */
package com.calvolia.mip.plugin.wap.web;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

public class LogUtil
{

	public static void logTracer(Logger log, String pageInfo, String MethodName, Map parameterMap, boolean returnValue,
		Throwable ex)
	{
		// Both branches log at info level; only the false branch attaches ex, so its stack trace
		// is printed after the banner.
		if (returnValue)
		{
			log.info(new StringBuilder(
				"********************************************\r\n").append(" Page: ")
					.append(pageInfo).append("\r\n").append(" Method: ").append(MethodName)
					.append("\r\n").append(" Return: ").append(returnValue).append(
						"\r\n********************************************").toString());
		} else
		{
			log.info(
				new StringBuilder("********************************************\r\n")
					.append(" Page: ").append(pageInfo).append("\r\n").append(" Method: ").append(
						MethodName).append("\r\n").append(" Return: ").append("\r\n********************************************")
					.append(returnValue).toString(), ex);
		}
		if (parameterMap != null)
		{
			Iterator iter = parameterMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				entry.getKey();
				entry.getValue();
			}
		}
	}

	/**
	 * Logs descInfo and debugInfo at debug level with ex attached, then writes one debug line per
	 * map entry in the form key = value. A null map produces only the first line.
	 */
	public static void logDebug(Logger log, String descInfo, String debugInfo,
		Map parameterMap, Throwable ex)
	{
		log.debug(new StringBuilder("descInfo: ").append(descInfo).append("\r\n DebugInfo: ")
			.append(debugInfo).toString(), ex);
		if (parameterMap != null)
		{
			Iterator iter = parameterMap.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				log.debug(new StringBuilder("Parameter: ").append(key).append(" = ").append(
					val).toString());
			}
		}
	}

}
