/*
 * Handles a posted XML single sign-on request. It parses the body, checks the header fields, and
 * for the ssoVerifyUser action checks the username and password against a stored user record. On a
 * match it finds the user's MdpExtention, decrypts its stored password with decryptPassword, and
 * passes it to MdpSSOServiceImpl.MdpSSO. When that call's return element reads 1, its result is
 * copied into the response. Every outcome is written back through outPrint as one XML document
 * built from a fixed template, with respno carrying the result code.
 */
package com.calvolia.mip.plugin.mdp.sso;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.service.impl.MdpSSOServiceImpl;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.crypto.AESCrypto;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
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
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

import java.util.Base64;

public class SSOServlet extends HttpServlet {

	public void destroy() {
		super.destroy();
	}

	/**
	 * The service beans are fetched from ServerConfig.beanFacotry on each request. Every exit path
	 * fills respno and respmsg as needed, calls outPrint and returns.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		MdpExtentionServiceImpl mdpExtentionServiceImpl = null;
		MipSysuserServiceImpl mipSysuserServiceImpl = null;
		mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry
				.getBean("mdpExtentionServiceImpl");
		mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry
				.getBean("mipSysuserServiceImpl");

		// respno and respmsg start empty until a branch fills them. The DC and CA defaults are
		// overwritten with the request's values only after header validation passes, so early
		// error responses still carry the defaults.
		String respXmlStr = "<msc type=\"SSO\">"
				+ "<respheader>"
				+ "<sysid/>"
				+ "<enterpriseid>DC</enterpriseid>"
				+ "<serviceid>CA</serviceid>" + "<ver>4.5</ver>"
				+ "<action/>" + "<resptime/>" + "<respno/>" + "<respmsg/>"
				+ "</respheader>" + "<data>" + "<paramlist/>" + "</data>"
				+ "</msc>";
		System.out.println("MDP DHMI SSO LOGIN ....");
		Document reqDoc = null;
		Document respDoc = null;
		try {
			// The template is a constant and the catch only prints the trace, so everything below
			// assumes respDoc is non-null.
			respDoc = DocumentHelper.parseText(respXmlStr);
		} catch (DocumentException e1) {
			e1.printStackTrace();
		}
		try {
			// Any failure to read or parse the request body becomes respno 404 before any field is
			// inspected.
			reqDoc = XmlHelper.openXmlDocument(request.getInputStream());
		} catch (Exception e) {
			respDoc.selectSingleNode("/msc/respheader/respno").setText("404");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_97);
			outPrint(respDoc, response);
			return;
		}

		Node enterprisecodeNode = reqDoc
				.selectSingleNode("/msc/reqheader/enterpriseid");
		Node serviceidNode = reqDoc
				.selectSingleNode("/msc/reqheader/serviceid");
		Node sysidNode = reqDoc.selectSingleNode("/msc/reqheader/sysid");
		Node verNode = reqDoc.selectSingleNode("/msc/reqheader/ver");
		Node actionNode = reqDoc.selectSingleNode("/msc/reqheader/action");

		// sysid may be absent, while the other four nodes must exist. serviceid is checked for
		// presence but never for blank text.
		if (enterprisecodeNode == null || serviceidNode == null
				|| verNode == null || actionNode == null) {
			respDoc.selectSingleNode("/msc/respheader/respno").setText("404");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_98);
			outPrint(respDoc, response);
			return;
		}

		String enterprisecode = enterprisecodeNode.getText();
		// sysid is optional
		String sysid = sysidNode == null ? "" : sysidNode.getText();
		String serviceid = serviceidNode.getText();
		String ver = verNode.getText();
		String action = actionNode.getText();

		// The blank checks run in the order enterpriseid, ver, action, and only the first failure
		// is reported (201, 203, 204).
		if (StringUtils.isBlank(enterprisecode)) {
			respDoc.selectSingleNode("/msc/respheader/respno").setText("201");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_99);
			outPrint(respDoc, response);
			return;
		}

		if (StringUtils.isBlank(ver)) {
			respDoc.selectSingleNode("/msc/respheader/respno").setText("203");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_100);
			outPrint(respDoc, response);
			return;
		}
		if (StringUtils.isBlank(action)) {
			respDoc.selectSingleNode("/msc/respheader/respno").setText("204");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_101);
			outPrint(respDoc, response);
			return;
		}

		// Request header values are echoed into the response only once they have passed
		// validation.
		respDoc.selectSingleNode("/msc/respheader/enterpriseid").setText(
				enterprisecode);
		respDoc.selectSingleNode("/msc/respheader/sysid").setText(sysid);
		respDoc.selectSingleNode("/msc/respheader/serviceid").setText(serviceid);
		respDoc.selectSingleNode("/msc/respheader/ver").setText(ver);
		// A new formatter is built per request, so no formatter is shared between threads. The
		// time is written in the server's default time zone as a 19-character string.
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		respDoc.selectSingleNode("/msc/respheader/resptime").setText(
				sf.format(date));

		// The action is compared after lower-casing, so SSOVERIFYUSER and ssoVerifyUser both
		// match. The response echoes the fixed spelling ssoVerifyUser.
		if (action.toLowerCase().equals("ssoverifyuser")) {

			// These three elements are added under data. status stays -1 on every path except the
			// success path, which sets it to 0.
			Element statusElem = ((Element) respDoc
					.selectSingleNode("/msc/data")).addElement("status");
			Element useridElem = ((Element) respDoc
					.selectSingleNode("/msc/data")).addElement("userid");
			Element descElem = ((Element) respDoc.selectSingleNode("/msc/data"))
					.addElement("description");
			statusElem.setText("-1");

			Node usernameNode = reqDoc.selectSingleNode("/msc/data/username");
			Node passwdNode = reqDoc.selectSingleNode("/msc/data/passwd");

			// A missing username or passwd node gives 301, while a present but blank one gives
			// 302.
			if (usernameNode == null) {
				respDoc.selectSingleNode("/msc/respheader/respno").setText(
						"301");
				respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
						LocaleUtils.mdp_Resources_102);
				outPrint(respDoc, response);
				return;
			}

			if (passwdNode == null) {
				respDoc.selectSingleNode("/msc/respheader/respno").setText(
						"301");
				respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
						LocaleUtils.mdp_Resources_103);
				outPrint(respDoc, response);
				return;
			}

			String username = usernameNode.getText();
			String passwd = passwdNode.getText();

			if (StringUtils.isBlank(username)) {
				respDoc.selectSingleNode("/msc/respheader/respno").setText(
						"302");
				respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
						LocaleUtils.mdp_Resources_104);
				outPrint(respDoc, response);
				return;
			}

			if (StringUtils.isBlank(passwd)) {
				respDoc.selectSingleNode("/msc/respheader/respno").setText(
						"302");
				respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
						"接受到的XML有误，passwd节点不能为空");
				outPrint(respDoc, response);
				return;
			}

			respDoc.selectSingleNode("/msc/respheader/action").setText(
					"ssoVerifyUser");

			try {
				MipSysuser user = null;
				List list = null;
				// Only the first user in the list is used. A null or empty list leaves user null
				// and leads to the 302 branch further down.
				if (enterprisecode != null && !enterprisecode.equals("")) {
					list = mipSysuserServiceImpl
							.findMipSysuserListByUsernameAndEnterpriseCode(
									username, enterprisecode);
				} else {
					list = mipSysuserServiceImpl
							.findMipSysuserByUserName(username);
				}
				if (list != null && list.size() > 0) {
					user = (MipSysuser) list.get(0);
				}
				if (user != null) {

					// The stored password is compared to the Base64 text of the MD5 digest of the
					// UTF-8 bytes. The 16-byte digest always encodes to 24 characters ending in
					// two padding signs. If either catch ran, the plain passwd would be compared
					// instead.
					String passwordMd5 = passwd;
					try {
						MessageDigest md5C = MessageDigest.getInstance("MD5");
						Base64.Encoder base64 = Base64.getEncoder();
						passwordMd5 = base64.encodeToString(md5C.digest(passwordMd5
								.getBytes("utf-8")));
					} catch (NoSuchAlgorithmException ex) {
					} catch (UnsupportedEncodingException ex) {
					}
					if (passwordMd5.equals(user.getPassword())) {
						MdpExtention ext = null;
						// With a sysid, the extension for that sysid is used; without one, the
						// first of the user's extensions is taken.
						if (StringUtils.isNotEmpty(sysid)) {
							ext = mdpExtentionServiceImpl
									.getMdpExtentionByUserId(user.getId(),
											sysid);
						} else {
							List<MdpExtention> listExt = mdpExtentionServiceImpl
									.getMdpExtentionListByUserId(user.getId());
							if (listExt != null && listExt.size() > 0) {
								ext = listExt.get(0);
							}
						}
						// If no extension is found, or MdpSSO does not return 1, control leaves
						// this block and reaches the lookup below, which repeats the same lookup
						// and call.
						if (ext != null) {
							String password = decryptPassword(ext.getOapwd());
							Document docReturn = MdpSSOServiceImpl.MdpSSO(ext
									.getOauser(), password, enterprisecode,
									sysid);
							if (docReturn != null) {
								Element elemReturn = (Element) docReturn
										.selectSingleNode("//return");
								if (elemReturn != null
										&& elemReturn.getText()
												.equals("1")) {
									respDoc.selectSingleNode(
											"/msc/respheader/respno").setText(
											"0");
									Element elemParamList = (Element) respDoc
											.selectSingleNode("/msc/data/paramlist");
									// The MdpSSO result is placed under paramlist, so the caller
									// receives it inside the response data.
									elemParamList.appendContent(docReturn
											.getRootElement());
									useridElem.setText(user.getId());
									statusElem.setText("0");
									System.out.println("respDoc:"
											+ respDoc.asXML());
									outPrint(respDoc, response);
									return;
								}
							}
						}
					} else {
						// A wrong password gives 302 with resource 106, and userid is set to -1.
						respDoc.selectSingleNode("/msc/respheader/respno")
								.setText("302");
						respDoc.selectSingleNode("/msc/respheader/respmsg")
								.setText(LocaleUtils.mdp_Resources_106);
						useridElem.setText("-1");
						descElem
								.setText(LocaleUtils.mdp_Resources_106);
						outPrint(respDoc, response);
						return;
					}
					MdpExtention ext = null;
					if (StringUtils.isNotEmpty(sysid)) {
						ext = mdpExtentionServiceImpl
								.getMdpExtentionByUserId(user.getId(), sysid);
					} else {
						List<MdpExtention> listExt = mdpExtentionServiceImpl
								.getMdpExtentionListByUserId(user.getId());
						if (listExt != null && listExt.size() > 0) {
							ext = listExt.get(0);
						}
					}
					if (ext != null) {
						String password = decryptPassword(ext.getOapwd());
						Document docReturn = MdpSSOServiceImpl.MdpSSO(ext
								.getOauser(), password, enterprisecode, sysid);
						if (docReturn != null) {
							Element elemReturn = (Element) docReturn
									.selectSingleNode("//return");
							if (elemReturn != null
									&& elemReturn.getText().equals("1")) {
								respDoc.selectSingleNode(
										"/msc/respheader/respno").setText("0");
								Element elemParamList = (Element) respDoc
										.selectSingleNode("/msc/data/paramlist");
								elemParamList.appendContent(docReturn
										.getRootElement());
								useridElem.setText(user.getId());
								statusElem.setText("0");
								outPrint(respDoc, response);
								return;
							}
						}
						// When MdpSSO returns null or a return other than 1, the response goes out
						// with respno still empty and status -1.
						outPrint(respDoc, response);
						return;
					} else {
						// No extension for the user gives 302. respmsg carries resource 105 while
						// description carries 106.
						respDoc.selectSingleNode("/msc/respheader/respno")
								.setText("302");
						respDoc.selectSingleNode("/msc/respheader/respmsg")
								.setText(LocaleUtils.mdp_Resources_105);
						useridElem.setText("-1");
						descElem
								.setText(LocaleUtils.mdp_Resources_106);
						outPrint(respDoc, response);
						return;
					}
				} else {
					// An unknown user gets the same 302 code and message as a wrong password.
					respDoc.selectSingleNode("/msc/respheader/respno").setText(
							"302");
					respDoc.selectSingleNode("/msc/respheader/respmsg")
							.setText(LocaleUtils.mdp_Resources_106);
					useridElem.setText("-1");
					descElem
							.setText(LocaleUtils.mdp_Resources_106);
					outPrint(respDoc, response);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception from the user lookup, extension lookup, decryption or the MdpSSO
				// call is reported as respno 1 with resource 107.
				respDoc.selectSingleNode("/msc/respheader/respno").setText("1");
				respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
						LocaleUtils.mdp_Resources_107);
				outPrint(respDoc, response);
				return;
			}
		} else {
			// Any other action value gives respno 1 with resource 108. Header fields have already
			// been echoed at this point.
			respDoc.selectSingleNode("/msc/respheader/respno").setText("1");
			respDoc.selectSingleNode("/msc/respheader/respmsg").setText(
					LocaleUtils.mdp_Resources_108);
			outPrint(respDoc, response);
			return;
		}
	}

	/**
	 * Base64-decodes the stored value, AES-decrypts it with a fixed key from the literal's bytes,
	 * decodes the result as UTF-8 and trims it. trim strips leading and trailing characters at or
	 * below U+0020, including NUL. If any listed exception is thrown, the trace is printed and the
	 * input string is returned unchanged, because password is reassigned only after both decoding
	 * steps succeed.
	 */
	public static String decryptPassword(String password) {
		try {
			password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY_".getBytes(),
					Base64Helper.base64Decode(password)), "utf-8");
			password = password.trim();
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
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return password;
	}

	/**
	 * 输出xml
	 * 
	 * @param doc
	 * @param response
	 * @throws IOException
	 */
	public static void outPrint(Document doc, HttpServletResponse response)
			throws IOException {
		// The encoding must be set before getWriter is called, because the servlet API ignores
		// setCharacterEncoding once the writer has been obtained.
		response.setCharacterEncoding("utf-8");
		PrintWriter out = response.getWriter();
		out.println(doc.asXML());
	}

	/**
	 * Initialization of the servlet. <br>
	 * 
	 * @throws ServletException
	 *             if an error occurs
	 */
	public void init() throws ServletException {
	}
}
