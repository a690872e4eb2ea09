/*
 * Starts the server's messaging channels and keeps their settings. The static init methods get
 * their beans from ServerConfig.beanFacotry and load every stored SMS, MMS and WAP row. Each
 * enabled row gets its operators and is handed to the ApsRouter of its enterprise; the
 * saveAndStart methods start one channel the same way and then merge its row. LBS, Gegw and USSD
 * settings are stored as XStream XML in the single MipConfig record. They are cached in static
 * fields shared by all instances, filled lazily by the getters and replaced by the modify methods.
 * Each instance builds and holds its own USSD connection from the cached USSD settings.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.config.wireless.GegwConfig;
import com.calvolia.mip.config.wireless.IMMSBaseConfig;
import com.calvolia.mip.config.wireless.ISMSBaseConfig;
import com.calvolia.mip.config.wireless.IWAPBaseConfig;
import com.calvolia.mip.config.wireless.LBSConfig;
import com.calvolia.mip.config.wireless.MMSConfig;
import com.calvolia.mip.config.wireless.USSDConfig;
import com.calvolia.mip.config.wireless.WAPConfig;
import com.calvolia.mip.dataaccess.datamanager.MipMmsConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipSmsConfigManager;
import com.calvolia.mip.dataaccess.datamanager.MipWapConfigManager;
import com.calvolia.mip.dataaccess.vo.MipConfig;
import com.calvolia.mip.dataaccess.vo.MipMMsConfig;
import com.calvolia.mip.dataaccess.vo.MipSmsConfig;
import com.calvolia.mip.dataaccess.vo.MipWapConfig;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.socket.apns.ApnsSSLSocket;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.filter.CMFilterChain;
import com.calvolia.mip.wireless.filter.Filter;
import com.calvolia.mip.wireless.filter.FilterChain;
import com.calvolia.mip.wireless.router.ApsRouter;
import com.calvolia.mip.wireless.ussd.USSDSenderDelegator;
import com.calvolia.wireless.sms.esms.ESMSConnection;
import com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException;
import com.calvolia.wireless.sms.exception.SMSConnectionRunningException;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.isag.ISAGConfig;
import com.calvolia.wireless.ussd.USSDCConfig;
import com.calvolia.wireless.ussd.USSDConnection;
import com.calvolia.wireless.ussd.UssdConnectionRunningException;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class CommunicationAbilityServiceImpl 
	extends BaseService 
		{

	/**
	 * SmsConfigManager
	 */
    private MipSmsConfigManager mipSmsConfigManager;
    
    /**
     * WapConfigManager
     */
    private MipWapConfigManager mipWapConfigManager;

    /**
     * MmsConfigManager
     */
    private MipMmsConfigManager mipMmsConfigManager;
    /**
     * MipConfigServiceImpl
     */
    private MipConfigServiceImpl mipConfigServiceImpl;
    private static ISMSBaseConfig smsConfig = null;
    private static MMSConfig mmsConfig = null;
    /**
     * Cached USSD settings shared by all instances; null means not loaded yet or not configured,
     * so getUSSDConfig reads the database again on the next call.
     */
    private static USSDConfig ussdConfig = null;
    /**
     * Cached LBS settings; like ussdConfig, a null value makes getLBSConfig try the database
     * again.
     */
    private static LBSConfig lbsConfig = null;
    private static WAPConfig wapConfig = null;
    /**
     * Cached Gegw settings, loaded lazily by getGegwConfig and replaced by modifyGegwConfig.
     */
    private static GegwConfig gegwConfig = null;
    /**
     * USSD connection of this instance; it is non-null from startUSSDService until
     * stopUSSDService.
     */
    private USSDConnection u = null;
    private ESMSConnection e = null;
    /**
     * A single filter chain for the whole class; addFilter and createCMFilterChain both return
     * this same object.
     */
    private static CMFilterChain chain = new CMFilterChain(); 
    
    /**
     * Registers the filter on the shared chain and returns that chain, so every caller sees the
     * same filters.
     */
    public static FilterChain addFilter(Filter filter) {
    	chain.setFilter(filter);
    	return chain;
    }
    /**
     * Returns the shared chain rather than a new one, so filters added earlier through addFilter
     * are already in it.
     */
    public static FilterChain createCMFilterChain() {
    	return chain;
    }

    /**
     * Startup routine for SMS channels: it configures ISAG, initializes the router, then starts
     * each enabled stored SMS configuration.
     */
    public static void initStartSmsServer(){
        MipSmsConfigManager mipSmsConfigManager =  (MipSmsConfigManager)ServerConfig.beanFacotry.
        			getBean("mipSmsConfigManager");
        MipRouterServiceImpl mipRouterServiceImpl = (MipRouterServiceImpl)ServerConfig.beanFacotry.
        	  getBean("mipRouterServiceImpl");
        // ISAG is pointed at the loopback address with the router's SMS receiver before any
        // connection starts.
        ISAGConfig.initIsagConfig("127.0.0.1", ApsRouter.getSMSReceiver(), null, null);
        mipRouterServiceImpl.initRouter();
        try {
            List<MipSmsConfig> list = mipSmsConfigManager.loadAll();
            for(MipSmsConfig temp:list){
            	// Rows with no SMS configuration or with a disabled one are skipped, not started.
            	if(temp.getSmsConfig() != null && temp.getSmsConfig().isEnable() ) {
            		try {
                		// The operators come from the row, because the router is given only the
                		// configuration object.
                		temp.getSmsConfig().setOperators(temp.getOperators());
                        ApsRouter.getApsRouter(temp.getEnterpriseid()).saveAndStart(temp.getSmsConfig());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (SMSConnectionRunningException e) {
                        e.printStackTrace();
                    } catch (InvalidUsernamePasswordException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SMSException e) {
                        e.printStackTrace();
                    }
            	}
            }
            
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }
    
    public static void initStartApnsServer() {
    	ApnsSSLSocket.getApnsSSLSocket();
    }
    
    
    
    /**
     * Same flow as initStartSmsServer for MMS, but only IllegalArgumentException is caught for
     * each row.
     */
    public static void initStartMmsServer(){
        MipMmsConfigManager mipMmsConfigManager =  (MipMmsConfigManager)ServerConfig.beanFacotry.
					getBean("mipMmsConfigManager");
        try {
            List<MipMMsConfig> list = mipMmsConfigManager.loadAll();
            for(MipMMsConfig temp:list){
            	if(temp.getMmsConfig() != null && temp.getMmsConfig().isEnable() ) {
            		try {
                		temp.getMmsConfig().setOperators(temp.getOperators());
                        ApsRouter.getApsRouter(temp.getEnterpriseid()).saveAndStart(temp.getMmsConfig());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
            	}
            }
            
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same flow for WAP rows; a DaoException from loading skips all of them.
     */
    public static void initStartWapServer(){
        MipWapConfigManager mipWapConfigManager =  (MipWapConfigManager)ServerConfig.beanFacotry.
        			getBean("mipWapConfigManager");
        try {
        	List<MipWapConfig> list = mipWapConfigManager.loadAll();
            for(MipWapConfig temp:list){
            	if(temp.getWapConfig() != null && temp.getWapConfig().isEnable() ) {
            		try {
                		temp.getWapConfig().setOperators(temp.getOperators());
                        ApsRouter.getApsRouter(temp.getEnterpriseid()).saveAndStart(temp.getWapConfig());
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
            	}
            }
        } catch (DaoException e) {
            e.printStackTrace();
        }
    }
    

    public void saveAndStartSms(ISMSBaseConfig smsConfig_) throws com.sun.star.lang.IllegalArgumentException, DaoException, 
    		IllegalArgumentException, SMSConnectionRunningException, 
    		InvalidUsernamePasswordException, IOException, SMSException{
    	// A null configuration is rejected before any lookup or start.
    	if(smsConfig_ == null ){
    		throw new com.sun.star.lang.IllegalArgumentException(MipUi.get("miplib_CommunicationAbilityServiceImpl_2"));
    	}
    	// The row is looked up by operators and enterprise id, so an existing row is updated
    	// rather than added a second time.
    	MipSmsConfig mipSmsConfig = mipSmsConfigManager.getMipSmsConfigByOperators(smsConfig_.getOperators(), smsConfig_.getEnterpriseid());
    	if(mipSmsConfig == null) {
    		mipSmsConfig = new MipSmsConfig();
    	}
    	mipSmsConfig.setSmsConfig(smsConfig_);
    	// The channel is started before the merge, so if the router throws, nothing is written to
    	// the database.
    	ApsRouter.getApsRouter(mipSmsConfig.getEnterpriseid()).saveAndStart(smsConfig_);
    	mipSmsConfigManager.merge(mipSmsConfig);
    }
    
    public void saveAndStartWap(IWAPBaseConfig wapConfig_) throws com.sun.star.lang.IllegalArgumentException, DaoException, 
		InvalidUsernamePasswordException {
    	if(wapConfig_ == null ){
    		throw new com.sun.star.lang.IllegalArgumentException(MipUi.get("miplib_CommunicationAbilityServiceImpl_8"));
    	}
    	// Looks up the existing WAP row for these operators and enterprise, creating an empty one
    	// if none exists.
    	MipWapConfig mipWapConfig = mipWapConfigManager.getMipWapConfigByOperators(wapConfig_.getOperators(), wapConfig_.getEnterpriseid());
    	if(mipWapConfig == null) {
    		mipWapConfig = new MipWapConfig();
    	}
    	mipWapConfig.setWapConfig(wapConfig_);
    	// As with SMS, the channel starts before the row is merged.
    	ApsRouter.getApsRouter(mipWapConfig.getEnterpriseid()).saveAndStart(wapConfig_);
    	mipWapConfigManager.merge(mipWapConfig);
    }
    

    public void saveAndStartMms(IMMSBaseConfig mmsConfig_) throws com.sun.star.lang.IllegalArgumentException,DaoException{
    	// Same lookup-or-create, start, then merge sequence as the SMS and WAP methods.
    	MipMMsConfig mipMMsConfig = mipMmsConfigManager.getMipMMsConfigByOperators(mmsConfig_.getOperators(), mmsConfig_.getEnterpriseid());
    	if(mipMMsConfig == null) {
    		mipMMsConfig = new MipMMsConfig();
    	}
    	mipMMsConfig.setMmsConfig(mmsConfig_);
    	ApsRouter.getApsRouter(mipMMsConfig.getEnterpriseid()).saveAndStart(mmsConfig_);
    	mipMmsConfigManager.merge(mipMMsConfig);
    }
    
    public ISMSBaseConfig getSMSConfig(int operatores, String enterpriseid) {
    	MipSmsConfig mipSmsConfig = null;
		try {
			// A DaoException is printed and treated as not found, so the caller gets null in both
			// cases.
			mipSmsConfig = mipSmsConfigManager.getMipSmsConfigByOperators(operatores, enterpriseid);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		if(mipSmsConfig != null) {
			return mipSmsConfig.getSmsConfig();
		}
		return null;
    }
    
    public IWAPBaseConfig getWAPConfig(int operatores, String enterpriseid) {
    	MipWapConfig mipWapConfig = null;
		try {
			// Database errors give the same null result as a missing row.
			mipWapConfig = mipWapConfigManager.getMipWapConfigByOperators(operatores, enterpriseid);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		if(mipWapConfig != null) {
			return mipWapConfig.getWapConfig();
		}
    	return null;
    }
    
    public IMMSBaseConfig getMMSConfig(int operatores, String enterpriseid) {
    	MipMMsConfig mipMMsConfig = null;
		try {
			// Database errors give the same null result as a missing row.
			mipMMsConfig = mipMmsConfigManager.getMipMMsConfigByOperators(operatores, enterpriseid);
		} catch (DaoException e) {
			e.printStackTrace();
		}
		if(mipMMsConfig != null) {
			return mipMMsConfig.getMmsConfig();
		}
    	return null;
    }
    
    public List<MipSmsConfig> getAllSmsConfig() throws DaoException {
    	// Returns every stored row, including disabled ones and rows without a configuration.
    	return mipSmsConfigManager.loadAll();
    }
    
    public List<MipMMsConfig> getAllMmsConfig() throws DaoException {
    	return mipMmsConfigManager.loadAll();
    }
    
    /**
     *  start LBSService
     */
    public void startLBSService(){
        log.warn("not implement yet!");
        throw new UnsupportedOperationException();
    }
    
    /**
     *  stop LBSService
     */
    public void stopLBSService(){
        log.warn("not implement yet!");
    }
    
    /**
     *  restart LBSService
     */
    public void restartLBSService(){
        log.warn("not implement yet!");
    }
    
    /**
	 * Modify LBSConfig
	 * @param pLbsConfig
	 */
    public void modifyLBSConfig(LBSConfig pLbsConfig) throws com.sun.star.lang.IllegalArgumentException,DaoException{
		// A null argument is rejected before anything is stored or cached.
		if(pLbsConfig == null){
			throw new com.sun.star.lang.IllegalArgumentException(MipUi.get("miplib_CommunicationAbilityServiceImpl_4"));
		}
		XStream xstream = new XStream(new DomDriver());
		// The settings are stored as XStream XML text in the lbsconfig column of the single
		// MipConfig record.
		String storeXml = xstream.toXML(pLbsConfig);
		MipConfig mipConfig = mipConfigServiceImpl.getInstance();
		// Spring's Assert.notNull throws IllegalArgumentException when the MipConfig record does
		// not exist.
		Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
		mipConfig.setLbsconfig(storeXml);
		mipConfigServiceImpl.updateMipConfig(mipConfig);
		// Clone
		try {
			// After the database update, a property copy is cached, so getLBSConfig returns it
			// without reading XML again; if copying fails, the old cached value stays.
			lbsConfig = (LBSConfig)BeanUtils.cloneBean(pLbsConfig);
		} catch (IllegalAccessException | InstantiationException
				| InvocationTargetException | NoSuchMethodException e) {
		}
	}
    
    public void modifyGegwConfig(GegwConfig gegwConfig_) throws com.sun.star.lang.IllegalArgumentException,DaoException{
		// Same store-then-cache sequence as modifyLBSConfig, using the gegwConfig column.
		if(gegwConfig_ == null){
			throw new com.sun.star.lang.IllegalArgumentException(MipUi.get("miplib_CommunicationAbilityServiceImpl_5"));
		}
		XStream xstream = new XStream(new DomDriver());
		String storeXml = xstream.toXML(gegwConfig_);
		MipConfig mipConfig = mipConfigServiceImpl.getInstance();
		Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
		mipConfig.setGegwConfig(storeXml);
		mipConfigServiceImpl.updateMipConfig(mipConfig);
		// Clone
		try {
			gegwConfig = (GegwConfig)BeanUtils.cloneBean(gegwConfig_);
		} catch (IllegalAccessException | InstantiationException
				| InvocationTargetException | NoSuchMethodException e) {
		}
	}
    
    public GegwConfig getGegwConfig() {
    	// The XML is parsed only on the first call or while the cache is still null; after that
    	// the static copy is returned.
    	if(gegwConfig == null){
            // Load config
            MipConfig mipConfig = mipConfigServiceImpl.getInstance();
            Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
            if(!StringUtils.isEmpty(mipConfig.getGegwConfig())){
                XStream xstream = new XStream(new DomDriver());
                try{
                    gegwConfig = (GegwConfig)xstream.fromXML(mipConfig.getGegwConfig());
                }catch(Throwable rex){
                    log.warn("the field lbsconfig of table mip_config contains invalid Xml Content");
               }
            }else{
                log.warn("The LBSAbility has not been configured in server.");
            }
        }
       return gegwConfig;
    }
    
    /**
     * Get LBSConfig
     */
    public LBSConfig getLBSConfig(){
    	// Loads lazily: an empty column or unreadable XML leaves lbsConfig null, and the next call
    	// tries again.
    	if(lbsConfig == null){
    		// Load config
    		MipConfig mipConfig = mipConfigServiceImpl.getInstance();
    		Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
    		if(!StringUtils.isEmpty(mipConfig.getLbsconfig())){
    			XStream xstream = new XStream(new DomDriver());
    			try{
    				lbsConfig = (LBSConfig)xstream.fromXML(mipConfig.getLbsconfig());
    			}catch(Throwable rex){
    				log.warn("the field lbsconfig of table mip_config contains invalid Xml Content");
    			}
    		}else{
    			log.warn("The LBSAbility has not been configured in server.");
    		}
    	}
    	return lbsConfig;
    }
    
    /**
     *  validate LBSService status
     */
    public boolean validLBSServiceStatus(){
    	log.warn("not implement yet!");
        return false;
    }
    
    
    /**
	 * start ussdService
     * @throws UssdConnectionRunningException 
     * @throws InvalidUsernamePasswordException 
     * @throws UnknownHostException 
	 */
    public void startUSSDService() throws UnknownHostException, InvalidUsernamePasswordException, UssdConnectionRunningException, IOException {
    	// getUSSDConfig fills the static cache; if it still returns null, USSD is not configured
    	// and nothing starts.
    	if(ussdConfig == null ) {
    		if(getUSSDConfig() == null) return;
    	}
    	// A disabled configuration logs a warning and returns without touching the current
    	// connection.
    	if(!ussdConfig.isEnable()) {
    		log.warn(MipUi.get("miplib_CommunicationAbilityServiceImpl_6"));
    		return;
    	}
    	// The previous connection is stopped first, so calling start again does not leave two
    	// connections running.
    	if(u != null) {
    		u.stop();
    	}
    	
    	// The connection settings are the system id, password, USSDC address and port from the
    	// cached configuration.
    	USSDCConfig config = new USSDCConfig(ussdConfig.getSystemid(),
    		    ussdConfig.getPassword(),
    		    ussdConfig.getUssdcip(),
    		    ussdConfig.getUssdcport());
    	u = new USSDConnection(config);
		USSDSenderDelegator ussdSenderDelegator = (USSDSenderDelegator)ServerConfig.beanFacotry.getBean("ussdSenderDelegator");
		// The receiver is attached before start(), so the connection has its handler from the
		// moment it runs.
		u.setReceiver(ussdSenderDelegator);
		u.start();
    }
    
	/**
	 * stop UssdService
	 */
    public void stopUSSDService() {
    	if(u != null) {
    		u.stop();
    		// Clearing the field makes a second stop do nothing and lets startUSSDService build a
    		// fresh connection.
    		u = null;
    	}
    }
    
	/**
	 * restart UssdService
	 * @throws UssdConnectionRunningException 
	 * @throws InvalidUsernamePasswordException 
	 * @throws UnknownHostException 
	 */
    public void restartUSSDService() throws UnknownHostException, InvalidUsernamePasswordException, UssdConnectionRunningException, IOException {
    	// Stopping first clears the field, so startUSSDService always builds a new connection from
    	// the current cached settings.
    	stopUSSDService();
    	startUSSDService();
    }
    
    /**
	 * Modify UssdConfig
	 * @param pUSSDConfig
	 */
    public void modifyUSSDConfig(USSDConfig pUSSDConfig) throws com.sun.star.lang.IllegalArgumentException,DaoException{
		if(pUSSDConfig == null){
			// A null argument is rejected before anything is stored or cached.
			throw new com.sun.star.lang.IllegalArgumentException(MipUi.get("miplib_CommunicationAbilityServiceImpl_7"));
		}
		XStream xstream = new XStream(new DomDriver());
		String storeXml = xstream.toXML(pUSSDConfig);
		MipConfig mipConfig = mipConfigServiceImpl.getInstance();
		Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
		mipConfig.setUssdconfig(storeXml);
		// Only the stored and cached settings change here; a running connection keeps its old
		// settings until startUSSDService or restartUSSDService runs.
		mipConfigServiceImpl.updateMipConfig(mipConfig);
		// The passed object is cached first, so if the copy below fails, the cache still holds the
		// new settings.
		ussdConfig = pUSSDConfig;
		try {
			ussdConfig = (USSDConfig)BeanUtils.cloneBean(pUSSDConfig);
		} catch (IllegalAccessException | InstantiationException
				| InvocationTargetException | NoSuchMethodException e) {
		}
	}
    
    /**
     * Get UssdConfig
     */
    public USSDConfig getUSSDConfig(){
    	if(ussdConfig == null){
    		// Load config
    		MipConfig mipConfig = mipConfigServiceImpl.getInstance();
    		Assert.notNull(mipConfig,"Server is not well configured, database table mip_config has not records.");
    		// An empty ussdconfig column or unreadable XML leaves the cache null; startUSSDService
    		// then returns without starting.
    		if(!StringUtils.isEmpty(mipConfig.getUssdconfig())){
    			XStream xstream = new XStream(new DomDriver());
    			try{
    				ussdConfig = (USSDConfig)xstream.fromXML(mipConfig.getUssdconfig());
    			}catch(Throwable rex){
    				log.warn("the field ussdconfig of table mip_config contains invalid Xml Content");
    			}
    		}else{
    			log.warn("The USSDAbility has not been configured in server.");
    		}
    	}
    	return ussdConfig;
    }
    
    /**
     *  validate UssdService status
     */
    public boolean validUSSDServiceStatus(){
    	log.warn("not implement yet!");
        return false;
    }
    
    /**
     * Returns null before the first successful start and after stopUSSDService.
     */
    public USSDConnection getUssdConnection() {
    	return u;
    }
    public ESMSConnection getE() {
		return e;
	}
	public void setE(ESMSConnection e) {
		this.e = e;
	}
	

	/**
	 * These setters inject the managers and the config service that the instance methods need; the
	 * static init methods look up their own beans instead.
	 */
	public void setMipSmsConfigManager(MipSmsConfigManager mipSmsConfigManager) {
		this.mipSmsConfigManager = mipSmsConfigManager;
	}


	public void setMipWapConfigManager(MipWapConfigManager mipWapConfigManager) {
		this.mipWapConfigManager = mipWapConfigManager;
	}


	public void setMipMmsConfigManager(MipMmsConfigManager mipMmsConfigManager) {
		this.mipMmsConfigManager = mipMmsConfigManager;
	}
	
	
	public void setMipConfigServiceImpl(MipConfigServiceImpl mipConfigServiceImpl) {
        this.mipConfigServiceImpl = mipConfigServiceImpl;
    }

}
