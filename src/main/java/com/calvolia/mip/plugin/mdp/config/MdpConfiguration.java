/*
 * Builds one process-wide settings object, lazily on the first call, from the classpath resource
 * mdp.properties, keeping field defaults for keys that are absent, empty or unparsable. Callers
 * get the same instance each time, and the setters change that shared instance in place. Numeric
 * keys go through parseInt, which falls back to the value already held. A non-positive log cache
 * time is replaced while loading, and a non-positive alarm interval is replaced when it is read.
 */
package com.calvolia.mip.plugin.mdp.config;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 适配器配置
 *
 */
public class MdpConfiguration {
    /**
     * 逻辑日志
     */
    private boolean logdebug = true;
    /**
     * 日志缓存时间
     */
    private int logsCacheTime = 60;
    
    /**
     * httpclient连接池的最大连接数
     */
    private int httpclientMaxTotalConnections = 20;
    
    /**
     * 每个域名最大连接数
     */
    private int httpclientMaxConnectionsPerHost = 2;
    
    /**
     * 告警信息重复通知时间间隔
     */
    public static final int DEFAULT_NOTIFYINTERVAL = 10;
    private int alarmNotifyRepeatInterval = DEFAULT_NOTIFYINTERVAL;
    
    /**
     * 日志快照命令
     */
    private String snapshotCmd = "";
    
    /**
     * 日志快照保存路径
     */
    private String snapshotSaveTo = "";
    
    /**
     * Volatile so that a thread skipping the lock in getConfiguration sees the fully populated
     * object published at the end of loading.
     */
    private static volatile MdpConfiguration config;
    /**
     * Monitor guarding the one-time initialisation in getConfiguration.
     */
    private static final Object object = new Object();
    
    /**
     * 得到配置对象
     * 
     * @return MdpConfiguration
     */
    public static MdpConfiguration getConfiguration() {
        // Double-checked locking: the first check avoids taking the lock after initialisation, and
        // the second stops two threads that both saw null from each building an instance.
        if (config == null) {
            synchronized (object) {
                if (config == null) {
                    // This local shadows the static field, so other threads cannot see the object
                    // until every setting is filled in and the assignment below publishes it.
                    MdpConfiguration config = new MdpConfiguration();
                    Properties props = new Properties();
                    try {
                        // If reading the resource throws an IOException, the empty catches skip
                        // the remaining keys and the defaults stay, including logdebug true and an
                        // empty snapshotSaveTo.
                        InputStream in = new BufferedInputStream(
                                        Constants.class.getClassLoader()
                                                .getResourceAsStream("mdp.properties"));
                        props.load(in);
                        in.close();
                        in = null;
                        String strMaxTotalConnections = props.getProperty("mdp.httpclient.maxTotalConnections");
                        if (StringUtils.isNotEmpty(strMaxTotalConnections)) {
                            // A non-numeric value such as "abc" keeps the current 20; zero or
                            // negative values are accepted as given.
                            config.setHttpclientMaxTotalConnections(parseInt(strMaxTotalConnections, config.getHttpclientMaxTotalConnections()));
                        }
                        
                        String strMaxConnectionsPerHost = props.getProperty("mdp.httpclient.maxConnectionsPerHost");
                        if (StringUtils.isNotEmpty(strMaxConnectionsPerHost)) {
                            config.setHttpclientMaxConnectionsPerHost(parseInt(strMaxConnectionsPerHost, config.getHttpclientMaxConnectionsPerHost()));
                        }
                        
                        String strAlarmNotifyRepeatInterval = props.getProperty("mdp.alarmNotify.repeatInterval");
                        if (StringUtils.isNotEmpty(strAlarmNotifyRepeatInterval)) {
                            // Zero or negative values are stored here and are only corrected to
                            // DEFAULT_NOTIFYINTERVAL when the getter reads them.
                            config.setAlarmNotifyRepeatInterval(parseInt(strAlarmNotifyRepeatInterval, config.alarmNotifyRepeatInterval));
                        }
                        
                        String logdebug = props.getProperty("mdp.logToDb");
                        // Only the exact lowercase string "true" enables it; an absent key or
                        // "TRUE" turns it off, overriding the true default.
                        if (logdebug != null && "true".equals(logdebug)) {
                            config.setLogdebug(true);
                        } else {
                            config.setLogdebug(false);
                        }
                        logdebug = null;
                        
                        String strSnapshotCmd = props.getProperty("mdp.snapshot.cmd");
                        // Left as the empty default when the key is absent or empty.
                        if(StringUtils.isNotEmpty(strSnapshotCmd)) {
                            config.setSnapshotCmd(strSnapshotCmd);
                        }
                        
                        String strSaveTo = props.getProperty("mdp.snapshot.saveto");
                        if (StringUtils.isNotEmpty(strSaveTo)) {
                            config.setSnapshotSaveTo(strSaveTo);
                        } else {
                            // 默认使用%install_dir%/mdp/snapshot
                            config.setSnapshotSaveTo(ServerConfig.installdir + File.separatorChar
                                + "mdp" + File.separatorChar + "snapshot");
                        }
                        
                        String strLogsCacheTime = props.getProperty("mdp.logsCacheTime");
                        // Unparsable or non-positive values become 60, e.g. "-5" gives 60 and "x"
                        // gives 60; an absent key keeps the field's 60.
                        if(strLogsCacheTime != null && !"".equals(strLogsCacheTime)){
                            int temp = 60;
                            try {
                                temp = Integer.parseInt(strLogsCacheTime);
                            } catch (Exception e) {
                                e.printStackTrace();
                                temp = 60;
                            }
                            if(temp <= 0) temp = 60;
                            
                            config.setLogsCacheTime(temp);
                        }
                        strLogsCacheTime = null;
                        props.clear();
                        props = null;
                    } catch (java.io.FileNotFoundException e) {
                    } catch (java.io.IOException e) {
                    }
                    // Publishes even when loading failed, so later calls return the defaults
                    // without retrying the resource.
                    MdpConfiguration.config = config;
                }
            }
        }
        return config;
    }

    /**
     * Returns defaultValue only on NumberFormatException; callers pass the current field value, so
     * a bad entry leaves it unchanged.
     */
    private static int parseInt(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
    
    /**
     * 适配器日志
     * @return logdebug
     */
    public boolean isLogdebug() {
        return logdebug;
    }
    /**
     * 适配器日志
     * @param logdebug boolean
     */
    public void setLogdebug(boolean logdebug) {
        this.logdebug = logdebug;
    }

    /**
     * 日志缓存时间
     * @return
     */
    public int getLogsCacheTime() {
        return logsCacheTime;
    }

    /**
     * 日志缓存时间
     * @param logsCacheTime
     */
    public void setLogsCacheTime(int logsCacheTime) {
        this.logsCacheTime = logsCacheTime;
    }

    /**
    * @return the httpclientMaxTotalConnections
    */
    public int getHttpclientMaxTotalConnections() {
        return httpclientMaxTotalConnections;
    }

    /**
     * @param httpclientMaxTotalConnections the httpclientMaxTotalConnections to set
     */
    public void setHttpclientMaxTotalConnections(int httpclientMaxTotalConnections) {
        this.httpclientMaxTotalConnections = httpclientMaxTotalConnections;
    }

    /**
     * @return the httpclientMaxConnectionsPerHost
     */
    public int getHttpclientMaxConnectionsPerHost() {
        return httpclientMaxConnectionsPerHost;
    }

    /**
     * @param httpclientMaxConnectionsPerHost the httpclientMaxConnectionsPerHost to set
     */
    public void setHttpclientMaxConnectionsPerHost(int httpclientMaxConnectionsPerHost) {
        this.httpclientMaxConnectionsPerHost = httpclientMaxConnectionsPerHost;
    }

	public int getAlarmNotifyRepeatInterval() {
		// Repairs a non-positive interval, which the loader or the setter may store, back to 10 on
		// the first read and writes it into the field.
		if (this.alarmNotifyRepeatInterval <= 0) {
			this.alarmNotifyRepeatInterval = DEFAULT_NOTIFYINTERVAL;
		}
		return alarmNotifyRepeatInterval;
	}

	public void setAlarmNotifyRepeatInterval(int alarmNotifyRepeatInterval) {
		this.alarmNotifyRepeatInterval = alarmNotifyRepeatInterval;
	}
	/**
	 * 获取日志快照命令
	 * @return
	 */
    public String getSnapshotCmd() {
        return snapshotCmd;
    }

    /**
     * 设置日志快照命令
     * @param snapshotCmd
     */
    public void setSnapshotCmd(String snapshotCmd) {
        this.snapshotCmd = snapshotCmd;
    }

    /**
     * 获取快照保存路径
     * @return
     */
    public String getSnapshotSaveTo() {
        return snapshotSaveTo;
    }

    /**
     * 设置快照保存路径
     * @param snapshotSaveTo
     */
    public void setSnapshotSaveTo(String snapshotSaveTo) {
        this.snapshotSaveTo = snapshotSaveTo;
    }
}
