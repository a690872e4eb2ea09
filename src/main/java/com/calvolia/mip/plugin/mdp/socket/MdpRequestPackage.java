/*
 * Builds one MDP request description from a client data package: target URL, HTTP method, encoding
 * and an ordered key/value post-data list. The description comes either from the package's raw
 * content or from a formatted XML document that can hold several requests. Signature images and
 * attached files found in the package are written under a timestamped "bsupload" folder below the
 * MDP upload path, in cluster mode also on HDFS, and their saved paths become the parameter
 * values. Instances come only from the two getInstance factories; the getters then expose the
 * result, and getMethod falls back to post data and the URL query.
 */
package com.calvolia.mip.plugin.mdp.socket;

import com.calvolia.mip.plugin.mdp.bs.Request;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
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

class MdpRequestPackage {
	
	static Logger log = Logger.getLogger(MdpRequestPackage.class);
	
	private String url;
	
	private String method;
	
	private String encoding;
	
	/**
	 * Keeps insertion order and duplicate keys. The XML factory replaces this list with the last
	 * parsed Request's params list.
	 */
	private List<KeyAndValue> postData = new ArrayList<KeyAndValue>();
	
	private boolean isMultiRequest = false;
	
	/**
	 * Filled only by the XML factory. When that document holds several requests, the last one is
	 * removed from this list and becomes the primary url, method and encoding.
	 */
	private List<Request> listRequest = new ArrayList<Request>();
	
	/**
	 * Raw XML text of the /mdp/msc element, or null when the element is absent.
	 */
	private String msc;
	
	private MdpRequestPackage() {
		
	}
	
	/**
	 * Factory for a raw data package: url, method and encoding come straight from named content
	 * entries, and every other entry is added as post data.
	 */
	protected static MdpRequestPackage getInstance(DataPackage dp, ClientInfo ci) {
		MdpRequestPackage instance = new MdpRequestPackage();
		instance.url = getPageUrl(dp, ci);
		instance.method = dp.getContentString("method");
		instance.encoding = dp.getContentString("encoding");
		appendDpParams(dp, instance);
		return instance;
	}
	
	/**
	 * An empty url is kept only in cloud mode. For example, "" returns "" when
	 * DhServerNameUtils.isCloud is set and null otherwise.
	 */
	private static String getPageUrl(DataPackage dp, ClientInfo ci) {
		String pageUrl = dp.getContentString("url", false);
		if (DhServerNameUtils.isCloud
				|| StringUtils.isNotEmpty(pageUrl)) {
			return pageUrl;
		}
		return null;
	}

	private static void appendDpParams(DataPackage dp,
			MdpRequestPackage instance) {
		HashMap<String, List<Object>> hashMap = dp.getContent();
		Set<String> keySet = hashMap.keySet();
		if (null != keySet) {
			// The folder name is taken once per call, so all files from one package share one
			// millisecond-stamped folder.
			String path = Constant.getMdpUploadPath()
					+ File.separatorChar + "bsupload"
					+ File.separatorChar + System.currentTimeMillis();
			for (String key : keySet) {
				List<Object> listO = dp.getContent().get(key);
				// index counts values under the same key, so each repeated value is read with its
				// own position.
				int index = 0;
				for (Object object : listO) {
					String value = "";
					// The file-set value is the saved paths of the PE entries, joined with "|".
					// For example, two files give "/u/1.jpg|/u/2.jpg", which is then URL-encoded.
					if (key.startsWith("dh_fileset_")) {						
						File filePath = new File(path);
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						List list = null;
						try {
							// Any failure while extracting is swallowed and leaves list null, so
							// the plain string content is used instead.
							list = dp.getContentPE(path, key, index);
						} catch (Exception e) {							
						}
						if (null != list) {
							for (int i = 0; i < list.size(); i++) {
								PEObject p = (PEObject) list.get(i);
								if (p.getPetype() == 1) {
									value += p.getFile().getPath() + "|";
								} else if (p.getPetype() == 2) {
									value += p.getFile().getPath() + "|";
								}
							}
						} else if (StringUtils.isNotEmpty(dp.getContentString(
								key, true, index))) {
							value += dp.getContentString(key, true, index)
									+ "|";
						}
						if (value.endsWith("|")) {
							value = value.substring(0, value.length() - 1);
						}
						value = URLEscape.URLEncode(value);
					} else if (key.startsWith("dh_sign_")) {
						File filePath = new File(path);
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						// The image is stored only if bytes exist and "<name>.jpg" resolves inside
						// the upload folder. Otherwise the value stays "".
						if (dp.getContentBytes(key, index) != null
                                && dp.getContentBytes(key, index).length > 0
                                && isInsideFolder(path, key.replace("dh_sign_", "") + ".jpg")) {
							String name = key.replace("dh_sign_", "") + ".jpg";
							String filename = path + File.separatorChar + name;
							//仅在集群环境并且存在有效的hadoop配置的情况下才使用hdfs上的文件
							if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
								// The old copy is removed first because the stream below opens in
								// append mode and would add to the existing bytes.
								try {
									HadoopUtils.delete(filename);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								File file = new File(filename);
								if (file.exists()) {
									file.delete();
								}
							}

							FileOutputStream fos = null;
							byte[] signByte = null;
							try {
								signByte = ImageHelper.getImage(dp.getContentBytes(key, index));
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								fos = new FileOutputStream(filename, true);
								fos.write(signByte);
								fos.flush();
								// The value becomes the file path only after the write succeeds; a
								// failed write leaves it "".
								value = filename;
								//仅在集群环境并且存在有效的hadoop配置的情况下才将csmdp过程中产生的文件存储到hdfs上
								if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
									HadoopUtils.save(new ByteArrayInputStream(signByte),
											filename);
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally{
								try {
									fos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						}
						
					} else if (object instanceof FileEntity) {
						// A FileEntity under a key without either prefix gets the same file-set
						// handling, and further down its key gains the dh_fileset_ prefix.
						File filePath = new File(path);
						if (!filePath.exists()) {
							filePath.mkdirs();
						}
						List list = null;
						try {
							list = dp.getContentPE(path, key, index);
						} catch (Exception e) {							
						}
						if (null != list) {
							for (int i = 0; i < list.size(); i++) {
								PEObject p = (PEObject) list.get(i);
								if (p.getPetype() == 1) {
									value += p.getFile().getPath() + "|";
								} else if (p.getPetype() == 2) {
									value += p.getFile().getPath() + "|";
								}
							}
						} else if (StringUtils.isNotEmpty(dp.getContentString(
								key, true, index))) {
							value += dp.getContentString(key, true, index)
									+ "|";
						}
						if (value.endsWith("|")) {
							value = value.substring(0, value.length() - 1);
						}
						value = URLEscape.URLEncode(value);
					} else {
						// Ordinary values are URL-decoded with the framework's URLEscape, not the
						// plugin one used to encode file paths.
						value = com.calvolia.framework.util.URLEscape.URLDecode(dp.getContentString(key, false,
								index));
					}
					if (!key.equals("")) {
						String paramKey = key;
						// The prefix and the last "_" suffix are stripped, so "dh_name_user_3"
						// becomes "user". The remainder must contain "_" or substring throws.
						if (paramKey.startsWith("dh_name_")) {
							paramKey = paramKey.replace("dh_name_", "");
							paramKey = paramKey.substring(0, paramKey.lastIndexOf("_"));
						}
						KeyAndValue kv = new KeyAndValue(paramKey, value);
						if (object instanceof FileEntity) {
							if (!paramKey.startsWith("dh_fileset_") && !paramKey.startsWith("dh_sign_")){
								//文件类型参数统一加上dh_fileset_前缀
								String newkey = "dh_fileset_"+paramKey;
								kv.setKey(newkey);
							}
						}
						instance.postData.add(kv);
					}
					// Runs even for an empty key, so positions stay aligned with the value list.
					index++;
				}
			}
		}
	}

	/**
	 * Factory for a formatted XML document. Each tc or request child of the root becomes one
	 * Request, in document order, and missing url, method or encoding elements become "".
	 */
	public static MdpRequestPackage getInstance(DataPackage dp,
			Document formatedDPXmlDoc) {
		MdpRequestPackage instance = new MdpRequestPackage();
		List<Node> listTc = formatedDPXmlDoc.getRootElement().selectNodes(
				"tc|request");
		if (listTc != null) {
			Request req = null;
			for (Iterator iterator = listTc.iterator(); iterator.hasNext();) {
				Node tcElement = (Node) iterator.next();
				if (tcElement != null) {
					req = new Request();
					req.setUrl(tcElement.selectSingleNode("url") != null ? tcElement
							.selectSingleNode("url").getText()
							: "");
					req.setMethod(tcElement.selectSingleNode("method") != null ? tcElement
							.selectSingleNode("method").getText()
							: "");
					req
							.setEncoding(tcElement.selectSingleNode("encoding") != null ? tcElement
									.selectSingleNode("encoding").getText()
									: "");
					Node postDataNode = tcElement.selectSingleNode("params");
					if (postDataNode != null) {
						List dataItemList = postDataNode.selectNodes("param");
						if (dataItemList != null)
							for (int i = 0; i < dataItemList.size(); i++) {
								Node dataItem = (Node) dataItemList.get(i);
								String key = dataItem.valueOf("@key");
								String value = dataItem.valueOf("@value");
								// Each signature parameter gets its own timestamped folder. Its
								// bytes are read by key alone, without an index.
								if (key.startsWith("dh_sign_")) {
									String path = Constant.getMdpUploadPath()
											+ File.separatorChar + "bsupload"
											+ File.separatorChar + System.currentTimeMillis();
									File filePath = new File(path);
									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									if (dp.getContentBytes(key) != null
	                                        && dp.getContentBytes(key).length > 0
	                                        && isInsideFolder(path, key.replace("dh_sign_", "") + ".jpg")) {
										String name = key.replace("dh_sign_", "") + ".jpg";
										String filename = path + File.separatorChar + name;
										File file = new File(filename);
										if (file.exists()) {
											file.delete();
										}
										FileOutputStream fos = null;
										try {
											byte[] signByte = ImageHelper.getImage(dp.getContentBytes(key));
											fos = new FileOutputStream(filename, true);
											fos.write(signByte);
											fos.flush();
											value = filename;
											if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
												HadoopUtils.save(
														new ByteArrayInputStream(
																signByte),
														filename);
											}
										} catch (Exception e) {
											e.printStackTrace();
										} finally{
											try {
												fos.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										
									}
								}
								if (key.startsWith("dh_name_")) {
									key = key.replace("dh_name_", "");
									key = key.substring(0, key.lastIndexOf("_"));
								}
								KeyAndValue kv = new KeyAndValue(key, value);
								req.getParams().add(kv);
							}
					}
					instance.getListRequest().add(req);
				}
			}
			// req is the last parsed node, so the top-level fields mirror the final request. Post
			// data shares that Request's params list.
			if (req != null) {
				instance.url = req.getUrl();
				instance.method = req.getMethod();
				instance.encoding = req.getEncoding();
				instance.postData = req.getParams();
			}
			// For example, three nodes leave the first two in listRequest, and the third becomes
			// the primary request.
			if (listTc.size() > 1) {
				instance.setMultiRequest(true);
				instance.getListRequest().remove(
						instance.getListRequest().size() - 1);
			} else {
				instance.setMultiRequest(false);
			}
		}
		Node mscNode = formatedDPXmlDoc.selectSingleNode("/mdp/msc");
		if (null != mscNode) {
			instance.msc = mscNode.asXML();
		}
		return instance;
	}

	/**
	 * Canonical paths resolve "..", so a name such as "../x.jpg" ends outside the folder and gives
	 * false. An I/O error also gives false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * The fallback order is: the stored method, then a "method" post-data entry, then the URL
	 * query. If all are empty, the stored value is returned as it stands.
	 */
	public String getMethod() {
		if (StringUtils.isEmpty(method)) {
			String methodInDP = "";
			for (KeyAndValue kv : getPostData()) {
				// No break, so the last matching entry wins.
				if (kv.getKey().equals("method")) {
					methodInDP = kv.getValue().toString();
				}
			}
			if (!StringUtils.isEmpty(methodInDP)) {
				return methodInDP;
			} else {
				String url = getUrl();
				if (StringUtils.isNotEmpty(url)) {
					int indexOfMethod = url.indexOf("method=");
					if (indexOfMethod != -1) {
						int firstAndSignAfterMethod = url.indexOf("&",indexOfMethod);
						if (firstAndSignAfterMethod != -1) {
							// Seven characters ("method=") are skipped. For example,
							// "a.do?method=save&x=1" gives "save", and without a following "&" the
							// rest of the URL is returned.
							return url.substring(indexOfMethod + ("method").length() + 1,firstAndSignAfterMethod);
						} else {
							return url.substring(indexOfMethod + ("method").length() + 1);
						}
					}
				}
			}
		}
		return method;
	}

	public List<KeyAndValue> getPostData() {
		return postData;
	}

	public String getUrl() {
		return url;
	}

	public String getMsc() {
		return msc;
	}
	
	public boolean isMultiRequest() {
		return isMultiRequest;
	}
	
	public void setMultiRequest(boolean isMultiRequest) {
		this.isMultiRequest = isMultiRequest;
	}

	public List<Request> getListRequest() {
		return listRequest;
	}

	public void setListRequest(List<Request> listRequest) {
		this.listRequest = listRequest;
	}
}
