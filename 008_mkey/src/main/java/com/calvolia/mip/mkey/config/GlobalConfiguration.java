/*
 * Holds mkeybase settings that are read once from mkeybase.properties and shared process-wide
 * through getConfiguration. The first caller builds and fills a new instance under a lock, then
 * publishes it to the volatile static field. Later callers return that instance without locking.
 * The setters are public, so values can still be changed at run time on the shared object.
 */
package com.calvolia.mip.mkey.config;

import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class GlobalConfiguration {

	private boolean debug = false;
	
	private boolean outValidate = false;
	
	private boolean enableMscAutoTransferMsc3 = Boolean.FALSE;
	
	/**
	 * This default is kept when the property is absent or empty.
	 */
	private int dataSourceMonitorMaxUserPerThread = 20;
	
	public boolean isDebug() {
		return debug;
	}
	public void setDebug(boolean debug) {
		this.debug = debug;
	}
	
	public boolean isOutValidate() {
		return outValidate;
	}
	public void setOutValidate(boolean outValidate) {
		this.outValidate = outValidate;
	}
	private static volatile GlobalConfiguration config;
	private static final Object object = new Object();
	
	public static GlobalConfiguration getConfiguration(){
		// Double-checked locking: the unlocked test skips the lock once the instance exists. The
		// second test inside the lock stops two racing first callers from each building one.
		if(config==null){
			synchronized(object){
				if(config==null){
					// Fills a local instance that shadows the static field and assigns the static
					// only at the end, so no thread sees a partly configured object.
					GlobalConfiguration config = new GlobalConfiguration();
					Properties p = new Properties();
					try{
						InputStream in = new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("mkeybase.properties"));
						p.load(in);
						in.close();
						in = null;
						String debug = p.getProperty("mkeybase.debug");
						// Only "true", in any case, turns debug on; any other value or a missing
						// key leaves it false. The two flags below follow the same rule.
						if(debug != null && debug.equalsIgnoreCase("true")){
							config.setDebug(true);
						}else{
							config.setDebug(false);
						}
						
						String outValidate = p.getProperty("mkeybase.out.Validate");
						if(outValidate!=null && outValidate.toLowerCase().equals("true")){
							config.setOutValidate(true);
						} else {
							config.setOutValidate(false);
						}
						
						String strEnableMscAutoTransferMsc3=p.getProperty("mkeybase.enableMscAutoTransferMsc3");
						if(strEnableMscAutoTransferMsc3 != null && strEnableMscAutoTransferMsc3.toLowerCase().equals("true")){
							config.setEnableMscAutoTransferMsc3(true);
						} else {
							config.setEnableMscAutoTransferMsc3(false);
						}
						
						String strDataSourceMonitorMaxUserPerThread=p.getProperty("mkeybase.dataSourceMonitor.maxUserPerThread");
						if(StringUtils.isNotEmpty(strDataSourceMonitorMaxUserPerThread)){
							// A non-numeric value makes parseInt throw NumberFormatException,
							// which is not caught here. The static field then stays null, and the
							// next call loads again.
							config.setDataSourceMonitorMaxUserPerThread(Integer.parseInt(strDataSourceMonitorMaxUserPerThread));
						}
						p.clear();
						p = null;
					}catch(FileNotFoundException e){
					}catch(IOException e){
					}
					// Also reached after an IOException. The instance is then published with its
					// defaults: debug and both flags false, and 20 users per thread.
					GlobalConfiguration.config = config;
				}
			}
		}
		return config;
	}
	public boolean isEnableMscAutoTransferMsc3() {
		return enableMscAutoTransferMsc3;
	}
	public void setEnableMscAutoTransferMsc3(boolean enableMscAutoTransferMsc3) {
		this.enableMscAutoTransferMsc3 = enableMscAutoTransferMsc3;
	}
	public int getDataSourceMonitorMaxUserPerThread() {
		return dataSourceMonitorMaxUserPerThread;
	}
	public void setDataSourceMonitorMaxUserPerThread(int dataSourceMonitorMaxUserPerThread) {
		this.dataSourceMonitorMaxUserPerThread = dataSourceMonitorMaxUserPerThread;
	}
	
	
}
