package com.calvolia.mip.config.wireless;

/**
 * The three fields here have no initialisers and the constructor sets nothing, so each stays null
 * until its setter runs.
 */
public class WAPConfig extends IWAPBaseConfig{
    private String wapurl;
    private String wapnotify;
    /**
     * The capitalised name is the field; setAuthen writes it directly.
     */
    private String Authen;

    public WAPConfig() {
    }

    /**
     * @return Returns the authen.
     */
    public String getAuthen() {
        return Authen;
    }

    /**
     * @param authen
     *            The authen to set.
     */
    public void setAuthen(String authen) {
        Authen = authen;
    }

    /**
     * @return Returns the wapnotify.
     */
    public String getWapnotify() {
        return wapnotify;
    }

    /**
     * @param wapnotify
     *            The wapnotify to set.
     */
    public void setWapnotify(String wapnotify) {
        this.wapnotify = wapnotify;
    }


    /**
     * @return the wapurl
     */
    public String getWapurl() {
        return wapurl;
    }


    /**
     * @param wapurl
     *            the wapurl to set
     */
    public void setWapurl(String wapurl) {
        this.wapurl = wapurl;
    }
}
