/*
 * Lazily builds one shared configuration from the wap.properties classpath resource. It uses
 * double-checked locking on a private lock array and a volatile field, so the object is published
 * only once it is fully populated. Read keys are wap.defaultUrl, wap.session,
 * wap.enableCookieValidate and wap.adapteMobileType. The debug flag comes from the global
 * configuration, not from the file. A missing or empty property keeps its default. The two boolean
 * settings become true only for the value "true" in any letter case.
 */
package com.calvolia.mip.plugin.wap.config;

import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.wap.WapError;
import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class WapConfiguration {
    public static final String _defaultUrl_default = "http://localhost:8080/http.do";
    /**
     * Serves only as the monitor for the first build.
     */
    private static final byte synchronizedObj[] = new byte[4];
    private static volatile WapConfiguration _wapConfig;
    /**
     * Static, so it is shared by all instances and, once set, stays true for the life of the
     * class.
     */
    private static boolean                logdebug = false;

    
    /**
     *
     * 取得配置
     *
     * @return
     */
    public static WapConfiguration getWapConfig(){
        if(_wapConfig == null){
            synchronized (WapConfiguration.synchronizedObj) {
                // Checks again under the lock, because another thread may have finished the build
                // while this one was waiting.
                if(_wapConfig != null){
                    return _wapConfig;
                }
                WapConfiguration config = new WapConfiguration();
                Properties p = new Properties();
                InputStream in = new BufferedInputStream(Constants.class
                                                         .getClassLoader()
                                                         .getResourceAsStream("wap.properties"));
                try {
                    p.load(in);
                    in.close();
                } catch (IOException e) {
                    // Uses the log overload with an explicit flag, which writes at once without
                    // consulting this configuration while it is still being built. After a failed
                    // load the properties are empty and every default applies.
                    WapLog.log(WapError.wap_ConfigInitError, WapLog.LOG_ERROR, true);
                }
                in = null;
                String _variable = p.getProperty("wap.defaultUrl");
                if(StringUtils.isNotEmpty(_variable)){
                    config.setDefaultUrl(_variable);
                }
                String _wapsession = p.getProperty("wap.session");
                if(StringUtils.isNotEmpty(_wapsession)){
                    config.set_wapsession(_wapsession); 
                }
                
                if (GlobalConfiguration.getConfiguration().isDebug()) {
                    config.setLogDebug();
                }
                
                _variable = p.getProperty("wap.enableCookieValidate");
                // Only "true" in any letter case turns the setting on; "yes" or "1" leave it
                // false.
                if(StringUtils.isNotEmpty(_variable) && "true".equalsIgnoreCase(_variable)){
                    config.setEnableCookieValidate(true);
                }
                
                _variable = p.getProperty("wap.adapteMobileType");
                if(StringUtils.isNotEmpty(_variable) && "true".equalsIgnoreCase(_variable)){
                    config.setAdapteMobileType(true);
                }
                
                
                // Assigned last, so a thread that sees a non-null volatile field also sees every
                // setting made above.
                _wapConfig = config;
                _variable = null;
                p.clear();
                p = null;
            }
        }
        
        
        
        return _wapConfig;
    }
    
    
    
    
    
    protected void setDefaultUrl(String defaultUrl) {
        this._defaultUrl = defaultUrl;
    }
    public String getDefaultUrl() {
        return _defaultUrl;
    }
    /**
     * Kept when wap.defaultUrl is absent or empty.
     */
    private String             _defaultUrl               = _defaultUrl_default;
    protected void setLogDebug(){
        logdebug = true;
    }
    public boolean getLogDebug(){
        return logdebug;
    }
    
    private boolean _enableCookieValidate = false;//是否启用cookie进行用户验证
    private boolean _adapteMobileType = false;
    
    public boolean isEnableCookieValidate() {
        return _enableCookieValidate;
    }
    
    public void setEnableCookieValidate(boolean cookieValidate) {
        _enableCookieValidate = cookieValidate;
    }
    /**
     * Stays null when wap.session is absent or empty.
     */
    private String _wapsession;



    public String get_wapsession() {
        return _wapsession;
    }



    public void set_wapsession(String _wapsession) {
        this._wapsession = _wapsession;
    }
    
    public boolean isAdapteMobileType() {
        return _adapteMobileType;
    }

    public void setAdapteMobileType(boolean mobileType) {
        _adapteMobileType = mobileType;
    }
}
