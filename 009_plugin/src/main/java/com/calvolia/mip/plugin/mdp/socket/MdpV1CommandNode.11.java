package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.mdp.bs.BsSpider;
import com.calvolia.mip.plugin.mdp.dataaccess.vo.MdpExtention;
import com.calvolia.mip.plugin.mdp.service.impl.MdpExtentionServiceImpl;
import com.calvolia.mip.plugin.mdp.util.XmlUtil;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.mscobject.MSCBinaryObject;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.transform.TransformerException;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MdpV1CommandNode extends CommandNode
{
	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);

	private ClientInfo ci = null; // 客户端信息

	public void JavaExt()
	{
		BsSpider.pos = StringUtil.indexOf("", "http", BsSpider.pos);
		if (BsSpider.pos == -1)
			return;

		String className = "";
		String method = "";
		if (StringUtils.isNotEmpty(dp.getContentString("className")))
			className = dp.getContentString("className");

		if (StringUtils.isNotEmpty(dp.getContentString("method")))
			method = dp.getContentString("method");

		log.debug("调用java扩展...");

		Document doc = null;
		Method m = null;
		Vector<String> v = null;
		if (StringUtils.isNotEmpty(className) && StringUtils.isNotEmpty(method))
		{
			v = new Vector<String>();
			for (int i = 0; ; i++)
				if (null == dp.getContentString("p" + String.valueOf(i + 1)))
					break;
				else
					v.add(dp.getContentString("p" + String.valueOf(i + 1)));

			Class[] arrType = new Class[v.size()];
			Object[] arrParams = new String[v.size()];
			for (int i = 0; i < v.size(); i++)
			{
				arrType[i] = String.class;
				arrParams[i] = v.get(i).toString();
			}

			try
			{
				//使用反射调用
				Class c = Class.forName(className);
				m = c.getMethod(method, arrType);

				doc = (Document) m.invoke(c, arrParams);
				c = null;
			}
			catch (Exception ex)
			{
				try
				{
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>调用java扩展失败,请检查传入的参数</msg></msc>");
				}
				catch (DocumentException e1)
				{
				}
				ex.printStackTrace();
			}

			arrType = null;
			arrParams = null;
			try
			{
				doc = DocumentHelper.parseText(doc.asXML());
			}
			catch (Exception et)
			{
				try
				{
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的XML数据格式不正确</msg></msc>");
				}
				catch (DocumentException e)
				{
					e.printStackTrace();
				}
			}

			if (null == doc || doc.getRootElement() == null || !doc.getRootElement().getName().equals("msc"))
				try
				{
					doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>返回的MSC数据格式不正确</msg></msc>");
				}
				catch (DocumentException e)
				{
					e.printStackTrace();
				}
		}
		else
			try
			{
				doc = DocumentHelper.parseText("<msc type='servermsg'><msg isshow='1'>没有指定调用的类名或方法名!</msg></msc>");
			}
			catch (DocumentException e)
			{
				e.printStackTrace();
			}

		MSCBinaryObject bins = new MSCBinaryObject();
		try
		{
			bins.setBinary(doc.asXML().getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		DataPackageOut dps = new DataPackageOut(dp.getTrId(), ci);
		dps.setCommandType(dp.getCommandType());
		dps.setMscObject(bins);
		handle.SocketSend(session, dps);

		m = null;
		v = null;
		className = null;
		method = null;
		doc = null;
	}

	//mdp_userext_list.xsl
	private void getUserExtList()
	{
		//获取MDP配置的oa用户列表
		String userId = ci.getUid();

		//构建扩展文档
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		elemRoot.addAttribute("outputType", this.outputType);

		//xml样式处理
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
		sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_list.xsl");

		if (StringUtils.isNotEmpty(userId))
		{
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");

			List<MdpExtention> listExtention = null;
			try
			{
				listExtention = mdpExtentionServiceImpl.getMdpExtentionListByUserId(userId);
			}
			catch (DaoException e)
			{
				e.printStackTrace();
			}
			mdpExtentionServiceImpl = null;

			if (listExtention != null && listExtention.size() > 0)
			{
				elemRoot.addAttribute("count", String.valueOf(listExtention.size()));
				Element elemExtention = null;
				for (MdpExtention extention : listExtention)
				{
					if (extention != null)
					{
						elemExtention = elemRoot.addElement("ext");
						elemExtention.addAttribute("id", extention.getId());
						elemExtention.addAttribute("sysid", extention.getSysid());
						elemExtention.addAttribute("username", extention.getOauser());
						elemExtention.addAttribute("mobile", extention.getMobile() != null ? extention.getMobile() : "");
					}
					elemExtention = null;
					extention = null;
				}
			}
			else
				elemRoot.addAttribute("count", "0");
			listExtention = null;
		}

		Document docReturn = null;
		try
		{
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
		}
		catch (TransformerException e)
		{
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e.printStackTrace();
		}

		//向客户端发送二进制数据
		try
		{
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private void getUserExt()
	{
		// 获取当前用户的单个扩展
		String userId = ci.getUid();
		String id = dp.getContentString("extId");

		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		MdpExtention extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);

		if (extention != null && extention.getUserid().equals(userId))
		{
			//构建扩展文档
			Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
			Element elemRoot = docExtention.getRootElement();
			elemRoot.addAttribute("outputType", this.outputType);

			//xml样式处理
			String xslt = ServerConfig.WWWROOT;
			StringBuffer sb = new StringBuffer();
			sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_show.xsl");

			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(extention.getSysid());
			elemRoot.addElement("oaUser").setText(extention.getOauser());
			elemRoot.addElement("mobile").setText(extention.getMobile() != null ? extention.getMobile() : "");

			Document docReturn = null;
			try
			{
				docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
			}
			catch (TransformerException e)
			{
				docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
				e.printStackTrace();
			}

			//向客户端发送二进制数据
			try
			{
				this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
		}
	}

	private void removeExtUsers()
	{
		// 删除扩展用户
		String userId = ci.getUid();

		HashMap<String, List<Object>> paramsMap = dp.getContent();
		List<Object> listParam = paramsMap.get("ids");

		//通过参数列表删除掉所有选中的oa用户信息
		if (listParam != null && listParam.size() > 0)
		{
			int index = 0;
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			MdpExtention extention = null;
			String id = null;

			for (Object obj : listParam)
			{
				if ((obj instanceof String) || (obj instanceof byte[]))
				{
					id = null;
					id = dp.getContentString("ids", false, index);
					if (StringUtils.isNotEmpty(id))
					{
						extention = null;
						extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);

						if (extention != null && extention.getUserid().equals(userId))
							mdpExtentionServiceImpl.removeMdpExtByPk(id);
					}
					index++;
				}
			}
			mdpExtentionServiceImpl = null;
			extention = null;
		}
		listParam = null;
		paramsMap = null;

		//删除后 生成OA列表
		userId = null;

		this.getUserExtList();
	}

	private void showUserExtCreate()
	{
		// 弹出创建扩展界面
		String userId = ci.getUid();
		String id = dp.getContentString("extId");

		MdpExtention extention = null;
		if (StringUtils.isNotEmpty(id))
		{
			MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			if (extention == null || !extention.getUserid().equals(userId))
				extention = null;
			mdpExtentionServiceImpl = null;
		}

		showUserExtCreate(extention);
		extention = null;
	}

	private void showUserExtCreate(MdpExtention extention)
	{
		ci.getUid();
		ci.getEnterpriseCode();

		String id = "";
		String oaSysid = "";
		String oaUser = "";
		String oaPass = "";
		String mobile = "";
		String pass = "";
		boolean isCreate = false;

		//修改信息
		if (extention != null)
		{
			id = extention.getId();
			oaSysid = extention.getSysid();
			oaUser = extention.getOauser();
			mobile = extention.getMobile();
			pass = extention.getOapwd();
		}
		else
			// 创建信息
			isCreate = true;

		//构建扩展文档
		Document docExtention = DocumentHelper.createDocument(DocumentHelper.createElement("exts"));
		Element elemRoot = docExtention.getRootElement();
		elemRoot.addAttribute("outputType", this.outputType);
		elemRoot.addAttribute("isCreate", String.valueOf(isCreate));

		//xml样式处理
		String xslt = ServerConfig.WWWROOT;
		StringBuffer sb = new StringBuffer();
		sb.append(handlePath(ServerConfig.WWWROOT)).append(File.separatorChar).append("xslt").append(File.separatorChar).append("mdp_userext_showcreate.xsl");

		if (!isCreate)
		{
			elemRoot.addElement("id").setText(id);
			elemRoot.addElement("oaSysid").setText(oaSysid);
			elemRoot.addElement("oaUser").setText(oaUser);
			elemRoot.addElement("mobile").setText(mobile != null ? mobile : "");
			elemRoot.addElement("pass").setText(DecryptPassword(pass));
		}

		Document docReturn = null;
		try
		{
			docReturn = XmlUtil.Dom4jXsltTransferXml(docExtention, sb.toString(), 60L);
		}
		catch (TransformerException e)
		{
			docReturn = DocumentHelper.createDocument(DocumentHelper.createElement("msc"));
			e.printStackTrace();
		}

		//向客户端发送二进制数据
		try
		{
			this.sendBinary(docReturn.asXML().getBytes("utf-8"), ci);
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private void updateUserExt()
	{
		// 更新或创建扩展
		String userId = ci.getUid();

		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl) ServerConfig.beanFacotry.getBean("mipSysuserServiceImpl");
		MipSysuser user = mipSysuserServiceImpl.findMipSysuserByID(userId);

		String enterpriseid = user.getEnterpriseid();

		String oaSysid = dp.getContentString("oaSysid");
		String oaUser = dp.getContentString("oaUser");
		String mobile = dp.getContentString("mobile");
		String oaPass = dp.getContentString("oaPass");
		MdpExtentionServiceImpl mdpExtentionServiceImpl = (MdpExtentionServiceImpl) ServerConfig.beanFacotry.getBean("mdpExtentionServiceImpl");
		MdpExtention extention = null;

		if (StringUtils.isNotEmpty(dp.getContentString("extId")))
		{
			String id = dp.getContentString("extId");

			//更新OA用户
			extention = mdpExtentionServiceImpl.getMdpExtentionByPk(id);
			if (extention != null && extention.getUserid().equals(userId))
			{
				if (StringUtils.isNotEmpty(enterpriseid))
					extention.setEnterpriseid(enterpriseid);
				if (StringUtils.isNotEmpty(oaUser))
					extention.setOauser(oaUser);
				if (StringUtils.isNotEmpty(mobile))
					extention.setMobile(mobile);
				if (StringUtils.isNotEmpty(oaPass))
					extention.setOapwd(EncryptPassword(oaPass));
				if (StringUtils.isNotEmpty(oaSysid))
					extention.setSysid(oaSysid);
				mdpExtentionServiceImpl.updateMdpExtention(extention);
			}
			id = null;
		}
		else if (StringUtils.isNotEmpty(userId) && StringUtils.isNotEmpty(oaSysid) && StringUtils.isNotEmpty(oaUser) && StringUtils.isNotEmpty(oaPass))
		{
			extention = new MdpExtention();
			oaPass = EncryptPassword(oaPass);
			extention.setOapwd(oaPass != null ? oaPass : "123456");
			extention.setUserid(userId);
			extention.setSysid(oaSysid);
			extention.setEnterpriseid(enterpriseid);
			extention.setOauser(oaUser);
			extention.setMobile(mobile != null ? mobile : "");
			mdpExtentionServiceImpl.createMdpExtention(extention);
		}

		userId = null;
		oaSysid = null;
		oaUser = null;
		mobile = null;
		mdpExtentionServiceImpl = null;
		extention = null;

		//生成OA列表
		this.getUserExtList();
	}

	public static String EncryptPassword(String content)
	{
		try
		{
			return Base64Helper.base64Encode(AESCrypto.encrypt("PLACEHOLDER_KEY!".getBytes(), content.getBytes()));
		}
		catch (InvalidKeyException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchAlgorithmException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchPaddingException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalBlockSizeException e1)
		{
			e1.printStackTrace();
		}
		catch (BadPaddingException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}

	public static String DecryptPassword(String password)
	{
		try
		{
			password = new String(AESCrypto.decrypt("PLACEHOLDER_KEY!".getBytes(), Base64Helper.base64Decode(password)), "utf-8").trim();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return password;
	}

	public static String DecryptPassword(String password, String enterpriseid)
	{
		if (StringUtils.isEmpty(enterpriseid))
			return password;

		// AES 密钥最多取前16字节
		if (enterpriseid.length() > 16)
			enterpriseid = enterpriseid.substring(0, 16);
		try
		{
			password = new String(AESCrypto.decrypt(enterpriseid.getBytes(), Base64Helper.base64Decode(password)), "utf-8").trim();
		}
		catch (InvalidKeyException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchPaddingException e)
		{
			e.printStackTrace();
		}
		catch (IllegalBlockSizeException e)
		{
			e.printStackTrace();
		}
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return password;
	}

	private String handlePath(String path)
	{
		while (path.endsWith("/") || path.endsWith("\\"))
			path = path.substring(0, path.length() - 1);
		return path;
	}
}
