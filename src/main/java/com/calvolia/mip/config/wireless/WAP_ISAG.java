/*
 * Holds the settings for one WAP_ISAG gateway connection: address, sp id, password, product id,
 * order and unorder numbers, and brew and app ids. It also sets the fields it inherits from
 * IWAPBaseConfig. String fields start empty, fa starts as "0", and fa_num stays null until it is
 * set. Callers either use the no-argument constructor and the setters, or pass the main values to
 * the second constructor. Both constructors set the inherited operators field to 1.
 */
package com.calvolia.mip.config.wireless;

public class WAP_ISAG extends IWAPBaseConfig{
    private String isag_address = "";
    private String isag_spid = "";
    private String password = "";
    private String fa = "0";
    private boolean isag_sendall;
    private String fa_num;
    
    private boolean isActiveSms = false;
    private String brewid = "";
    private String appid = "";

    public WAP_ISAG() {
		// The inherited operators field is set to 1 here and in the other constructor, so every
		// instance starts with the same value.
		this.operators = 1;
	}

	/**
	 * Field initializers run before this body, so the values passed here overwrite their defaults.
	 * Fields that take no argument, such as brewid, appid and order_num, keep their empty-string
	 * defaults.
	 */
	public WAP_ISAG( String isag_address,String isag_spid, String password, String fa,String fa_num,
			String isag_productid, int retryCount,String baseNum,boolean canExtends) {
		this.isag_address=isag_address;
        this.isag_spid=isag_spid;
        this.password=password;
        this.fa=fa;
        this.fa_num=fa_num;

        this.pro_id=isag_productid;
        this.retryCount = retryCount;
        this.baseNumber = baseNum;
        this.canExtends = canExtends;
        this.operators = 1;
	}

	public boolean isActiveSms() {
		return isActiveSms;
	}

	public void setActiveSms(boolean isActiveSms) {
		this.isActiveSms = isActiveSms;
	}

	public String getBrewid() {
		return brewid;
	}

	public void setBrewid(String brewid) {
		this.brewid = brewid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getFa() {
		return fa;
	}

	public void setFa(String fa) {
		this.fa = fa;
	}

	public boolean isIsag_sendall() {
		return isag_sendall;
	}

	public void setIsag_sendall(boolean isag_sendall) {
		this.isag_sendall = isag_sendall;
	}

	public String getFa_num() {
		return fa_num;
	}

	public void setFa_num(String fa_num) {
		this.fa_num = fa_num;
	}

	public String getIsag_address() {
        return isag_address;
    }
    public void setIsag_address(String isag_address) {
        this.isag_address = isag_address;
    }
   
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
   
    /**
     * Although this field is declared after the constructors, its "" initializer still runs before
     * any constructor body, so the constructor's assignment to pro_id is the one that remains.
     */
    private String pro_id = "";
    public String getPro_id() {
        return pro_id;
    }
    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }
    
	private String order_num = "";
    private String unorder_num = "";

	public String getOrder_num() {
		return order_num;
	}

	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}

	public String getUnorder_num() {
		return unorder_num;
	}

	public void setUnorder_num(String unorder_num) {
		this.unorder_num = unorder_num;
	}

	/**
     * @return Returns the isag_spid.
     */
	public String getIsag_spid() {
		return this.isag_spid;
	}

	/**
	 * @param isag_spid
	 *            The isag_spid to set.
	 */
	public void setIsag_spid(String isag_spid) {
		this.isag_spid = isag_spid;
	}

}
