/*
 * Holds process-wide switches for the mkey base module and fills them once from the classpath
 * resource mkeybase.properties. getConfiguration lazily builds the single instance under a lock.
 * It reads each key and keeps the field defaults when a key is absent or unreadable. Only after
 * that does it publish the instance through the volatile static field. Every caller receives the
 * same object, so a setter call changes the value seen by all later readers.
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
  	/*调试开关打开*/
	private boolean debug=false;
	/*输出数据校验标识*/
	private boolean outValidate=false;
	
	/**
	 * mkeybase.enableMscAutoTransferMsc3 是否允许主中心MSC同步给MSC3
	 */
	private boolean enableMscAutoTransferMsc3=Boolean.FALSE;
	
	/**
	 * mdp每个数据库连接监测线程监测的用户数
	 */
	private int dataSourceMonitorMaxUserPerThread = 20;
	
	/**
	 * 文件共享方式,HTTP还是FTP
	 */
	public static final String FILESHARESTYLE_HTTP = "HTTP";
	public static final String FILESHARESTYLE_FTP = "FTP";
	public static final String FILESHARESTYLE_DEFAULT = FILESHARESTYLE_HTTP;
	/**
	 * getConfiguration only ever stores one of the two constants here, but the setter itself
	 * accepts any string.
	 */
	private String fileShareStyle = FILESHARESTYLE_HTTP;
	
	/**
	 * FTP服务器共享盘
	 */
	private String ftpDisk = StringUtils.EMPTY;
	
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

    /**
     * Volatile so that a thread seeing a non-null reference outside the lock also sees every field
     * written before it was published.
     */
    private static volatile GlobalConfiguration config = null;
	
    /**
     * Private lock object guarding first-time construction, so outside code cannot hold or contend
     * on it.
     */
    private static final Object object= new Object();
    
	public static GlobalConfiguration getConfiguration()
    {
        if(config == null)
        {
           synchronized(object)
            {
                // Second check inside the lock: a thread that waited while another built the
                // instance must not build and publish a second one.
                if(config == null)
                    {
        			// This local variable shadows the static field, so the instance is populated
        			// privately and no other thread can see it half-filled before the assignment
        			// at the end.
        			GlobalConfiguration config =new GlobalConfiguration();
        			Properties p =new Properties();
        			try {
    					// Resolved through the class loader of Constants, so the file is looked up
    					// on the classpath root, not in the working directory; a missing resource
    					// makes reading fail with an IOException.
    					InputStream in =  new BufferedInputStream(Constants.class.getClassLoader().getResourceAsStream("mkeybase.properties"));
    					p.load(in);
    					in.close();
    					in = null;
    					//debug开关
    					String debug = p.getProperty("mkeybase.debug");
    					// Case-insensitive, so 'TRUE' or 'True' turns debug on; any other value,
    					// or a missing key, turns it off.
    					if(debug !=null && debug.equalsIgnoreCase("true")){
    						config.setDebug(true);				
    					}else{
    						config.setDebug(false);
    					}
    					//输出数据校验开关
    					String outValidate = p.getProperty("mkeybase.out.Validate");
    					// Same rule as the debug flag, reached by lower-casing instead of
    					// equalsIgnoreCase.
    					if(outValidate !=null && outValidate.toLowerCase().equals("true")){
    						config.setOutValidate(true);				
    					}else{
    						config.setOutValidate(false);
    					}
    					
    					String strEnableMscAutoTransferMsc3 = p.getProperty("mkeybase.enableMscAutoTransferMsc3");
    					if(strEnableMscAutoTransferMsc3 !=null && strEnableMscAutoTransferMsc3.toLowerCase().equals("true")){
    						config.setEnableMscAutoTransferMsc3(true);				
    					}else{
    						config.setEnableMscAutoTransferMsc3(false);
    					}
    					
    					String strDataSourceMonitorMaxUserPerThread = p.getProperty("mkeybase.dataSourceMonitor.maxUserPerThread");
    					if(StringUtils.isNotEmpty(strDataSourceMonitorMaxUserPerThread)){
    						// A non-numeric value such as '20x' makes parseInt throw
    						// NumberFormatException, which the catches below do not handle; it
    						// leaves this method and the static field stays null, so the next call
    						// tries again.
    						config.setDataSourceMonitorMaxUserPerThread(Integer.parseInt(strDataSourceMonitorMaxUserPerThread));			
    					}
    					
    					String fileShareStyle = p.getProperty("mkeybase.fileShareStyle");
                        if(StringUtils.isNotEmpty(fileShareStyle)){
                            // Any non-empty value other than FTP, ignoring case (for example
                            // 'SMB'), is normalized to HTTP; an empty or missing key leaves the
                            // HTTP default.
                            if(fileShareStyle.equalsIgnoreCase(FILESHARESTYLE_FTP)){
                                config.setFileShareStyle(FILESHARESTYLE_FTP);
                            }else{
                                config.setFileShareStyle(FILESHARESTYLE_HTTP);
                            }
                        }
                        
                        // Tests the already-normalized style, so mkeybase.ftpDisk is read only in
                        // FTP mode.
                        if( config.getFileShareStyle().equalsIgnoreCase(FILESHARESTYLE_FTP) ){
                            String ftpDisk = p.getProperty("mkeybase.ftpDisk");
                            if( StringUtils.isNotEmpty(ftpDisk) )
                                config.setFtpDisk(ftpDisk);
                        }
    					p.clear();
    					p = null;
                    } catch (FileNotFoundException e) {					
    				} catch (IOException e) {
    				}
    				// Reached after success and after a caught IOException alike, so the instance
    				// is published even when the file could not be read, carrying whatever values
    				// were set before the failure.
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

    public String getFileShareStyle() {
        return fileShareStyle;
    }

    public void setFileShareStyle(String fileShareStyle) {
        this.fileShareStyle = fileShareStyle;
    }


    public String getFtpDisk() {
        return ftpDisk;
    }


    public void setFtpDisk(String ftpDisk) {
        this.ftpDisk = ftpDisk;
    }
}
