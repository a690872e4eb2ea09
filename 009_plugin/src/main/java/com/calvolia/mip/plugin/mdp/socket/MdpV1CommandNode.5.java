package com.calvolia.mip.plugin.mdp.socket;
import com.calvolia.mip.mkey.config.GlobalConfiguration;
import com.calvolia.mip.plugin.mdp.config.MdpConfiguration;
import com.calvolia.mip.plugin.mdp.util.Constant;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;
import com.calvolia.mip.plugin.mdp.util.MdpLogsUtil;
import com.calvolia.mip.plugin.mdp.util.MdpUtil;
import com.calvolia.mip.plugin.mdp.util.SpiderUtil;
import com.calvolia.mip.plugin.mdp.util.URLEscape;
import com.calvolia.mip.plugin.mdp.util.XmlUtil;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.interpreter.CommandNode;
import com.calvolia.mip.socket.interpreter.DataPackageOut;
import com.calvolia.mip.socket.interpreter.FileEntity;
import com.calvolia.mip.socket.interpreter.PEObject;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsg;
import com.calvolia.mip.socket.interpreter.mscobject.MSCServerMsgFactory;
import com.calvolia.mip.util.DhServerNameUtils;
import com.calvolia.mip.util.HadoopUtils;
import com.calvolia.mip.util.ImageHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import javax.xml.transform.TransformerException;
import org.apache.commons.lang.StringUtil;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import org.springframework.beans.BeansException;

public class MdpV1CommandNode extends CommandNode{
	private static Logger log = Logger.getLogger(MdpV1CommandNode.class);
	
	private ClientInfo ci = null;
	
	//是否使用了XSL数据模板
	private boolean isUseRequestTemplate = false;
	
	private String currentMdpConfigPath = "mdp";
	
	private String appid = "";
	/**
	 * 格式化数据包
	 * 
	 * @return
	 */
	private MdpRequestPackage FormatDataPackage()  {
		try {
			String requestTemplate = getRequestTemplate();
			
			//判断是否使用XSL数据转换模板
			if (StringUtils.isNotEmpty(requestTemplate)) {
				isUseRequestTemplate = true;
				log.debug(LocaleUtils.mdp_Resources_69 + "：" + requestTemplate);
				//转换成xml接口
				Document dataEntryXml = FormatDataPackageToXml();
				if (dataEntryXml != null) {
					//WEB数据接口
					Document docFormated = null;
					//XSL方式
					if (requestTemplate.toLowerCase().endsWith(".xsl")) {
						String paramFormatXsltFullPath = currentMdpConfigPath + File.separatorChar + "template" + File.separatorChar + requestTemplate;
						long cacheTime = 60L;
						try {
							cacheTime = Long.parseLong(dp.getContentString("dh_xslt_cacheTime"));
						} catch (Exception ex) {
							cacheTime = 60L;
						}
						docFormated = XmlUtil.Dom4jXsltTransferXml(dataEntryXml, paramFormatXsltFullPath, cacheTime);
					}
					//SPIDER获取方式
					else if (requestTemplate.toLowerCase().startsWith("http://")
							|| requestTemplate.toLowerCase().startsWith("https://")) {
						log.debug(LocaleUtils.mdp_Resources_70);
						docFormated = SpiderUtil.doPostByHttp(requestTemplate, dataEntryXml);
					}
					//KJAVA扩展获取方式
					else if (requestTemplate.toLowerCase().startsWith("com.calvolia.mdp.extention.")
							&& StringUtil.equals(requestTemplate,"java")) {
						log.debug(LocaleUtils.mdp_Resources_71);
						try {
							HashMap<String, Object> dataPackage = new HashMap<String, Object>();
							dataPackage.put("USERID", ci.getUid());
							dataPackage.put("USERNAME", ci.getUsername());
							dataPackage.put("COOKIES", ci.getAttributes().get("bscookie"));

							Class templateClass = Class.forName(requestTemplate);  
							Object requestHandler = templateClass.getDeclaredConstructor().newInstance();
							Method transferMethod = templateClass.getMethod("Transfer", new Class[]{Document.class, HashMap.class});
							Object result = transferMethod.invoke(requestHandler, new Object[]{dataEntryXml, dataPackage});
							docFormated = (Document)result;
							log.debug(LocaleUtils.mdp_Resources_72 + ":" + docFormated.asXML());
						} catch (BeansException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (InstantiationException e) {
							e.printStackTrace();
						}
					}
					//格式化后的web接口为空, 则返回原来的接口
					if (docFormated == null) {
						String srcFile = "";
						String logUrl = "";
						if (GlobalConfiguration.getConfiguration().isDebug()) {
							srcFile = MdpUtil.createTempFile(dataEntryXml.asXML(), "metadata-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							if(MdpConfiguration.getConfiguration().isLogdebug()) {
								 MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),logUrl,srcFile,0.0,0,Calendar.getInstance(),"",1);
							 }
						}
						return MdpRequestPackage.getInstance(dp, ci);
					} else {
						// 处理各级自定义数据
						Element elemetUserDefined = null;
						//如果配置文件中配置了userdefined列表情况下, 只会取一个userdefined元素
						if (docFormated.selectSingleNode("//userdefined") != null) {
							List<Element> listUserDefined = docFormated.selectNodes("//userdefined");
							if (listUserDefined != null && listUserDefined.size() > 1) {
								elemetUserDefined = DocumentHelper.createElement("userdefined");
								for (Element elemUserDefined : listUserDefined) {
									if (elemUserDefined != null) {
										elemetUserDefined.add(elemUserDefined.createCopy());
										//删除原有节点
										if (elemUserDefined.getParent() != null) {
											elemUserDefined.getParent().remove(elemUserDefined);
										}
									}
								}
							} else {
								elemetUserDefined = (Element)docFormated.selectSingleNode("//userdefined");
								//删除原有节点
								if (elemetUserDefined != null) {
									elemetUserDefined.getParent().remove(elemetUserDefined);
								}
							}
						}
						ci.getAttributes().put("UserDefined", elemetUserDefined);
					
						//输出调试信息
						String srcFile = "";
						if (GlobalConfiguration.getConfiguration().isDebug()) {
							srcFile = MdpUtil.createTempFile(dataEntryXml.asXML(), "metadata-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							srcFile += MdpUtil.createTempFile(docFormated.asXML(), "mdp-request-", ".xml", currentMdpConfigPath + File.separatorChar +"temp") + ";";
							if(MdpConfiguration.getConfiguration().isLogdebug()) {
								 MdpLogsUtil.Log(ci.getUid(),appid,ci.getUsername(),ci.getBranchid(),ci.getEnterpriseCode(),ci.getBranchname(),1,dp.getContentString("url"),"",srcFile,0.0,0,Calendar.getInstance(),"",1);
							 }
						}
						return MdpRequestPackage.getInstance(dp, docFormated);
					}
				}
			}
		} catch (DocumentException e) {
			e.printStackTrace();
			log.warn(LocaleUtils.mdp_Resources_24 + "：" + "00202004");
		} catch (TransformerException e) {
			e.printStackTrace();
			log.warn(LocaleUtils.mdp_Resources_24 + "：" + "00202004");
		} 
		MdpRequestPackage mdpRequestPack = MdpRequestPackage.getInstance(dp, ci);
		return mdpRequestPack;
	}

	/**
	 * 获取数据模板
	 * @return
	 */
	private String getRequestTemplate() {
		String requestTemplate = dp.getContentString("calvoliaRequestTemplate");

		// 非云端只允许XSL模板
		if(!DhServerNameUtils.isCloud && !StringUtil.endsWith(requestTemplate,".xsl")){
			requestTemplate = "";
			log.error(StringUtils.subStringBefore(requestTemplate,0));
		}

		return requestTemplate;
	}
	
	/**
	 * 格式化DataPackage数据成为Xml接口
	 * @return
	 */
	private Document FormatDataPackageToXml() throws DocumentException {
		//取出用户自定义输入
		String xml = "<request/>";
		if (ci.getAttributes().get("UserDefined") != null) {
			Element elemUserDefined = (Element)ci.getAttributes().get("UserDefined");
			String invoker = elemUserDefined.attributeValue("invoker");
			if (StringUtils.isNotEmpty(invoker)) {
				String requestTemplate = getRequestTemplate();
				invoker += ";";
				if (invoker.indexOf(requestTemplate + ";") > -1) {
					xml = "<request>" + elemUserDefined.asXML() + "</request>";
				}
			} else {
				xml = "<request>" + elemUserDefined.asXML() + "</request>";
			}
		}
		Document doc = DocumentHelper.parseText(xml);
		Element root = doc.getRootElement();
		HashMap<String, List<Object>> content = dp.getContent();
		if (content != null) {
			Set<String> keys = content.keySet();
			if (keys != null && keys.size() > 0) {
				if (root != null) {
					Node paramsNode = root.selectSingleNode("params");
					if (paramsNode == null) {
						paramsNode = root.addElement("params");
					}
					for (String key : keys) {
						List<Object> list_v = content.get(key);
						int i = 0;
						for (Object o : list_v) {
							String value = "";
							// 输出文件内容
							if (key.startsWith("dh_fileset_")) {
								String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
								File filePath = new File(path);
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								List list = null;
								try {
									list = dp.getContentPE(path, key, i);
								} catch (Exception ex) {
									list = null;
								}
								value = "";
								if (list != null) {
									for (int j = 0; j < list.size(); j++) {
										PEObject p = (PEObject) list.get(j);
										// 文件类型
										if (p.getPetype() == 1) {
											value += p.getFile().getPath() + "|";
										} else if (p.getPetype() == 2) {
											value += p.getFile().getPath() + "|";
										}
									}
								} else {
									if (StringUtils.isNotEmpty(dp.getContentString(key, true, i))) {
										value += dp.getContentString(key, true, i) + "|";
									}
								}
								if (value.endsWith("|")) {
									value = value.substring(0, value.length() - 1);
								}
								value = URLEscape.URLEncode(value);
							} else if (key.startsWith("dh_sign_")) {
								// 处理签字内容
								String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
								File filePath = new File(path);
								if (!filePath.exists()) {
									filePath.mkdirs();
								}
								if (dp.getContentBytes(key, i) != null&&dp.getContentBytes(key, i).length>0
										&& isInsideFolder(filePath, new File(path + File.separatorChar + key.replace("dh_sign_", "") + ".jpg"))) {
									String name = key.replace("dh_sign_", "") + ".jpg";
									String filename = path + File.separatorChar + name;
									File file = new File(filename);
									if (file.exists()) {
										file.delete();
									}
									FileOutputStream fos = null;
									byte[] signByte=null;
									try {											
										signByte = ImageHelper.getImage(dp.getContentBytes(key, i));
									} catch (Exception e) {
										e.printStackTrace();
									}									
									try {
										fos = new FileOutputStream(filename, true);
										fos.write(signByte);
										fos.flush();
										value = filename;
										if (DhServerNameUtils.isCloud && HadoopUtils.isHadoop) {
											HadoopUtils.save(new ByteArrayInputStream(signByte), filename);
										}								
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										try {
											fos.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							} else {
								if (o instanceof FileEntity) {
									String path = Constant.getMdpUploadPath() + File.separatorChar + "bsupload" + File.separatorChar + System.currentTimeMillis();
									File filePath = new File(path);
									if (!filePath.exists()) {
										filePath.mkdirs();
									}
									List list = null;
									try {
										list = dp.getContentPE(path, key, i);
									} catch (Exception ex) {
										list = null;
									}
									value = "";
									if (list != null) {
										for (int j = 0; j < list.size(); j++) {
											PEObject p = (PEObject) list.get(j);
											// 文件类型
											if (p.getPetype() == 1) {
												value += p.getFile().getPath() + "|";
											} else if (p.getPetype() == 2) {
												value += p.getFile().getPath() + "|";
											}
										}
									} else {
										if (StringUtils.isNotEmpty(dp.getContentString(key, true, i))) {
											value += dp.getContentString(key, true, i) + "|";
										}
									}
									if (value.endsWith("|")) {
										value = value.substring(0, value.length() - 1);
									}
									value = URLEscape.URLEncode(value);
								} else {
									value = com.calvolia.framework.util.URLEscape.URLDecode(dp.getContentString(key, false, i));
								}
							}
							if (!key.equals("")) {
								if (key.startsWith("dh_name_")) {
									key = key.replace("dh_name_", "");
									key = key.substring(0, key.lastIndexOf("_"));
								}
								KeyAndValue kv = new KeyAndValue(key, value);
								if (o instanceof FileEntity && !key.startsWith("dh_fileset_") && !key.startsWith("dh_sign_")) {
									String newkey = "dh_fileset_" + key;
									kv.setKey(newkey);
								}
								Element dataEntryEle = ((Element) paramsNode).addElement("param");
								dataEntryEle.addAttribute("key", key);
								dataEntryEle.addAttribute("value", value);
							}
							i++;
						}
					}
				}
			}
		}
		
		//追加客户端登录数据
		Element elemClientData = root.addElement("clientData");
		elemClientData.addElement("data").addAttribute("key", "userid").addAttribute("value", ci.getUid());
		elemClientData.addElement("data").addAttribute("key", "truename").addAttribute("value", ci.getTruename());
		elemClientData.addElement("data").addAttribute("key", "appid").addAttribute("value", ci.getAppid());
		elemClientData.addElement("data").addAttribute("key", "username").addAttribute("value", ci.getUsername());
		MdpUtil.copyDataFromClientInfo(elemClientData, (HashMap)ci.getAttributes().clone());
		return doc;
	}
	
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	// 处理冲突参数
	private void HandleConflictParams(Document doc) {
		StringBuffer sbXPath = new StringBuffer();
		sbXPath.append("@name='action' ");
		sbXPath.append("or @name='url' ");
		sbXPath.append("or @name='appid' ");
		sbXPath.append("or @name='encoding' ");
		sbXPath.append("or @name='enctype' ");
		sbXPath.append("or @name='key' ");
		sbXPath.append("or @name='localurl' ");
		sbXPath.append("or @name='target' ");
		sbXPath.append("or @name='method'");
		sbXPath.append("or @name='serveraction'");
		sbXPath.append("or @name='_MSC_CMD_'");
		List<Element> conflictParamList = new ArrayList<Element>();

		List<Element> inputParams = doc.selectNodes("//*[(name() = 'input' or name() = 'select') and (" + sbXPath.toString() + ")]");
		if (inputParams != null) {
			conflictParamList.addAll(inputParams);
		}
		inputParams = null;
		sbXPath = null;

		for (Element ele : conflictParamList) {
			Attribute att = (Attribute) ele.attribute("name");
			if (att == null) {
				att = (Attribute) ele.attribute("id");
			}
			if (att == null) {
				continue;
			}
			att.setValue("dh_param_" + att.getValue());
		}
	}

	/**
	 * 自定义数据返回到前端
	 * 
	 * @param msg
	 */
	private void ResponseServerMsg(DataPackageOut dpo, String msg) {			
		//自定义返回到前端信息
		MSCServerMsg returnMsg = MSCServerMsgFactory.CreateMSCServerMsg(outputType);
		returnMsg.set_isactionsucces(true);
		returnMsg.set_msg(msg);
		returnMsg.set_show_msg(true);
		dpo.setMscObject(returnMsg);
		handle.SocketSend(session,dpo);
	}
	
}
