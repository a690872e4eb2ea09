/*
 * Hibernate entity for rows of mip_sysuser, holding a user's account, login, contact and profile
 * data, plus constants for the login-type, user-type and skin-category values. Because @Id sits on
 * getId, the mapping uses property access. Every getter/setter pair becomes a column unless it is
 * marked @Transient, and column annotations go on the getters, not the fields. Most string fields
 * start as "" rather than null, and four getters turn a stored null back into "". Hibernate fills
 * id on first save through the uuid generator.
 */
package com.calvolia.mip.dataaccess.vo;

import com.calvolia.mip.ui.MipUi;

import java.io.Serializable;
import java.util.Calendar;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.dom4j.Element;
import org.hibernate.annotations.GenericGenerator;

/**
 * MIP用户基础信息表。
 */
@Entity
@Table(name="mip_sysuser")
public class MipSysuser  implements Serializable {
	
	/**
	 * Fixed version number, so serialized instances stay readable after compatible field changes.
	 * Change it only when old serialized data should be rejected.
	 */
	private static final long serialVersionUID = 3515147403443883387L;

	/**
	 * 以Portal方式登录MIP
	 */
	public static final String USER_LOGIN_WAP = "WAP";
	
	/**
	 * 以Codemill方式登录MIP
	 */
	public static final String USER_LOGIN_CMPOP = "CMPOP";
	
	/**
	 * 以CodemillSMTP方式登录MIP
	 */
	public static final String USER_LOGIN_CMSMTP = "CMSMTP";
	
	/**
	 * 以MIP方式登录MIP
	 */
	public static final String USER_LOGIN_MIP = "MIP";
	
	/**
	 * 以WEB方式登录
	 */
	public static final String USER_LOGIN_WEB = "WEB";
	
	/**
	 * setId stores this same fixed string when it is given null, so such an entity's id compares
	 * equal to this constant.
	 */
	public static final String Admin_UID = "00000000000000000000000000000000";
	
	/**
	 * 用户不存在
	 * */
	public static final String UserNotExist = MipUi.get("miplib_MipSysuser_1");
	
	/**
	 * 数字证书登录
	 */
	public static final String USER_TYPE_CLIENT="CLIENT";
	/**
	 * WAP接口
	 */
	public static final String USER_TYPE_WAP="WAP";
	/**
	 * 短信接口
	 */
	public static final String USER_TYPE_SMS ="SMS";
	/**
	 * 彩信接口
	 */
	public static final String USER_TYPE_MMS= "MMS";
	/**
	 * 快捷登录
	 */
	public static final String USER_TYPE_WEB = "WEB";
	
	/**
	 * 用户登录类型：普通登录
	 */
	public static final int USR_LOGIN_TYPE_USER = 0;
	/**
	 * 用户登录类型：企业管理员登录
	 */
	public static final int USR_LOGIN_TYPE_ENMANAGER = 1;
	/**
	 * 用户登录类型：000系统管理员登录
	 */
	public static final int USR_LOGIN_TYPE_CTCCMANAGER = 2;
	
	/**
	 * 用户登录类型：员工通讯录管理员登录
	 */
	public static final int USR_LOGIN_TYPE_EMPLOYEEMANAGER = 3;
	
	/**
	 * 管理端登录用户类型
	 */
	public static final int USR_LOGIN_TYPE_DHPERIOD = 4;
	
	/**
	 * 用户皮肤功能类别:OA皮肤
	 */
	public static final int USER_CATEGORY_OA = 0;
	/**
	 * 用户皮肤功能类别:日历皮肤
	 */
	public static final int USER_CATEGORY_CALENDAR = 1;
	/**
	 * 用户皮肤功能类别:连信皮肤
	 */
	public static final int USER_CATEGORY_CONTACT = 2;
	/**
	 * 用户皮肤功能类别:业务皮肤
	 */
	public static final int USER_CATEGORY_BIZ = 3;
	/**
	 * 用户皮肤功能类别:消息位置—订阅号皮肤
	 */
	public static final int USER_CATEGORY_MESSAGESUB = 4;
	/**
	 * 用户皮肤功能类别:消息位置—应用号皮肤
	 */
	public static final int USER_CATEGORY_MESSAGEAPP = 5;
	/**
	 * 用户皮肤功能类别:帮助皮肤
	 */
	public static final int USER_CATEGORY_HELP = 7;
	/**
	 * 用户皮肤功能类别:系统皮肤
	 */
	public static final int USER_CATEGORY_SYS = 6;
	
	public static final int SMS_MAX_NUM = 500;
	
	public static final int SMS_MIN_NUM = 0;

	/**
	 * Starts as "" rather than null. On first save the uuid generator named on getId supplies the
	 * key.
	 */
	private String id = "";

	private String username = "";

	private String password = "";

	private String idtype = "";

	private String idno = "";

	private java.util.Calendar lastactivitytime;

	private String companytel = "";

	private String truename = "";

	private String comment = "";

	private boolean iswork;

	private boolean isonline;

	/**
	 * Primitive booleans default to false, so a new user is neither enabled, online nor at work
	 * until the matching setter is called.
	 */
	private boolean enable;

	private String usertype = "";

	private String logintype = "";

	private int logincount;

	private String city = "";

	private String mobile = "";

	private int orders;
	
	private boolean needemn;
	
	private java.util.Calendar createtime;
	
	private String branchid = "";
	
	private String mobiletypeid = "";
	
	private String hometel = "";
	
	private String ssoid = "";
	
	private boolean ismipuser;
	
	private java.util.Calendar modifytime;
	
	private int errorcount;
	
	/**
	 * Like errorcount, only the setters change this timestamp. No method here counts or resets
	 * login errors.
	 */
	private java.util.Calendar errortime;
	
	/**
	 * A new entity starts with this comma-separated value. The class stores and returns it as one
	 * string and never splits or checks it.
	 */
	private String quickto = "0,1,2,3,4";
	
	private boolean ismipssluser = false;
	
	private boolean isdelcert = false;
	
	private String enterpriseid = "";
	
	private String email = "";
	
	private Element extverify = null; 
	
	private String c1 = "";
	
	private String c2 = "";
	
	private String c3 = "";
	
	private String c4 = "";
	
	private String c5 = "";
	
	private String servicenum = "";
	
	/**
	 * Starts at -1 rather than 0, so a new entity stays distinguishable from one whose quota was
	 * explicitly set to zero.
	 */
	private int quota = -1;
	
	private int send = 0;
	
	/**
	 * Defaults to 0, the value of _IS_CONTACT; _IS_USER is 1. setIscontact accepts any int, not
	 * only these two.
	 */
	private int iscontact = 0;
	
	public static final int _IS_CONTACT = 0;
	
	public static final int _IS_USER = 1;
	
	private String birthday = "";
	
	/**
	 * Defaults to 1 and is kept as a plain int with no range check in setSex.
	 */
	private int sex = 1;
	
	private String nationality = "";

	/**
	 * Capitalised field name. The mapped property comes from getOrigo/setOrigo, not from this
	 * field.
	 */
	private String Origo = "";
	
	private String birthplace = "";

	private String position = "";
	
	private String political_status = "";
	
	private String education = "";
	
	private String school = "";
	
	private String QQ = "";
	
	private String MSN = "";
	
	private String short_num = "";
	
	private String photo = "";
	
	private String lastlogin = "";
	
	private java.util.Calendar limittime;
	
	private String user_mobiletypeid = "";
	
	/**
	 * Separate column from mobiletypeid. Unlike getMobiletypeid, this getter returns a stored null
	 * unchanged.
	 */
	public String getUser_mobiletypeid() {
		return user_mobiletypeid;
	}

	public void setUser_mobiletypeid(String user_mobiletypeid) {
		this.user_mobiletypeid = user_mobiletypeid;
	}
	
	public Calendar getLimittime() {
		return limittime;
	}

	public void setLimittime(Calendar limittime) {
		this.limittime = limittime;
	}
	
	public int getIscontact() {
		return iscontact;
	}

	public void setIscontact(int iscontact) {
		this.iscontact = iscontact;
	}

	/**
	 * A new entity starts at 3. A loaded one takes the stored column value through setMscVersion
	 * instead.
	 */
	private int mscVersion=3;
	/**
	 * No initializer, so unlike most string fields in this class it stays null until set.
	 */
	private String operatingSysuser;

	public int getMscVersion() {
		return mscVersion;
	}

	public void setMscVersion(int mscVersion) {
		this.mscVersion = mscVersion;
	}

	public String getOperatingSysuser() {
		return operatingSysuser;
	}

	public void setOperatingSysuser(String operatingSysuser) {
		this.operatingSysuser = operatingSysuser;
	}
	
	@Id
	@GeneratedValue(generator = "system-uuid")
	@GenericGenerator(name = "system-uuid", strategy = "uuid")
	public String getId() {
		 return id;
	}

	public void setId(String id) {
		// A null argument is replaced by the Admin_UID string instead of being stored, so the
		// field never holds null. Any other value, including "", is kept as given.
		if(id==null) this.id="00000000000000000000000000000000";
		else this.id = id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Mapped to column comment_ as a large object. Eager fetch loads the text with the row instead
	 * of on first access.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "comment_", nullable = true)
	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCompanytel() {
		return companytel;
	}

	public void setCompanytel(String companytel) {
		this.companytel = companytel;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getIdtype() {
		// A stored null comes back as "". Hibernate reads properties through getters, so "" is
		// also the value it sees when it next saves the entity.
		if(idtype==null) return "";
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public boolean isIsonline() {
		return isonline;
	}

	public void setIsonline(boolean isonline) {
		this.isonline = isonline;
	}

	public boolean isIswork() {
		return iswork;
	}

	public void setIswork(boolean iswork) {
		this.iswork = iswork;
	}

	public java.util.Calendar getLastactivitytime() {
		return lastactivitytime;
	}

	public void setLastactivitytime(java.util.Calendar lastactivitytime) {
		this.lastactivitytime = lastactivitytime;
	}

	public int getLogincount() {
		return logincount;
	}

	public void setLogincount(int logincount) {
		this.logincount = logincount;
	}

	public String getLogintype() {
		// Same null-to-"" rule as getIdtype, which lets callers compare the result with the
		// USER_LOGIN_* strings without a null check.
		if(logintype==null) return "";
		return logintype;
	}

	public void setLogintype(String logintype) {
		this.logintype = logintype;
	}
	
	/**
	 * Column is need_emn, not the default property name needemn.
	 */
	@Column(name="need_emn")
	public boolean isNeedemn() {
		return needemn;
	}

	public void setNeedemn(boolean needemn) {
		this.needemn = needemn;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getMobile() {
		// Returns "" for a null mobile, like getIdtype.
		if(mobile==null) return "";
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	
	/**
	 * Column is orders_, not the default property name orders.
	 */
	@Column(name="orders_")
	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	public String getBranchid() {
		return branchid;
	}

	public void setBranchid(String branchid) {
		this.branchid = branchid;
	}

	/**
	 * Calendar timestamps start null. Nothing in this class fills createtime or modifytime
	 * automatically, so callers must set them.
	 */
	public Calendar getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Calendar createtime) {
		this.createtime = createtime;
	}

	public String getHometel() {
		return hometel;
	}

	public void setHometel(String hometel) {
		this.hometel = hometel;
	}

	public String getMobiletypeid() {
		// Returns "" for null, unlike getUser_mobiletypeid, which maps a different column.
		if(mobiletypeid==null) return "";
		return mobiletypeid;
	}

	public void setMobiletypeid(String mobiletypeid) {
		this.mobiletypeid = mobiletypeid;
	}

	public String getSsoid() {
		return ssoid;
	}

	public void setSsoid(String ssoid) {
		this.ssoid = ssoid;
	}
	
	public boolean isIsmipuser() {
		return ismipuser;
	}


	public void setIsmipuser(boolean ismipuser) {
		this.ismipuser = ismipuser;
	}

	public String getEnterpriseid() {
		return enterpriseid;
	}

	public void setEnterpriseid(String enterpriseid) {
		this.enterpriseid = enterpriseid;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Calendar getModifytime() {
		return modifytime;
	}

	public void setModifytime(Calendar modifytime) {
		this.modifytime = modifytime;
	}
	
	public int getErrorcount() {
		return errorcount;
	}

	public void setErrorcount(int errorcount) {
		this.errorcount = errorcount;
	}

	public Calendar getErrortime() {
		return errortime;
	}

	public void setErrortime(Calendar errortime) {
		this.errortime = errortime;
	}

	public String getQuickto() {
		return quickto;
	}

	public void setQuickto(String quickto) {
		this.quickto = quickto;
	}
	
	public String getC1() {
		return c1;
	}

	public void setC1(String c1) {
		this.c1 = c1;
	}

	public String getC2() {
		return c2;
	}

	public void setC2(String c2) {
		this.c2 = c2;
	}

	public String getC3() {
		return c3;
	}

	public void setC3(String c3) {
		this.c3 = c3;
	}

	public String getC4() {
		return c4;
	}

	public void setC4(String c4) {
		this.c4 = c4;
	}

	public String getC5() {
		return c5;
	}

	public void setC5(String c5) {
		this.c5 = c5;
	}

	public String getServicenum() {
		return servicenum;
	}

	public void setServicenum(String servicenum) {
		this.servicenum = servicenum;
	}
	
	@Transient
	public Element getExtverify() {
		return extverify;
	}

	public void setExtverify(Element extverify) {
		this.extverify = extverify;
	}


	public int getQuota() {
		return quota;
	}


	public void setQuota(int quota) {
		this.quota = quota;
	}


	public int getSend() {
		return send;
	}


	public void setSend(int send) {
		this.send = send;
	}
	
	/**
	 * Getter of property nationality
	 */
	public String getNationality() {
		return nationality;
	}
	
	/**
	 * Setter of property nationality
	 * 
	 * @param nationality
	 *            the nationality to set
	 */
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	
	/**
	 * Getter of property Origo
	 */
	public String getOrigo() {
		return Origo;
	}
	
	/**
	 * Setter of property Origo
	 * 
	 * @param Origo
	 *            the Origo to set
	 */
	public void setOrigo(String Origo) {
		this.Origo = Origo;
	}
	
	/**
	 * Getter of property birthplace
	 */
	public String getBirthplace() {
		return birthplace;
	}
	

	/**
	 * Setter of property birthplace
	 * 
	 * @param birthplace
	 *            the birthplace to set
	 */
	public void setBirthplace(String birthplace) {
		this.birthplace = birthplace;
	}
	
	/**
	 * Getter of property position
	 */
	public String getPosition() {
		return position;
	}
	/**
	 * Setter of property position
	 * 
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}
	
	/**
	 * Getter of property political_status
	 */
	public String getPolitical_status() {
		return political_status;
	}
	


	/**
	 * Setter of property political_status
	 * 
	 * @param political_status
	 *            the political_status to set
	 */
	public void setPolitical_status(String political_status) {
		this.political_status = political_status;
	}
	
	/**
	 * Getter of property education
	 */
	public String getEducation() {
		return education;
	}
	

	/**
	 * Setter of property education
	 * 
	 * @param education
	 *            the education to set
	 */
	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * Getter of property school
	 */
	public String getSchool() {
		return school;
	}
	
	/**
	 * Setter of property school
	 * 
	 * @param school
	 *            the school to set
	 */
	public void setSchool(String school) {
		this.school = school;
	}
	
	/**
	 * Getter of property MSN
	 */
	public String getMSN() {
		return MSN;
	}
	
	/**
	 * Setter of property MSN
	 * 
	 * @param MSN
	 *           the MSN to set
	 */
	public void setMSN(String MSN) {
		this.MSN = MSN;
	}
	/**
	 * Getter of property short_num
	 */
	public String getShort_num() {
		return short_num;
	}
	
	/**
	 * Setter of property short_num
	 * 
	 * @param short_num
	 *                  the short_num to set
	 */
	public void setShort_num(String short_num) {
		this.short_num=short_num;
	}
	
	/**
	 * getter of properties sex
	 */
	public int getSex() {
		return sex;
	}
	
	/**
	 * setter of properties sex 
	 * 
	 * @param sex
	 * the sex to set
	 */
	public void setSex(int sex){
		this.sex = sex;
	}
	
	/**
	 * Getter of property QQ
	 */
	public String getQQ() {
		// For an all-capital name like this, JavaBeans naming keeps the property name as QQ;
		// getMSN works the same way.
		return QQ;
	}
	
	/**
	 * Setter of property QQ
	 * 
	 * @param QQ
	 *           the QQ to set
	 */
	public void setQQ(String QQ) {
		this.QQ = QQ;
	}
	
	/**
	 * Getter of property birthday
	 */
	public String getBirthday() {
		return birthday;
	}
	
	/**
	 * Setter of property birthday
	 * 
	 * @param birthday
	 *            the birthday to set
	 */
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	
	/**
	 * Getter of property photo
	 */
	public String getPhoto() {
		return photo;
	}
	
	/**
	 * Setter of property photo
	 * 
	 * @param photo
	 *           the photo to set
	 */
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	
	public boolean isIsmipssluser() {
		return ismipssluser;
	}

	public void setIsmipssluser(boolean ismipssluser) {
		this.ismipssluser = ismipssluser;
	}

	public boolean isIsdelcert() {
		return isdelcert;
	}

	public void setIsdelcert(boolean isdelcert) {
		this.isdelcert = isdelcert;
	}

	

	/**
	 * Kept as a plain string, unlike the Calendar timestamp fields, so no date conversion happens
	 * here.
	 */
	public String getLastlogin() {
		return lastlogin;
	}

	public void setLastlogin(String lastlogin) {
		this.lastlogin = lastlogin;
	}
	
}
