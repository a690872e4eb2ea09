/*
 * Turns incoming multimedia-message notifications into calls on the shared filter chain. For a
 * received message, toDHMMSObject reads the attachments of the current Axis request and writes
 * each non-SMIL part into a new directory for that call. It then builds a DHMMSObject, either from
 * the SMIL layout or, when there is no SMIL, from the file names. notifyMessageReception renders
 * that object as MIME and passes it to the chain. Delivery receipts go to the chain without any
 * conversion.
 */
package cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2.service;

import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.DeliveryInformation;
import cn.com.chinatelecom.www.schema.ctcc.multimedia_messaging.v2_2.MessageReference;
import cn.com.chinatelecom.www.wsdl.ctcc.multimedia_messaging.notification.v2_2._interface.MessageNotification;

import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.util.DHContentTypeUtil;
import com.calvolia.mip.wireless.mms.DHMMSObject;
import com.calvolia.mip.wireless.mms.DHMMSUtil;
import com.calvolia.mip.wireless.mms.DHMMSubContent;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;
import com.calvolia.mip.wireless.router.RouterFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.xml.soap.SOAPException;

import org.apache.axis.MessageContext;
import org.apache.axis.attachments.AttachmentPart;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 接收彩信服务
 * 
 *
 */
public class MessageNotificationBindingImpl implements
		MessageNotification {

	/**
	 * Looked up by bean name each time an instance is created; if the bean has another type,
	 * construction fails with ClassCastException.
	 */
	CommunicationAbilityServiceImpl communicationAbilityServiceImpl = (CommunicationAbilityServiceImpl)ServerConfig.beanFacotry.getBean("communicationAbilityServiceImpl");
	
	
	public void notifyMessageReception(String registrationIdentifier,
			MessageReference message) throws java.rmi.RemoteException {
		DHMMSObject obj = toDHMMSObject(message);
		obj.setOperator(RouterFactory.CTCC);
		// A DHMMSSendException from the MIME conversion or from the chain is only printed, so the
		// SOAP caller sees a normal return.
		try {
			CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
					10, null,
					registrationIdentifier, message, DHMMSUtil.DHMMSObject2Mime(obj));
		} catch (DHMMSSendException e) {
			e.printStackTrace();
		}
	}

	public void notifyMessageDeliveryReceipt(String correlator,
			DeliveryInformation deliveryStatus)
			throws java.rmi.RemoteException {
		// Receipts pass code 11 instead of 10 and do no file or MIME work.
		CommunicationAbilityServiceImpl.createCMFilterChain().doFilter(
				11, null,
				correlator, deliveryStatus);
	}

	/**
	 * 将收到的附件转换为平台彩信对象
	 * @param message
	 * @return 彩信对象
	 */
	private DHMMSObject toDHMMSObject(MessageReference message){	
		
		// The content comes from the attachments of the current Axis request, not from the
		// MessageReference argument.
		MessageContext msgContext =MessageContext.getCurrentContext();
		Iterator<AttachmentPart> attachments = msgContext.getCurrentMessage()
				.getAttachments();
		// Each call gets its own UUID-named directory, so equally named files from concurrent
		// messages do not overwrite each other.
		String uuid = StringHelper.UUIDHexGenerator();
		String mmsMoTmp = ServerConfig.installdir+"/"+"mms"+"/"+
			"motmp"+"/";
		File tmpmmsdir = new File(mmsMoTmp);
		if(!tmpmmsdir.exists()){
			tmpmmsdir.mkdirs();
		}
		mmsMoTmp = mmsMoTmp +"/"+uuid;
		DHMMSObject obj = new DHMMSObject();
		File nowmmstmpdir = new File(mmsMoTmp);
		if(!nowmmstmpdir.exists()){
			nowmmstmpdir.mkdirs();
		}
		
		Document doc_Smil = DocumentHelper.createDocument();
		boolean isrelated=false;
		ArrayList<File> filelist = new ArrayList<File>();
		while (attachments.hasNext()) {
			try {
				AttachmentPart part = attachments.next();
				DataHandler dh = part.getDataHandler();
				InputStream in = dh.getInputStream();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					bos.write(buf, 0, n);
				}
				byte[] bytearray = bos.toByteArray();
				// Any content type that contains "smil" after its first character, such as
				// application/smil, is taken as the layout.
				if (dh.getContentType().indexOf("smil") > 0) {
					isrelated = true;
					String smil_source = new String(bytearray);
					doc_Smil = DocumentHelper.parseText(smil_source);
					// Removing the default namespace and parsing again lets the unprefixed XPath
					// //par below match the elements.
					smil_source = smil_source.replaceAll("xmlns=\"" + doc_Smil.getRootElement().getNamespaceURI() + "\"", "");
					doc_Smil = DocumentHelper.parseText(smil_source);
					obj.setSmil(doc_Smil);
					obj.setType(1);
				} else {
					// The name comes from the Content-ID, or else from a Name="..." value in the
					// content type, or else from a random UUID; a non-empty Content-Location
					// overrides all of these.
					String filename = dh.getContentType();
					if(StringUtils.isNotEmpty(part.getContentId())){
						filename = part.getContentId();
					    //<721ba5a8c64b94777bf942167.jpg>"
					}else if(filename != null && filename.indexOf("Name=\"") >= 0){
						// For image/gif; Name="a.gif" this gives a.gif.
						filename = filename.substring(filename.indexOf("Name=\"") + 6);
						filename = filename.substring(0,filename.length()-1);
						
					}else{
						filename = StringHelper.UUIDHexGenerator();
					}
					if(part.getContentLocation()!=null&&StringUtils.isNotEmpty(part.getContentLocation())){
						filename = part.getContentLocation();
					}
					if(filename.startsWith("\"<")){
						filename = filename.substring(2);
					}
					if(filename.endsWith(">\"")){
						filename = filename.substring(0,filename.length()-2);
					}
					//如果没有后缀名,根据ContentType获取文件后缀名
					String extendname = dh.getContentType();
					if(extendname.indexOf(";")>=0){
						extendname = extendname.substring(0,extendname.indexOf(";"));
					}
					extendname = DHContentTypeUtil.findExtendNameByContentType(extendname);
					extendname="."+extendname;
					// An extension is added only when the name has no dot, so a UUID name gets one
					// but <abc.jpg> does not.
					if(filename.indexOf(extendname)<0&&filename.indexOf(".")<0){
						filename = filename+extendname;
					}
					
					// This removes every < or >, not just the outer ones.
					if (filename.startsWith("<")) {	//去掉<>
						filename = filename.replace("<", "");
					}
					if (filename.endsWith(">")) {	//去掉<>
						filename = filename.replace(">", "");
					}
					String filePath = mmsMoTmp + "/" + filename;
					
					filePath = StringHelper.replace(filePath, "\\", "/");
					File file = new File(filePath);
					// A part whose resolved path falls outside this call's directory, for example
					// through ../ segments, is skipped and not written.
					if (!isInsideDir(nowmmstmpdir, file)) {
						continue;
					}
					// A later part with the same name overwrites the earlier file.
					if (file.exists()) {
						file.delete();
					}
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					FileUtils.writeByteArrayToFile(file, bytearray);
					filelist.add(file);					
				}
			} catch (SOAPException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
		if (isrelated) {
			List<Element> parList = doc_Smil.selectNodes("//par");
			List<DHMMSubContent> list = new ArrayList<DHMMSubContent>();
			//<text src="text000003.php" region="txtregion"></text>
			//<img src="6178.gif" region="imgregion"></img>
			for (Element elem : parList) {
				DHMMSubContent content = new DHMMSubContent();
				if (elem.element("img") != null) {
					Element imgElem = elem.element("img");
					// A stored name may differ from src, so any file whose name contains src
					// matches, and the last one listed wins. The src value is rewritten to that
					// file's name so the layout and the directory agree.
					String imgname = imgElem.attributeValue("src");		//smil文件中得到的name,实际的不一定一样
					//查找图片
					File dir = new File(mmsMoTmp);
					File[] files = dir.listFiles();
					for(File f:files){
						if(f.getName().indexOf(imgname)>=0){
							content.setImg(f);
							imgElem.attribute("src").setValue(f.getName());
						}						
					}
				}
				if (elem.element("audio") != null) {
					Element audioElem = elem.element("audio");
					String audioname = audioElem.attributeValue("src");
					File dir = new File(mmsMoTmp);
					File[] files = dir.listFiles();
					for(File f:files){
						if(f.getName().indexOf(audioname)>=0){
							content.setAudio(f);
							audioElem.attribute("src").setValue(f.getName());
						}						
					}
				}
				if (elem.element("text") != null) {
					Element txtElem = elem.element("text");
					// Text is not matched against the stored files; the path is built straight
					// from src and is not checked.
					File file = new File(mmsMoTmp + "/" + txtElem.attributeValue("src"));
					content.setTxtFile(file);
				}
				list.add(content);
			}
			obj.setContents(list);
			return obj;
		} else {
			//No Smil
			List<DHMMSubContent> list = new ArrayList<DHMMSubContent>();
			DHMMSubContent content = new DHMMSubContent();
			obj.setType(0);
			if(filelist!=null&&!filelist.isEmpty()){
				
				for(int i=0;i<filelist.size();i++){
					File tmpFile = filelist.get(i);
					//判断文件类型
					if (tmpFile.getName().indexOf("wav") > 0 || tmpFile.getName().indexOf("midi") > 0 || tmpFile.getName().indexOf("mid") > 0) {
						content.setAudio(tmpFile);
					}
					if (tmpFile.getName().indexOf("gif") > 0 || tmpFile.getName().indexOf("jpg") > 0 || tmpFile.getName().indexOf("png") > 0 || tmpFile.getName().indexOf("bmp") > 0) {   
						content.setImg(tmpFile);
					}
					if (tmpFile.getName().indexOf("txt") > 0) {
						String s;
						try {
							// The file is read as UTF-8 and stored as text, whereas the SMIL
							// branch stores the file itself.
							s = FileUtils.readFileToString(tmpFile,"utf-8");
							content.setText(s);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
								
			}
			list.add(content);
			obj.setContents(list);
		}
		return obj;						
	}

	/**
	 * Canonical paths resolve .. segments and links. Requiring the separator after the base
	 * rejects both the directory itself and sibling directories that share its prefix: with base
	 * /d/ab, /d/ab/x.jpg passes but /d/abc/x.jpg fails.
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.startsWith(base + File.separator);
	}
}
