/*
 * Builds the description of one outgoing HTTP request from a client data package in one of two
 * ways. It can read the package's content entries directly, or read an XML document whose root
 * holds tc or request nodes. The package path walks every content key, writes file and signature
 * entries to disk under one per-call upload directory, and records the saved paths as parameter
 * values. The document path builds one Request per node and keeps the last one in this object's
 * own fields; when there are several, the earlier ones go to listRequest for the caller to run
 * first. Instances are only made through the two factories, because the constructor is private.
 */
package com.calvolia.mip.plugin.mdpx.socket;

import com.calvolia.mip.plugin.mdpx.bs.Request;
import com.calvolia.mip.plugin.mdpx.util.Constant;
import com.calvolia.mip.plugin.mdpx.util.NameValuePair;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.DataPackage;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.ImageHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Node;

/**
 * 一次bs-transfer请求的地址、提交方式、编码和参数，取自客户端数据包，
 * 或取自请求模板把数据包格式化后的文档(mdp/tc|request)。参数值保持客户端发来的原文，
 * 文件参数(dh_fileset_、dh_sign_ 及附件)的值为落地后的文件路径，多个用'|'分隔。
 */
class MdpRequestPackage {

	static Logger log = Logger.getLogger(MdpRequestPackage.class);

	private String url;

	private String method;

	private String encoding;

	/**
	 * Parameters in build order; the same name may appear more than once, one pair per value.
	 */
	private List<NameValuePair> requestParameters = new ArrayList<NameValuePair>();

	/**
	 * True only when the document held more than one tc or request node.
	 */
	private boolean isMultiRequest = false;

	/**
	 * For a multi-node document this holds every Request but the last. For a single-node document
	 * it still holds that one Request, with isMultiRequest false. It stays empty for the package
	 * path.
	 */
	private List<Request> listRequest = new ArrayList<Request>();

	/**
	 * The whole /mdp/msc element as XML text, tag included; null when the node is absent and
	 * always null for the package path.
	 */
	private String msc;

	private MdpRequestPackage() {

	}

	/**
	 * 从客户端数据包取请求：url、method、encoding 和全部参数(命令参数由调用方过滤)。
	 */
	protected static MdpRequestPackage getInstance(DataPackage dp, ClientInfo ci) {
		MdpRequestPackage instance = new MdpRequestPackage();
		instance.url = getPageUrl(dp, ci);
		instance.method = dp.getContentString("method", false);
		instance.encoding = dp.getContentString("encoding", false);
		appendDpParams(dp, instance);
		return instance;
	}

	/**
	 * 云环境下url为空也原样返回，否则空url返回null
	 */
	private static String getPageUrl(DataPackage dp, ClientInfo ci) {
		String pageUrl = dp.getContentString("url", false);
		// Outside the cloud an empty or null url becomes null; in the cloud the value read is
		// passed on unchanged.
		if (DhServerNameUtils.isCloud || StringUtils.isNotEmpty(pageUrl)) {
			return pageUrl;
		}
		return null;
	}

	private static void appendDpParams(DataPackage dp, MdpRequestPackage instance) {
		HashMap<String, List<Object>> hashMap = dp.getContent();
		if (hashMap == null) {
			return;
		}
		Set<String> keySet = hashMap.keySet();
		// 本次请求落地的文件共用一个以当前毫秒命名的目录，用到时才创建
		String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar
				+ System.currentTimeMillis();
		for (String key : keySet) {
			List<Object> listO = hashMap.get(key);
			// index为同名参数的序号
			int index = 0;
			// Each value under a key yields its own pair, and index picks the matching value from
			// the package.
			for (Object object : listO) {
				String value = "";
				// The key's prefix picks the handler, but a FileEntity value goes to saveFiles
				// whatever its key, even one starting with dh_sign_.
				if (key.startsWith("dh_fileset_") || object instanceof FileEntity) {
					value = saveFiles(dp, path, key, index);
				} else if (key.startsWith("dh_sign_")) {
					value = saveSign(dp, path, key, index);
				} else {
					value = dp.getContentString(key, false, index);
				}
				// 空键跳过，但序号照常增加
				if (!key.equals("")) {
					String name = key;
					// dh_name_user_0 还原为 user
					if (name.startsWith("dh_name_")) {
						name = name.replace("dh_name_", "");
						// Everything from the last '_' on is cut, so "dh_name_first_name_2" gives
						// "first_name". A remaining name with no '_' makes substring throw.
						name = name.substring(0, name.lastIndexOf("_"));
					}
					// 附件参数统一加上dh_fileset_前缀
					if (object instanceof FileEntity && !name.startsWith("dh_fileset_")
							&& !name.startsWith("dh_sign_")) {
						name = "dh_fileset_" + name;
					}
					instance.requestParameters.add(new NameValuePair(name, value));
				}
				index++;
			}
		}
	}

	/**
	 * 把文件参数的文件存入path，返回文件路径，多个用'|'分隔；数据包里不是文件时返回其文本
	 */
	private static String saveFiles(DataPackage dp, String path, String key, int index) {
		// The directory is created before getContentPE, which is given this path.
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		String value = "";
		List list = null;
		try {
			list = dp.getContentPE(path, key, index);
		} catch (Exception e) {
			// Any failure while reading PE objects falls back to the plain-text branch below.
			list = null;
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				PEObject p = (PEObject) list.get(i);
				// 1:文档 2:图片
				if (p.getPetype() == 1 || p.getPetype() == 2) {
					value += p.getFile().getPath() + "|";
				}
			}
		} else if (StringUtils.isNotEmpty(dp.getContentString(key, false, index))) {
			value += dp.getContentString(key, false, index) + "|";
		}
		if (value.endsWith("|")) {
			// Example: two saved files give "a.doc|b.png|", which becomes "a.doc|b.png" here.
			value = value.substring(0, value.length() - 1);
		}
		return value;
	}

	/**
	 * 把签名图片存为 path/名称.jpg，返回文件路径；没有签名数据或写入失败时返回空串
	 */
	private static String saveSign(DataPackage dp, String path, String key, int index) {
		String value = "";
		byte[] bytes = dp.getContentBytes(key, index);
		// "dh_sign_boss" becomes "boss.jpg".
		String name = key.replace("dh_sign_", "") + ".jpg";
		if (bytes == null || bytes.length <= 0 || !isInsideFolder(path, name)) {
			return value;
		}
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		String filename = path + File.separatorChar + name;
		File file = new File(filename);
		// The delete matters because the stream below opens in append mode; without it, a second
		// signature with the same name would be appended to the old file.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			byte[] signByte = ImageHelper.getImage(bytes);
			fos = new FileOutputStream(filename, true);
			fos.write(signByte);
			fos.flush();
			// value is set only after the local write succeeds, so an earlier exception returns
			// "". A failure in the hdfs copy still returns the local path.
			value = filename;
			// 仅在集群环境并且存在有效的hadoop配置的情况下才存到hdfs
			if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
				HadoopUtils.save(new ByteArrayInputStream(signByte), filename);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return value;
	}

	/**
	 * 从请求模板格式化后的文档取请求：根节点下每个tc或request节点生成一个Request
	 * (url、method、encoding、params/param@key@value)。最后一个作为本次请求，
	 * 多于一个时前面的作为连续请求先执行。/mdp/msc 节点存在时保存其内容。
	 */
	public static MdpRequestPackage getInstance(DataPackage dp, Document formatedDPXmlDoc) {
		MdpRequestPackage instance = new MdpRequestPackage();
		// Takes child elements of the root named tc or request, in document order.
		List<Node> listTc = formatedDPXmlDoc.getRootElement().selectNodes("tc|request");
		if (listTc != null) {
			Request req = null;
			for (Iterator<Node> iterator = listTc.iterator(); iterator.hasNext();) {
				Node tcElement = iterator.next();
				if (tcElement == null) {
					continue;
				}
				// Each node gets a new Request; a missing url, method or encoding child becomes
				// "".
				req = new Request();
				req.setUrl(tcElement.selectSingleNode("url") != null ? tcElement.selectSingleNode("url").getText() : "");
				req.setMethod(tcElement.selectSingleNode("method") != null ? tcElement.selectSingleNode("method")
						.getText() : "");
				req.setEncoding(tcElement.selectSingleNode("encoding") != null ? tcElement.selectSingleNode(
						"encoding").getText() : "");
				Node postDataNode = tcElement.selectSingleNode("params");
				if (postDataNode != null) {
					List dataItemList = postDataNode.selectNodes("param");
					for (int i = 0; i < dataItemList.size(); i++) {
						Node dataItem = (Node) dataItemList.get(i);
						String key = dataItem.valueOf("@key");
						String value = dataItem.valueOf("@value");
						// 签名参数的值换成数据包中签名图片落地后的路径
						if (key.startsWith("dh_sign_")) {
							// Each signature parameter gets its own timestamped directory and
							// always reads index 0 of its key. When nothing is saved, the
							// template's value is kept.
							String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload"
									+ File.separatorChar + System.currentTimeMillis();
							String filename = saveSign(dp, path, key, 0);
							if (StringUtils.isNotEmpty(filename)) {
								value = filename;
							}
						}
						if (key.startsWith("dh_name_")) {
							key = key.replace("dh_name_", "");
							key = key.substring(0, key.lastIndexOf("_"));
						}
						req.getRequestParameters().add(new NameValuePair(key, value));
					}
				}
				instance.listRequest.add(req);
			}
			// After the loop req is the last node's Request, so this object's fields describe the
			// final request.
			if (req != null) {
				instance.url = req.getUrl();
				instance.method = req.getMethod();
				instance.encoding = req.getEncoding();
				instance.requestParameters = req.getRequestParameters();
			}
			// 多个请求时最后一个从连续请求列表中去掉，由本对象的字段代表
			if (listTc.size() > 1) {
				instance.isMultiRequest = true;
				instance.listRequest.remove(instance.listRequest.size() - 1);
			} else {
				instance.isMultiRequest = false;
			}
		}
		Node mscNode = formatedDPXmlDoc.selectSingleNode("/mdp/msc");
		if (mscNode != null) {
			instance.msc = mscNode.asXML();
		}
		return instance;
	}

	/**
	 * 用规范路径判断 folder 下的 name 是否仍在 folder 内，"../x.jpg" 之类返回false
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			// Appending the separator makes a name that resolves to the folder itself, or to a
			// sibling such as "../bs2.jpg" from /u/bs, fail the test.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public String getUrl() {
		return url;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 提交方式：method字段为空时取最后一个名为method的参数，再取不到时取url中的 method=值。
	 * 都没有时返回空的method字段。
	 */
	public String getMethod() {
		// Sources are tried in order: field, then the last parameter named method, then the url.
		// Example: with url "save.do?method=add&id=3" the text up to the next '&' gives "add", and
		// "x.do?method=add" gives "add" from the rest of the url.
		if (StringUtils.isEmpty(method)) {
			String methodInDP = "";
			for (NameValuePair pair : requestParameters) {
				if ("method".equals(pair.getName())) {
					methodInDP = pair.getValue();
				}
			}
			if (StringUtils.isNotEmpty(methodInDP)) {
				return methodInDP;
			}
			if (StringUtils.isNotEmpty(url)) {
				int indexOfMethod = url.indexOf("method=");
				if (indexOfMethod != -1) {
					int end = url.indexOf("&", indexOfMethod);
					if (end != -1) {
						return url.substring(indexOfMethod + "method=".length(), end);
					}
					return url.substring(indexOfMethod + "method=".length());
				}
			}
		}
		return method;
	}

	public List<NameValuePair> getRequestParameters() {
		return requestParameters;
	}

	public String getMsc() {
		return msc;
	}

	public boolean isMultiRequest() {
		return isMultiRequest;
	}

	public List<Request> getListRequest() {
		return listRequest;
	}
}
