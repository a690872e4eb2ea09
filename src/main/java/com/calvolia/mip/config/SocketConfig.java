/*
 * Bean mapped by XStream to the "socket" XML element, holding the socket IP, plain and SSL port
 * numbers, an SSL switch and a poll thread count. ServerConfig.serverInit fills it by parsing the
 * XML stored in the database record. Elements absent from that XML leave the ints at 0, enablessl
 * false and socketip null.
 */
package com.calvolia.mip.config;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Socket配置文件
 * 
 */
@XStreamAlias("socket")
public class SocketConfig
{
    private String socketip;

    private int cmforwardport;

    private int cmpopport;

    private int cmsmtpport;
    
    private int mipserverport;

    private int mipserverportssl;
    
    private int cmpopportssl;

    private int cmsmtpportssl;

    /**
     * This class only stores the flag; it does not choose between the plain and SSL ports itself.
     */
    private boolean enablessl;
    
    /**
     * A missing element leaves this at 0, so readers should not take it as a usable thread count
     * without checking.
     */
    private int pollthreadcount;

    public int getCmpopport()
    {
        return cmpopport;
    }

    public void setCmpopport(int cmpopport)
    {
        this.cmpopport = cmpopport;
    }

    public int getCmsmtpport()
    {
        return cmsmtpport;
    }

    public void setCmsmtpport(int cmsmtpport)
    {
        this.cmsmtpport = cmsmtpport;
    }

    public int getMipserverport() {
        return mipserverport;
    }

    public void setMipserverport(int mipserverport) {
        this.mipserverport = mipserverport;
    }

    public String getSocketip() 
    {
        return socketip;
    }

    public void setSocketip(String socketip) 
    {
        this.socketip = socketip;
    }

	public int getCmpopportssl() {
		return cmpopportssl;
	}

	public void setCmpopportssl(int cmpopportssl) {
		this.cmpopportssl = cmpopportssl;
	}

	public int getCmsmtpportssl() {
		return cmsmtpportssl;
	}

	public void setCmsmtpportssl(int cmsmtpportssl) {
		this.cmsmtpportssl = cmsmtpportssl;
	}

	public boolean isEnablessl() {
		return enablessl;
	}

	public void setEnablessl(boolean enablessl) {
		this.enablessl = enablessl;
	}

	public int getMipserverportssl() {
		return mipserverportssl;
	}

	public void setMipserverportssl(int mipserverportssl) {
		this.mipserverportssl = mipserverportssl;
	}

	public int getPollthreadcount() {
		return pollthreadcount;
	}

	public void setPollthreadcount(int pollthreadcount) {
		this.pollthreadcount = pollthreadcount;
	}

	public int getCmforwardport() {
		return cmforwardport;
	}

	public void setCmforwardport(int cmforwardport) {
		this.cmforwardport = cmforwardport;
	}

	

	
}
