/*
 * Handles single sign-on user synchronisation over HTTP. The request body is parsed as XML and the
 * header fields action and enterpriseid are checked. For the action ssosyncuserinfo, a system user
 * found by username is updated, or a new one is created, from the fields under /msc/data. A
 * response document is built from a fixed template, its header is filled in step by step, and
 * outPrint writes it back. Each validation failure sets a code and message and returns at once, so
 * at most one document is written per request.
 */
package com.calvolia.mip.plugin.mdpdhmi.web;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.datamanager.MipBranchManager;
import com.calvolia.mip.dataaccess.datamanager.MipEnterpriseConfigManager;
import com.calvolia.mip.dataaccess.vo.MipBranch;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipRole;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.dataaccess.vo.MipUserRole;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.service.exception.RoleNotExistException;
import com.calvolia.mip.service.exception.RolePermissionNotExistException;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.impl.PermissionServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;

import java.io.IOException;
import java.io.PrintWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Node;

public class DHMISSOServlet extends HttpServlet {

	/**
	 * The same value appears in DHMIWorkFlowServlet; nothing in the shown code depends on it.
	 */
	private static final long serialVersionUID = -5458481355428670997L;
    /**
     * Static so that the static outPrint can log the outgoing XML as well as doGet.
     */
    protected static Logger log = Logger
            .getLogger(DHMISSOServlet.class);

    /**
     * Destruction of the servlet. <br>
     */
    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Does all the work for both GET and POST, since doPost delegates here. The XML is always read
     * from the request body, never from query parameters.
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        Document requestDocument = null;
		// These beans are fetched from ServerConfig.beanFacotry on every request rather than held
		// in fields, so the servlet keeps no state of its own between calls.
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipBranchManager mipBranchManager = (MipBranchManager) ServerConfig.beanFacotry.getBean("mipBranchManager");
        MipEnterpriseConfigManager mipEnterpriseConfigManager = (MipEnterpriseConfigManager) ServerConfig.beanFacotry.getBean("mipEnterpriseConfigManager");
		// Template for every reply. Later steps fill the empty elements in place with setText, so
		// each selectSingleNode path used below must exist in this string.
		String respxmlstr = "<msc type=\"SSO\"><respheader><enterpriseid/><serviceid/><ver/><action/><resptime/><respno/><respmsg/></respheader></msc>";
        Document respxml = null;
		try {
			respxml = DocumentHelper.parseText(respxmlstr);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
        try {
            // Any failure to read or parse the body, for example an empty or malformed body, lands
            // in the catch below and is answered with code 404.
            requestDocument = XmlHelper.openXmlDocument(request.getInputStream());
            log.debug("------------------receive XML------------------");
            log.debug(requestDocument.asXML());
        } catch (Exception e) {
        	respxml.selectSingleNode("/msc/respheader/respno").setText("404");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_153);
            outPrint(respxml, response);
            return;
        }
        Node actionNode = requestDocument
                .selectSingleNode("/msc/reqheader/action");
        String action = actionNode.getText();
        // StringUtils.isEmpty rejects only null or "", so an action made of spaces passes this
        // check here. It then fails the ssosyncuserinfo match and writes no reply.
        if (StringUtils.isEmpty(action)) {
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_159);
            outPrint(respxml, response);
            return;
        }
        // The action is echoed into the reply before enterpriseid is checked, so a 204 for a
        // missing enterpriseid still carries the action.
        respxml.selectSingleNode("/msc/respheader/action").setText(action);

        Node enterprisecodeNode = requestDocument
                .selectSingleNode("/msc/reqheader/enterpriseid");
        String enterprisecode = enterprisecodeNode.getText();
        if (StringUtils.isEmpty(enterprisecode)) {
        	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
        	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_160);
            outPrint(respxml, response);
            return;
        }
		// The reply echoes the caller's enterpriseid as received. It is not used to choose the
		// enterprise config, which is taken from loadAll below.
		respxml.selectSingleNode("/msc/respheader/enterpriseid").setText(enterprisecode);
		respxml.selectSingleNode("/msc/respheader/serviceid").setText("OA");
		respxml.selectSingleNode("/msc/respheader/ver").setText("300");
		Date date = new Date();
		// A new SimpleDateFormat per request, giving local server time such as 2024-03-05
		// 14:07:09.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		respxml.selectSingleNode("/msc/respheader/resptime").setText(sf.format(date));

        // The match ignores case, so SSOSyncUserInfo and ssosyncuserinfo are treated alike. For
        // any other action nothing is written to the response.
        if (action.toLowerCase().equals("ssosyncuserinfo")) {
        	Node usernameNode = requestDocument
            .selectSingleNode("/msc/data/username");
        	String username = usernameNode.getText();
            // username, userid and mobile are checked in that order. The first empty one decides
            // the 204 message that is returned.
            if (StringUtils.isEmpty(username)) {
            	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
            	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_154);
                outPrint(respxml, response);
                return;
            }

            Node useridNode = requestDocument
            .selectSingleNode("/msc/data/userid");
    		String userid = useridNode.getText();
            if (StringUtils.isEmpty(userid)) {
            	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
            	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_155);
                outPrint(respxml, response);
                return;
            }
            
            Node mobileNode = requestDocument
            .selectSingleNode("/msc/data/mobile");
            String mobile = mobileNode.getText();
            if (StringUtils.isEmpty(mobile)) {
            	respxml.selectSingleNode("/msc/respheader/respno").setText("204");
            	respxml.selectSingleNode("/msc/respheader/respmsg").setText(LocaleUtils.mdp_Resources_161);
                outPrint(respxml, response);
                return;
            }
            MipEnterpriseConfig mec = null;
            MipBranch branch = null;
            try {
            	List<MipEnterpriseConfig> list = mipEnterpriseConfigManager.loadAll();
            	// Both branches take element 0, so any non-empty list uses its first config. A
            	// null or empty list leaves mec null, which skips the sync below, but code 0 is
            	// still returned.
            	if(list != null && list.size() > 1) mec = list.get(0);
            	else if(list != null && list.size() == 1) mec = list.get(0);
            	if(mec != null) branch = (MipBranch) mipBranchManager.getByPk(mec.getBranchid());
            	// Sync runs only when the config's branch exists, SSO is enabled, and the SSO type
            	// equals dhmi ignoring case. Otherwise the user store is untouched and the reply
            	// still reports 0.
            	if(branch != null && mec != null && mec.isEnablesso() && mec.getSsotype().toLowerCase().equals("dhmi")){
                	List<MipSysuser> listuser = mipSysuserServiceImpl.findMipSysuserByUserName(username);
                	// An existing user is matched by username only, and only the first match is
                	// updated. The incoming userid is stored as its ssoid and mobile is
                	// overwritten.
                	if (listuser != null && listuser.size() != 0) {
        				MipSysuser olduser = listuser.get(0);
        				olduser.setSsoid(userid);
        				olduser.setMobile(mobile);
        				// Each optional field below overwrites the stored value only when its
        				// element is present and non-empty. Omitting an element keeps the user's
        				// current value.
        				Node passwdNode = requestDocument.selectSingleNode("/msc/data/passwd");
        				if(passwdNode != null && !StringUtils.isEmpty(passwdNode.getText())){
            				String passwd = passwdNode.getText();
                    		if(passwd.length() > 0){
                    			try {
        							// The password is AES-encrypted with AESCrypto using the
        							// literal key bytes, and the cipher bytes are Base64-encoded.
        							// The encoded text is what setPassword stores.
        							passwd = Base64Helper.base64Encode(AESCrypto.encrypt("AES_KEY_16_BYTES".getBytes(), passwd.getBytes()));
        						} catch (InvalidKeyException e) {
        							e.printStackTrace();
        						} catch (NoSuchAlgorithmException e) {
        							e.printStackTrace();
        						} catch (NoSuchPaddingException e) {
        							e.printStackTrace();
        						} catch (IllegalBlockSizeException e) {
        							e.printStackTrace();
        						} catch (BadPaddingException e) {
        							e.printStackTrace();
        						}
                    		}
        					olduser.setPassword(passwd);
        				}
        		        Node enableNode = requestDocument.selectSingleNode("/msc/data/enable");
        		        if(enableNode != null && !StringUtils.isEmpty(enableNode.getText())){
        		        	// Only the text true, in any case, gives true. Any other non-empty
        		        	// text, such as yes or 1, disables the user.
        		        	boolean enable = enableNode.getText().toLowerCase().equals("true");
        					olduser.setEnable(enable);
        		        }
        		        Node isworkmodelNode = requestDocument.selectSingleNode("/msc/data/isworkmodel");
        				if(isworkmodelNode != null && !StringUtils.isEmpty(isworkmodelNode.getText())){
            				boolean isworkmodel = isworkmodelNode.getText().toLowerCase().equals("true");
        					olduser.setIswork(isworkmodel);
        				}
        		        Node idtypeNode = requestDocument.selectSingleNode("/msc/data/idtype");
        				if(idtypeNode != null && !StringUtils.isEmpty(idtypeNode.getText())){
            				String idtype = idtypeNode.getText();
        					olduser.setIdtype(idtype);
        				}
        		        Node idnoNode = requestDocument.selectSingleNode("/msc/data/idno");
        				if(idnoNode != null && !StringUtils.isEmpty(idnoNode.getText())){
            				String idno = idnoNode.getText();
        					olduser.setIdno(idno);
        				}
        				Node companytelNode = requestDocument.selectSingleNode("/msc/data/companytel");
        				if(companytelNode != null && !StringUtils.isEmpty(companytelNode.getText())){
            				String companytel = companytelNode.getText();
        					olduser.setCompanytel(companytel);
        				}
        				Node truenameNode = requestDocument.selectSingleNode("/msc/data/truename");
        				if(truenameNode != null && !StringUtils.isEmpty(truenameNode.getText())){
            				String truename = truenameNode.getText();
        					olduser.setTruename(truename);
        				}
        				Node hometelNode = requestDocument.selectSingleNode("/msc/data/hometel");
        				if(hometelNode != null && !StringUtils.isEmpty(hometelNode.getText())){
            				String hometel = hometelNode.getText();
        					olduser.setHometel(hometel);
        				}
        				// All field changes made above are saved in this single call. Nothing is
        				// persisted for this user before this point.
        				mipSysuserServiceImpl.updateMipSysuserDirect(olduser);
                	}else{
                        long index = mipSysuserServiceImpl.getUserPart();
                        if(String.valueOf(StringUtils.lastIndexOf(username, (char) index)).length() > 0){
                            throw new IllegalArgumentException(String.valueOf(StringUtils.lastIndexOf(username, (char) index)));
                        }
                        // For a new user, defaults come from the matched branch. Both enterpriseid
                        // and branchid take the branch id, and usertype and mobiletypeid are fixed
                        // values.
                        MipSysuser mipSysuser = new MipSysuser();
        				mipSysuser.setEnterpriseid(branch.getId());
        				mipSysuser.setBranchid(branch.getId());
                        mipSysuser.setIsmipuser(true);
                        mipSysuser.setMobile(mobile);
                        mipSysuser.setUsername(username);
                        mipSysuser.setMobiletypeid("00000000000000000000000000000001");
                        mipSysuser.setUsertype("CLIENT");
                        // Unlike the update path, absent optional fields are not skipped here.
                        // Strings default to "", and enable and isworkmodel default to true.
                        String passwd = "";
        				Node passwdNode = requestDocument.selectSingleNode("/msc/data/passwd");
        				if(passwdNode != null && !StringUtils.isEmpty(passwdNode.getText())){
            				passwd = passwdNode.getText();
        				}
                		// An empty password is stored as "" without encryption. A non-empty one
                		// goes through the same AES and Base64 step as in the update path.
                		if(passwd.length() > 0){
                			try {
    							passwd = Base64Helper.base64Encode(AESCrypto.encrypt("AES_KEY_16_BYTES".getBytes(), passwd.getBytes()));
    						} catch (InvalidKeyException e) {
    							e.printStackTrace();
    						} catch (NoSuchAlgorithmException e) {
    							e.printStackTrace();
    						} catch (NoSuchPaddingException e) {
    							e.printStackTrace();
    						} catch (IllegalBlockSizeException e) {
    							e.printStackTrace();
    						} catch (BadPaddingException e) {
    							e.printStackTrace();
    						}
                		}
        				boolean enable = true;
        		        Node enableNode = requestDocument.selectSingleNode("/msc/data/enable");
        		        if(enableNode != null && !StringUtils.isEmpty(enableNode.getText())){
        		        	enable = enableNode.getText().toLowerCase().equals("true");
        		        }
        				boolean isworkmodel = true;
        				Node isworkmodelNode = requestDocument.selectSingleNode("/msc/data/isworkmodel");
        				if(isworkmodelNode != null && !StringUtils.isEmpty(isworkmodelNode.getText())){
        					isworkmodel = isworkmodelNode.getText().toLowerCase().equals("true");
        				}
        				String idtype = "";
        		        Node idtypeNode = requestDocument.selectSingleNode("/msc/data/idtype");
        				if(idtypeNode != null && !StringUtils.isEmpty(idtypeNode.getText())){
        					idtype = idtypeNode.getText();
        				}
        				String idno = "";
        		        Node idnoNode = requestDocument.selectSingleNode("/msc/data/idno");
        				if(idnoNode != null && !StringUtils.isEmpty(idnoNode.getText())){
        					idno = idnoNode.getText();
        				}
        				String companytel = "";
        				Node companytelNode = requestDocument.selectSingleNode("/msc/data/companytel");
        				if(companytelNode != null && !StringUtils.isEmpty(companytelNode.getText())){
        					companytel = companytelNode.getText();
        				}
        				String truename = "";
        				Node truenameNode = requestDocument.selectSingleNode("/msc/data/truename");
        				if(truenameNode != null && !StringUtils.isEmpty(truenameNode.getText())){
        					truename = truenameNode.getText();
        				}
        				String hometel = "";
        				Node hometelNode = requestDocument.selectSingleNode("/msc/data/hometel");
        				if(hometelNode != null && !StringUtils.isEmpty(hometelNode.getText())){
        					hometel = hometelNode.getText();
        				}
        				mipSysuser.setTruename(truename);
        				mipSysuser.setPassword(passwd);
        				mipSysuser.setEnable(enable);
        				mipSysuser.setIswork(isworkmodel);
        				mipSysuser.setIdtype(idtype);
        				mipSysuser.setIdno(idno);
        				mipSysuser.setCompanytel(companytel);
        				mipSysuser.setHometel(hometel);
        				// The user must be created first, because the role below reads
        				// mipSysuser.getId() after this call to link the user.
        				mipSysuserServiceImpl.createMipSysuserDirect(mipSysuser);
        		
        				MipUserRole userRole = new MipUserRole();
        				// Every newly created user gets the common user role in the same branch.
        				// Existing users keep their roles, because the update path does not touch
        				// roles.
        				userRole.setRoleid(MipRole.CommonUserRoleId);
        				userRole.setUserid(mipSysuser.getId());
        				userRole.setBranchid(branch.getId());
        				
        				// The permission service is looked up only here, since only newly created
        				// users need a role row.
        				PermissionServiceImpl permissionServiceImpl = (PermissionServiceImpl) ServerConfig.beanFacotry.getBean("permissionServiceImpl");
        				permissionServiceImpl.createUserRole(userRole);
                	}
            	}
            	// Code 0 is written whenever the steps above finish without one of the caught
            	// exceptions, whether or not a user was changed.
            	respxml.selectSingleNode("/msc/respheader/respno").setText("0");
                outPrint(respxml, response);
                return;
			} catch (DaoException e) {
				// When a DAO or role exception is caught, the trace is printed and doGet returns
				// without writing any reply body.
				e.printStackTrace();
			} catch (RoleNotExistException e1) {
				e1.printStackTrace();
			} catch (RolePermissionNotExistException e1) {
				e1.printStackTrace();
			}
        }
    }

    /**
     * Shared by all replies. The character encoding is set before getWriter is called, because the
     * servlet API ignores later changes once the writer has been obtained. No content type is set
     * here.
     */
    public static void outPrint(Document doc, HttpServletResponse response)
            throws IOException {
        response.setCharacterEncoding("utf-8");
        PrintWriter out = response.getWriter();
        // println adds a line separator after the XML. The same document is then serialised again,
        // only for the debug log.
        out.println(doc.asXML());
        log.debug("------------------send XML------------------");
        log.debug(doc.asXML());
    }

    /**
     * The doPost method of the servlet. <br>
     * 
     * This method is called when a form has its tag value method equals to
     * post.
     * 
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // POST and GET behave identically, since both read the XML from the request body.
        doGet(request, response);
    }

    /**
     * Initialization of the servlet. <br>
     * 
     * @throws ServletException if an error occurs
     */
    @Override
    public void init() throws ServletException {
    }
}
