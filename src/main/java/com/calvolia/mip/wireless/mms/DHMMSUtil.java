/*
 * Turns MMS objects into MIME text and maps MM7 values to the platform's own. Two builders share
 * createPart and toMimeString. DHMMSObject2Mime builds parts from the platform's frames and throws
 * DHMMSSendException on any failure. mms2Mime walks an MM7 content tree recursively through
 * toMultipart and returns an error text instead of throwing. The rest are small lookups for file
 * names, content types by extension, priority, status codes and delivery states, plus the receiver
 * check. All methods are static and share no state but the logger.
 */
package com.calvolia.mip.wireless.mms;

import com.cmcc.mm7.vasp.common.MMContent;
import com.cmcc.mm7.vasp.conf.MM7Config;
import com.cmcc.mm7.vasp.message.MM7RSRes;
import com.cmcc.mm7.vasp.message.MM7SubmitReq;
import com.calvolia.framework.util.FileUtils;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.ui.MipUi;
import com.calvolia.mip.util.DHContentTypeUtil;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 彩信工具：彩信转为MIME文本(存库和日志用)、附件的文件名和类型、优先级、MM7状态的解释、接收号码的校验。
 */
public class DHMMSUtil {
	private static Logger log = Logger.getLogger(DHMMSUtil.class);

	/* 彩信文本的字符集 */
	private static final String CHARSET = "utf-8";

	/**
	 * 把平台彩信对象转成一封MIME文本(From/To/Subject头，正文为multipart/mixed或multipart/related；
	 * related时presentation.smil为第一部分，其后每帧的文本、图片、音频，文本的Content-ID为帧序号.txt)。
	 *
	 * @param obj 彩信对象
	 * @return MIME文本
	 * @throws DHMMSSendException 没有内容、related没有SMIL或者无法生成时
	 */
	public static String DHMMSObject2Mime(DHMMSObject obj) throws DHMMSSendException {
		// Checked before any MIME work, so a message without frames fails with its own text rather
		// than producing an empty multipart.
		if (obj.getContents() == null || obj.getContents().isEmpty()) {
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_3"));
		}
		boolean related = obj.getType() == DHMMContent.MMS_TYPE_RELATED;
		// The SMIL is required only for the related type; a mixed message never adds it, even when
		// one is set.
		if (related && obj.getSmil() == null) {
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_4"));
		}
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			// Headers are set only when there is a value, so a missing sender or receiver list
			// leaves the header out rather than empty.
			if (!StringUtils.isEmpty(obj.getSenderAddress())) {
				message.setHeader("From", obj.getSenderAddress());
			}
			if (obj.getTo() != null && !obj.getTo().isEmpty()) {
				message.setHeader("To", String.join(",", obj.getTo()));
			}
			if (obj.getSubject() != null) {
				// Setting the subject with a charset encodes non-ASCII subjects as RFC 2047
				// encoded words.
				message.setSubject(obj.getSubject(), CHARSET);
			}
			MimeMultipart multipart = new MimeMultipart(related ? "related" : "mixed");
			if (related) {
				// The SMIL is added first because in multipart/related the first part is the root
				// when no start parameter names another.
				String smil = obj.getSmil().asXML();
				multipart.addBodyPart(createPart(smil.getBytes(CHARSET), "application/smil; charset=" + CHARSET,
						"presentation.smil"));
			}
			for (int i = 0; i < obj.getContents().size(); i++) {
				DHMMSubContent sub = obj.getContents().get(i);
				// Inline text wins over a text file, and a txtFile that no longer exists is
				// skipped without notice. Inline text is named by the frame's 1-based index, so
				// the third frame gives 3.txt as both its Content-ID and its Content-Location.
				if (!StringUtils.isEmpty(sub.getText())) {
					multipart.addBodyPart(createPart(sub.getText().getBytes(CHARSET), "text/plain; charset=" + CHARSET,
							(i + 1) + ".txt"));
				} else if (sub.getTxtFile() != null && sub.getTxtFile().exists()) {
					multipart.addBodyPart(createPart(FileUtils.readFileToByteArray(sub.getTxtFile()), "text/plain; charset="
							+ CHARSET, sub.getTxtFile().getName()));
				}
				// Image and audio parts take the file's own name as their Content-ID and location.
				// That name, not the frame index, ties them to the SMIL.
				if (sub.getImg() != null) {
					multipart.addBodyPart(createFilePart(sub.getImg()));
				}
				if (sub.getAudio() != null) {
					multipart.addBodyPart(createFilePart(sub.getAudio()));
				}
			}
			message.setContent(multipart);
			return toMimeString(message);
		} catch (MessagingException e) {
			log.warn("DHMMSObject2Mime failed", e);
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_5") + e.getMessage());
		} catch (IOException e) {
			log.warn("DHMMSObject2Mime failed", e);
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_5") + e.getMessage());
		}
	}

	/**
	 * 把MM7提交请求转成MIME文本(日志用)。出错时返回错误说明而不抛出。
	 *
	 * @param submit MM7提交请求
	 * @param mm7Config 其字符集用于主题和未注明字符集的文本
	 * @return MIME文本
	 */
	public static String mms2Mime(MM7SubmitReq submit, MM7Config mm7Config) {
		// A null config or an empty charset falls back to utf-8.
		String charset = mm7Config == null || StringUtils.isEmpty(mm7Config.getCharSet()) ? CHARSET : mm7Config.getCharSet();
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
			if (!StringUtils.isEmpty(submit.getSenderAddress())) {
				message.setHeader("From", submit.getSenderAddress());
			}
			if (submit.getTo() != null && !submit.getTo().isEmpty()) {
				message.setHeader("To", String.join(",", submit.getTo()));
			}
			if (submit.getCc() != null && !submit.getCc().isEmpty()) {
				message.setHeader("Cc", String.join(",", submit.getCc()));
			}
			if (submit.getSubject() != null) {
				message.setSubject(submit.getSubject(), charset);
			}
			MMContent content = submit.getContent();
			// There are three shapes. No content gives an empty text body. Content without
			// sub-parts becomes the whole body under its own type. Content with sub-parts becomes
			// a nested multipart.
			if (content == null) {
				message.setText("", charset);
			} else if (content.getSubContents().isEmpty()) {
				message.setDataHandler(new DataHandler(new ByteArrayDataSource(content.getContent(), contentType(content,
						charset))));
			} else {
				message.setContent(toMultipart(content, charset));
			}
			return toMimeString(message);
		} catch (MessagingException e) {
			log.warn("mms2Mime failed", e);
			// The error is returned as text, so a caller that only logs the result never fails on
			// it.
			return "mms2Mime failed: " + e.getMessage();
		} catch (IOException e) {
			log.warn("mms2Mime failed", e);
			return "mms2Mime failed: " + e.getMessage();
		}
	}

	/**
	 * 取路径中的文件名：最后一个"/"或"\"之后的部分，如"/tmp/a/1.jpg"得"1.jpg"。
	 */
	public static String getFileName(String path) {
		// Whichever separator comes last wins, so mixed-separator paths work. With no separator,
		// pos is -1 and the whole string comes back, so "a.jpg" stays "a.jpg".
		int pos = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(pos + 1);
	}

	/**
	 * 按文件扩展名取彩信附件的Content-Type，如"1.jpg"得"image/jpeg"；不认识的扩展名得"application/octet-stream"。
	 */
	public static String getMMContentType(String fileName) {
		int pos = fileName.lastIndexOf('.');
		// A name without a dot gives an empty extension. The extension is lower-cased, so
		// "Photo.JPG" looks up "jpg".
		String ext = pos < 0 ? "" : fileName.substring(pos + 1).toLowerCase();
		String contentType = DHContentTypeUtil.findContentTypeByExtendName(ext);
		if (!StringUtils.isEmpty(contentType)) {
			return contentType;
		}
		// amr is checked only after the shared table has no answer, so an amr entry in the table
		// would take precedence.
		if (ext.equals("amr")) {
			return "audio/amr";
		}
		return "application/octet-stream";
	}

	/**
	 * 优先级转成MM7的编码：Low为0，High为2，其余(含空)为Normal即1。
	 */
	public static byte encodePriority(String priority) {
		// equalsIgnoreCase returns false for null, so a null priority falls through to 1.
		if ("Low".equalsIgnoreCase(priority)) {
			return 0;
		}
		if ("High".equalsIgnoreCase(priority)) {
			return 2;
		}
		return 1;
	}

	/**
	 * MMSC回复的错误说明："号码:状态码 说明"，说明取MM7规范中状态码的名称，没有时取网关给的文字。
	 * 状态码1000(成功)时没有错误，返回空串。
	 *
	 * @param res MMSC的回复
	 * @param mobile 接收号码
	 */
	public static String getStatusText(MM7RSRes res, String mobile) {
		if (res.getStatusCode() == 1000) {
			return "";
		}
		String text = statusName(res.getStatusCode());
		if (text == null) {
			text = res.getStatusText();
		}
		// For example, mobile m with code 2002 gives "m:2002 Address Error". An unknown code such
		// as 2999 uses the gateway's status text instead.
		return mobile + ":" + res.getStatusCode() + " " + text;
	}

	/**
	 * MM7状态报告的MMStatus转成彩信的用户状态(与CommunicationFilter.parse的取值相同)：
	 * Retrieved、Forwarded为1(已送达)，Deferred为0(等待)，Rejected、Expired为3(无法送达)，
	 * Indeterminate、Unrecognised及其它为4(不确定)。
	 */
	public static int parseDeliveryReportMMStatus(String mmStatus) {
		// Calling equals on the constants is null-safe, so a null status reaches the final return
		// and gives 4.
		if ("Retrieved".equals(mmStatus) || "Forwarded".equals(mmStatus)) {
			return 1;
		}
		if ("Deferred".equals(mmStatus)) {
			return 0;
		}
		if ("Rejected".equals(mmStatus) || "Expired".equals(mmStatus)) {
			return 3;
		}
		return 4;
	}

	/**
	 * 取出彩信的有效接收号码(去掉首尾空白)，无效的号码写日志后跳过。
	 *
	 * @return 有效号码，至少一个
	 * @throws DHMMSSendException 没有接收号码或者没有一个有效号码时
	 */
	public static List<String> valideMobile(DHMMSObject obj) throws DHMMSSendException {
		if (obj.getTo() == null || obj.getTo().isEmpty()) {
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_1"));
		}
		List<String> mobiles = new ArrayList<String>();
		for (String to : obj.getTo()) {
			// The untrimmed value is checked, so whether surrounding spaces pass depends on
			// StringHelper.isMobile; only the kept number is trimmed.
			if (StringHelper.isMobile(to)) {
				mobiles.add(to.trim());
			} else {
				log.warn("invalid mms receiver: " + to);
			}
		}
		if (mobiles.isEmpty()) {
			// The message lists every given receiver, joined by commas, not just the rejected
			// ones.
			throw new DHMMSSendException(MipUi.get("miplib_DHMMSUtil_2") + String.join(",", obj.getTo()));
		}
		return mobiles;
	}

	/**
	 * MM7(3GPP TS 23.140)状态码的名称，不认识的返回null。
	 */
	private static String statusName(int code) {
		switch (code) {
			case 1100: return "Partial success";
			case 2000: return "Client error";
			case 2001: return "Operation restricted";
			case 2002: return "Address Error";
			case 2003: return "Address Not Found";
			case 2004: return "Multimedia content refused";
			case 2005: return "Message ID Not found";
			case 2006: return "LinkedID not found";
			case 2007: return "Message format corrupt";
			case 3000: return "Server Error";
			case 3001: return "Not Possible";
			case 3002: return "Message rejected";
			case 3003: return "Multiple addresses not supported";
			case 4000: return "General service error";
			case 4001: return "Improper identification";
			case 4002: return "Unsupported version";
			case 4003: return "Unsupported operation";
			case 4004: return "Validation error";
			case 4005: return "Service error";
			case 4006: return "Service unavailable";
			case 4007: return "Service denied";
			default: return null;
		}
	}

	private static MimeMultipart toMultipart(MMContent content, String charset) throws MessagingException {
		String type = content.getContentType();
		String subtype = "mixed";
		// The subtype comes from the parent's own content type, and its parameters are dropped.
		// For example, 'multipart/related; type="application/smil"' gives "related". Any other
		// type, or none, gives mixed.
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			subtype = type.substring("multipart/".length());
			if (subtype.indexOf(';') >= 0) {
				subtype = subtype.substring(0, subtype.indexOf(';'));
			}
		}
		MimeMultipart multipart = new MimeMultipart(subtype.trim());
		for (MMContent sub : content.getSubContents()) {
			MimeBodyPart part = new MimeBodyPart();
			// Recursion follows the sub-content tree: a leaf becomes a data part, and a node
			// becomes a nested multipart with the same rules.
			if (sub.getSubContents().isEmpty()) {
				part.setDataHandler(new DataHandler(new ByteArrayDataSource(sub.getContent(), contentType(sub, charset))));
			} else {
				part.setContent(toMultipart(sub, charset));
			}
			if (!StringUtils.isEmpty(sub.getContentID())) {
				// The stored ID is wrapped in angle brackets, as the Content-ID header form
				// requires.
				part.setContentID("<" + sub.getContentID() + ">");
			}
			multipart.addBodyPart(part);
		}
		return multipart;
	}

	/* 部分的Content-Type，文本没有注明字符集时补上 */
	private static String contentType(MMContent content, String charset) {
		String type = content.getContentType();
		if (StringUtils.isEmpty(type)) {
			type = "application/octet-stream";
		}
		// A charset is added only when none is named and the part is text or carries its own
		// charset. For example, "text/plain" with no content charset and utf-8 becomes
		// "text/plain; charset=utf-8", while "image/gif" without a charset is left as is.
		if (type.toLowerCase().indexOf("charset") < 0 && (type.toLowerCase().startsWith("text/")
				|| !StringUtils.isEmpty(content.getCharset()))) {
			type = type + "; charset=" + (StringUtils.isEmpty(content.getCharset()) ? charset : content.getCharset());
		}
		return type;
	}

	private static MimeBodyPart createPart(byte[] data, String contentType, String contentId) throws MessagingException {
		MimeBodyPart part = new MimeBodyPart();
		part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, contentType)));
		// The same name serves as the bracketed Content-ID and as Content-Location, so a SMIL can
		// refer to the part by either.
		part.setContentID("<" + contentId + ">");
		part.setHeader("Content-Location", contentId);
		return part;
	}

	private static MimeBodyPart createFilePart(File file) throws MessagingException, IOException {
		// Reads the whole file into memory, and the content type comes from its extension.
		return createPart(FileUtils.readFileToByteArray(file), getMMContentType(file.getName()), file.getName());
	}

	private static String toMimeString(MimeMessage message) throws MessagingException, IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		message.writeTo(out);
		try {
			// Every JVM must support utf-8, so the fallback to the platform charset is not
			// expected to run.
			return out.toString(CHARSET);
		} catch (UnsupportedEncodingException e) {
			return out.toString();
		}
	}
}
