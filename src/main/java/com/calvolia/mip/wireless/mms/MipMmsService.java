/*
 * Turns a caller's MMS description into an MM7 submit request, sends it to the MMSC and records
 * the reply in the database when it is an MM7SubmitRes. The first sendSms checks the type and
 * content list and wraps them in a DHMMContent. The second checks recipients and builds a
 * multipart body: mixed from a single sub-content, or related with a leading SMIL part. The third
 * fills the sender fields from ServerConfig, sends through an MM7Sender built from
 * ServerConfig.mm7Config and stores a MipMmsData row.
 */
package com.calvolia.mip.wireless.mms;

import com.cmcc.mm7.vasp.common.MMConstants;
import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.cmcc.mm7.vasp.message.MM7SubmitRes;
import com.cmcc.mm7.vasp.service.MM7Sender;
import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipMmsData;
import com.calvolia.mip.service.BaseService;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;

import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;

public class MipMmsService extends BaseService {

   
	public void sendSms(int type, Document smil,
			List<DHMMSubContent> contents, List<String> to,
			List<String> cc, List<String> bcc) throws DHMMSSendException {
		//彩信类型不正确
		if (type != DHMMContent.MMS_TYPE_MIXED&& type != DHMMContent.MMS_TYPE_RELATED)
			throw new DHMMSSendException(MipUi.get("miplib_MipMmsService_1"));
		// A null or empty list, or a null first element, is rejected before anything is built.
		if (contents == null || contents.size() == 0 || contents.get(0) == null)
			throw new DHMMSSendException(MipUi.get("miplib_MipMmsService_2"));
		DHMMContent dc = new DHMMContent();
		dc.setType(type);
		dc.setSmil(smil);
		dc.setContents(contents);
		sendSms(dc, to, cc, bcc);
	}


	public void sendSms(DHMMContent dhContent, List<String> to,
			List<String> cc, List<String> bcc) throws DHMMSSendException {
		MM7SubmitReq submit = new MM7SubmitReq();
		
		// At least one To address is required; cc and bcc are set only when non-empty and
		// otherwise left untouched on the request.
		if (to == null || to.isEmpty())
			throw new DHMMSSendException(MipUi.get("miplib_MipMmsService_3"));
		submit.setTo(to);
		if (cc != null && !cc.isEmpty())
			submit.setCc(cc);
		if (bcc != null && !bcc.isEmpty())
			submit.setBcc(bcc);

		MMContent content = new MMContent(); // 彩信内容

		// 如果混合(mixed)方式的彩信
		if (dhContent.getType() == DHMMContent.MMS_TYPE_MIXED) {
			content.setContentType(MMConstants.ContentType.MULTIPART_MIXED);// 设置内容类型：复合；

			// get(0) runs before the size check, so an empty list here fails with
			// IndexOutOfBoundsException rather than DHMMSSendException; through the first sendSms
			// the list is never empty.
			DHMMSubContent dhSubContent = dhContent.getContents().get(0); // 只获取第一条
			// Mixed messages take exactly one sub-content; with two or more the send is refused.
			if (dhContent.getContents().size() != 1) {
				throw new DHMMSSendException(MipUi.get("miplib_MipMmsService_4"));
			}

			if (!StringUtils.isEmpty(dhSubContent.getText())) {
				MMContent text = MMContent.createFromString(dhSubContent
						.getText());
				text.setContentType(MMConstants.ContentType.TEXT);// 设置内容类型：文本
				content.addSubContent(text);
			}

			if (dhSubContent.getImg() != null) {
				String path = dhSubContent.getImg().getAbsolutePath();
				// The name from DHMMSUtil.getFileName serves both as the part's content ID and as
				// the input to getMMContentType.
				String imgName = DHMMSUtil.getFileName(path);

				MMContent img = MMContent.createFromFile(path);// 图片附件
				img.setContentID(imgName);
				img.setContentType(DHMMSUtil.getMMContentType(imgName));
				content.addSubContent(img);
			}

			if (dhSubContent.getAudio() != null) {
				String path = dhSubContent.getAudio().getAbsolutePath();
				String imgName = DHMMSUtil.getFileName(path);
				MMContent img = MMContent.createFromFile(path);// 音频附件
				img.setContentID(imgName);
				img.setContentType(DHMMSUtil.getMMContentType(imgName));
				content.addSubContent(img);
			}
			submit.setContent(content);

		} else if (dhContent.getType() == DHMMContent.MMS_TYPE_RELATED) {
			// 设置内容类型：关联；
			content.setContentType(MMConstants.ContentType.MULTIPART_RELATED);

			// The SMIL document becomes the first part and must be non-null, since asXML is called
			// on it directly.
			MMContent presention = MMContent.createFromString(dhContent
					.getSmil().asXML());// 第一个Part是smil文件
			presention
					.setContentType("application/smil;charset=utf-8;name=presentation.smil");
			presention.setContentID("presentation.smil");
			presention.setCharset("GB2312");
			content.addSubContent(presention);

			if (dhContent.getContents() != null
					&& !dhContent.getContents().isEmpty()) { 
				// Each sub-content adds up to three parts in text, image, audio order, so n
				// sub-contents give at most 3n parts after the SMIL.
				for (int i = 0; i < dhContent.getContents().size(); i++) {

					DHMMSubContent dhSubContent = dhContent.getContents().get(
							i);
					if (!StringUtils.isEmpty(dhSubContent.getText())) {
						MMContent text = MMContent.createFromString(dhSubContent
								.getText());// 文本附件
						text.setContentType(MMConstants.ContentType.TEXT);
						content.addSubContent(text);

					}

					if (dhSubContent.getImg() != null) {
						String path = dhSubContent.getImg().getAbsolutePath();
						String imgName = DHMMSUtil
								.getFileName(path);
						MMContent img = MMContent.createFromFile(path);// 图片附件
						img.setContentID(imgName);
						img.setContentType(DHMMSUtil
								.getMMContentType(imgName));
						content.addSubContent(img);
					}

					if (dhSubContent.getAudio() != null) {
						String path = dhSubContent.getAudio().getAbsolutePath();
						String imgName = DHMMSUtil
								.getFileName(path);
						MMContent img = MMContent.createFromFile(path);// 音频附件
						img.setContentID(imgName);
						img.setContentType(DHMMSUtil
								.getMMContentType(imgName));
						content.addSubContent(img);
					}
				}
			}
			submit.setContent(content);

		}

		
		sendSms(submit);

	}


	public void sendSms(MM7SubmitReq submit) {
		MM7Sender mm7Sender = null;
		try {
			// A failure to build the sender is printed and rethrown as the unchecked
			// IllegalStateException, not as DHMMSSendException.
			mm7Sender = new MM7Sender(ServerConfig.mm7Config);
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException("MM7Sender could not be created", e);
		}

		// These four values come from the server config and replace whatever the caller set on the
		// request.
		submit.setVASID(ServerConfig.mmsConfig.getVasid());
		submit.setVASPID(ServerConfig.mmsConfig.getVaspid());
		
		submit.setServiceCode(ServerConfig.mmsConfig.getServiceCode());
		
		submit.setSenderAddress(ServerConfig.mmsConfig.getSenderAddress());
		MM7RSRes res = mm7Sender.send(submit);
		// Only a reply of type MM7SubmitRes is recorded; any other reply produces no record.
		if (res instanceof MM7SubmitRes) {
			MM7SubmitRes submitRes = (MM7SubmitRes) res;
			System.out.println("res statuscode=" + res.getStatusCode()
					+ ",res.statusText" + res.getStatusText());
			
			String messageId = submitRes.getMessageID();
			System.out.println("messageid:" + messageId);
			MipMmsData mipMmsData = new MipMmsData();
			mipMmsData.setContent("");
			mipMmsData.setMessageId(messageId);
			mipMmsData.setMmsCount(1);
			mipMmsData.setMmsServerState(submitRes.getStatusCode());
			// 电话号码列表,以逗号分隔
			mipMmsData.setMobile(getMobile(submit.getTo()));
			
			  // One Calendar instance is shared by all four time fields, so they hold the same
			  // moment.
			  Calendar cal = Calendar.getInstance();
		        
		        mipMmsData.setRequestTime(cal);
		        mipMmsData.setReturnTime(cal);
		        mipMmsData.setSendTime(cal);
		        mipMmsData.setStateFlag(1); 
		        mipMmsData.setSubmitTime(cal); 
			
			try {
				// mipMmsDataManager is inherited from BaseService; a DaoException is only printed,
				// so the caller still sees a normal return.
				this.mipMmsDataManager.create(mipMmsData);
			} catch (DaoException e) {
				e.printStackTrace();
			}
		}

	}
	

	/**
	 * Joins numbers with commas and cuts the trailing comma: [a, b] gives "a,b," and then "a,b".
	 * An empty list would make substring(0, -1) throw, so it needs at least one number.
	 */
	private String getMobile(List<String> to) {
		StringBuffer sb = new StringBuffer();
		for (String str : to) {
			sb.append(str+",");
		}
		return sb.toString().substring(0, sb.toString().length()-1);
	}

	
}
