/*
 * Holds one shared MultiThreadedHttpConnectionManager whose pool limits are applied once by the
 * static block when the class loads, so every client built on manager shares them.
 */
package com.calvolia.mip.plugin.mdpdhmi.util;

import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

/**
 * 使用多线程链接管理
 */
public class Constant {
  /**
   * Cap on open connections across all hosts, applied to manager by the static block below.
   */
  private static final int totalPoolSize = 1000000;
	
  /** 每一个主机的最大并行链接数 */
  private static final int singlePoolSize = 10000;
  
  public static MultiThreadedHttpConnectionManager manager = new MultiThreadedHttpConnectionManager();
  
  static {
	  HttpConnectionManagerParams params = manager.getParams();

      // 客户端总并行链接最大数
	  params.setMaxTotalConnections(totalPoolSize);

      // 每个主机的最大并行链接数
	  params.setDefaultMaxConnectionsPerHost(singlePoolSize);

	  manager.setParams(params);

	  params = null;
  }
}
