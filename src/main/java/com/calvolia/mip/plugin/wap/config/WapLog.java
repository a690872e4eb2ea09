/*
 * Thin wrapper over a log4j logger that sends a message to debug, info, error or warn by an int
 * level code. The two log methods write only when the caller passes true as debugStatus. The short
 * methods pass the debug flag read once from WapConfiguration, so with debug off they write
 * nothing at any level, errors included.
 */
package com.calvolia.mip.plugin.wap.config;

import org.apache.log4j.Logger;

public class WapLog {
    private static Logger  log   = Logger.getLogger(WapLog.class);
    private static boolean debug     = false;
    private static boolean isInit = false;
    public static final int LOG_DEBUG = 0;
    public static final int LOG_INFO = 1;
    public static final int LOG_ERROR = 2;
    public static final int LOG_WARN = 3;
    
    /**
     * The first call reads WapConfiguration, which may load wap.properties; later calls return the
     * cached result. The flag turns on only if the configuration reports debug.
     */
    private static boolean debug(){
    	if (!isInit) {
			if (WapConfiguration.getWapConfig().getLogDebug()) {
				debug = true;
			}
			isInit = true;
		}
    	return debug;
    }
    
    public static boolean isDebug () {
    	return debug();
    }

    /**
     * A status outside the four codes is ignored without output. When writing, log4j's own level
     * threshold still applies.
     */
    public static void log(String content, int status,  boolean debugStatus) {
        if (debugStatus) {
            if (status == LOG_DEBUG) {
                log.debug(content);
            } else if (status == LOG_INFO) {
                log.info(content);
            } else if (status == LOG_ERROR) {
                log.error(content);
            } else if (status == LOG_WARN) {
                log.warn(content);
            }
        }
    }

    /**
     * Same routing as the plain overload, with the throwable passed along to log4j.
     */
    public static void log(String content, Throwable e, int status, boolean debugStatus) {
        if (debugStatus) {
            if (status == LOG_DEBUG) {
                log.debug(content, e);
            } else if (status == LOG_INFO) {
                log.info(content, e);
            } else if (status == LOG_ERROR) {
                log.error(content, e);
            } else if (status == LOG_WARN) {
                log.warn(content, e);
            }
        }
    }
    
    /**
     * Example: with debug off, debug("x") and error("x") both produce nothing, because debug()
     * returns false.
     */
    public static void debug(String content){
    	log(content, LOG_DEBUG, debug());
    }
    
    public static void info(String content){
    	log(content, LOG_INFO, debug());
    }
    public static void error(String content){
    	log(content, LOG_ERROR, debug());
    }
    public static void warn(String content){
    	log(content, LOG_WARN, debug());
    }
    
    public static void debug(String content, Throwable e){
    	log(content, e, LOG_DEBUG, debug());
    }
    public static void info(String content, Throwable e){
    	log(content, e, LOG_INFO, debug());
    }
    public static void error(String content, Throwable e){
    	log(content, e, LOG_ERROR, debug());
    }
    public static void warn(String content, Throwable e){
    	log(content, e, LOG_WARN, debug());
    }
}
