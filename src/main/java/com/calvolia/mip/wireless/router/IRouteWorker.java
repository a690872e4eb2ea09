/*
 * Base class for routing workers that send SMS, WAP push and MMS. Subclasses implement sendSms and
 * sendWap, and this class gives them helpers that turn a message into byte arrays ready to send.
 * dividMessage picks protocol flags by message type and format and splits and encodes the text.
 * dividWap builds a WAP push body, puts a WSP header in front of it, and cuts the result into one
 * or more segments, each with its own header. splitMessage pages plain text with "(i/n)" markers,
 * and getPartContent turns part bytes back into a string. sendMms fills in a missing sender and
 * hands off to the delegator; configs and the connection are injected through setters, and the
 * trid counter is shared by every dividWap call on the instance.
 */
package com.calvolia.mip.wireless.router;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.wireless.IMMSBaseConfig;
import com.calvolia.mip.config.wireless.ISMSBaseConfig;
import com.calvolia.mip.config.wireless.IWAPBaseConfig;
import com.calvolia.mip.wireless.mms.DHMMSObject;
import com.calvolia.mip.wireless.mms.DHMMSReceiver;
import com.calvolia.mip.wireless.mms.MMSSenderDelegator;
import com.calvolia.mip.wireless.mms.exception.DHMMSSendException;
import com.calvolia.mip.wireless.mms.vo.MmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsType;
import com.calvolia.mip.wireless.wap.vo.WapMessage;
import com.calvolia.wireless.sms.SMSConnection;
import com.calvolia.wireless.sms.exception.SMSException;
import com.calvolia.wireless.sms.util.TypeConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 路由工作实现者的抽象类,封装了通用的一些需要做共通处理的请求<br>
 * <br>
 * 此类除了封装关于一些通用的处理请求,还共通处理了彩信相关的实现请求,彩信具体需要在config文件扩展
 * 
 */
public abstract class IRouteWorker {

	/**
	 * Injected through setSmsConnection and returned as is; this class never opens or closes it.
	 */
	protected SMSConnection connection = null;
	protected ISMSBaseConfig smsConfig = null;

	/**
	 * WAP链接配置引用
	 */
	protected IWAPBaseConfig wapConfig = null;

	/**
	 * 彩信链接配置
	 */
	protected IMMSBaseConfig mmsConfig;
	/**
	 * getClass() gives the runtime class, so log output carries the concrete subclass's name.
	 */
	protected Logger log = Logger.getLogger(getClass());

	/**
	 * 彩信接收者
	 */
	private DHMMSReceiver mmsReceiver = new DHMMSReceiver();

	/**
	 * 彩信发送委派
	 */
	private MMSSenderDelegator mmsSenderDelegator = new MMSSenderDelegator();

	/**
	 * WAP PUSH 的事务标识
	 */
	private volatile int trid = 1000;

	/**
	 * sms消息发送,由客户子类定义实现,此处为抽象处理
	 * 
	 * @param sms
	 * @return
	 * @throws SMSException
	 */
	public abstract List<SmsSendResult> sendSms(SmsMessage sms)
			throws SMSException;

	/**
	 * wap push消息发送,由子类实现
	 * 
	 * @param wap
	 * @return
	 * @throws SMSException
	 */
	public abstract List<SmsSendResult> sendWap(WapMessage wap)
			throws SMSException;

	/**
	 * 发送彩信时,如果其中的源地址为空,就会分配配置中的基础号码为源地址
	 * 
	 * @param mms
	 * @return
	 * @throws DHMMSSendException
	 * @throws IllegalArgumentException
	 */
	public MmsSendResult sendMms(DHMMSObject mms) throws DHMMSSendException,
			IllegalArgumentException {
		// The sender is changed on the caller's DHMMSObject itself. mmsConfig is read only when
		// the sender is empty, so setMmsConfig must have run before such a call.
		if (StringUtils.isEmpty(mms.getSenderAddress())) {
			mms.setSenderAddress(mmsConfig.getBaseNumber());
		}
		return mmsSenderDelegator.sendMms(mms);
	}

	/**
	 * 获取sms的基本配置,其中记录一些例如发送号码等信息
	 * 
	 * @return
	 */
	public ISMSBaseConfig getSmsConfig() {
		return smsConfig;
	}

	/**
	 * 获取sms的链接
	 * 
	 * @return
	 */
	public SMSConnection getSmsConnection() {
		return connection;
	}

	/**
	 * 设置sms的配置
	 * 
	 * @param smsConfig
	 */
	public void setSmsConfig(ISMSBaseConfig smsConfig) {
		this.smsConfig = smsConfig;
	}

	/**
	 * 设置sms的链接
	 * 
	 * @param smsConnection
	 */
	public void setSmsConnection(SMSConnection smsConnection) {
		this.connection = smsConnection;
	}

	public IMMSBaseConfig getMmsConfig() {
		return mmsConfig;
	}

	public void setMmsConfig(IMMSBaseConfig mmsConfig) {
		this.mmsConfig = mmsConfig;
		// Only the delegator held at the time of this call gets the config. A delegator set later
		// through setMmsSenderDelegator is not given it here.
		mmsSenderDelegator.setMmsConfig(mmsConfig);
	}

	/**
	 * 把一个WAP push 封装成一条或者多条SMS的内容
	 * 
	 * @return
	 */
	protected ArrayList<ByteArrayOutputStream> dividWap(WapMessage wapMessage) {
		// Any exception inside the try is printed and swallowed, so the caller gets back whatever
		// segments were added before the failure, possibly none.
		ArrayList<ByteArrayOutputStream> ar = new ArrayList<ByteArrayOutputStream>();
		String[] rcvMobile = { wapMessage.getMobile() };
		try {
			// 构造WAP PUSH内容
			ByteArrayOutputStream outPushConetent = new ByteArrayOutputStream();
			outPushConetent.write(0x02);
			outPushConetent.write(0x05);
			outPushConetent.write(0x6a);
			outPushConetent.write(0x00);
			outPushConetent.write(0x45);
			outPushConetent.write(0xc6);
			outPushConetent.write(0x08);
			outPushConetent.write(0x0c);
			outPushConetent.write(0x03);
			String pushurl = wapMessage.getTargetURI();
			if (pushurl.startsWith("http://")) {
				pushurl = pushurl.substring(7);
			}
			outPushConetent.write(pushurl.getBytes("utf-8"));
			outPushConetent.write(0x00);
			outPushConetent.write(0x0a);
			outPushConetent.write(0xc3);
			outPushConetent.write(0x07);
			// The push carries two timestamps written the same way: the current local time, and
			// the time one day later from cnextday.
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			Calendar cnextday = Calendar.getInstance();
			cnextday.add(Calendar.DAY_OF_MONTH, 1);
			int nextyear = cnextday.get(Calendar.YEAR);
			int nextmonth = cnextday.get(Calendar.MONTH) + 1;
			int nextday = cnextday.get(Calendar.DAY_OF_MONTH);
			int nexthour = cnextday.get(Calendar.HOUR_OF_DAY);
			int nextminute = cnextday.get(Calendar.MINUTE);
			int nextsecond = cnextday.get(Calendar.SECOND);
			// 日期时间按BCD编码写入
			outPushConetent.write(Integer.parseInt((year / 100) + "", 16));
			// Each field is written in decimal, then the digits are read back as hex, which gives
			// one BCD byte. For example, hour 23 becomes "23", which is parsed as 0x23.
			// Single-digit values such as 5 become 0x05.
			outPushConetent.write(Integer.parseInt((year % 100) + "", 16));
			outPushConetent.write(Integer.parseInt((month) + "", 16));
			outPushConetent.write(Integer.parseInt((day) + "", 16));
			outPushConetent.write(Integer.parseInt((hour) + "", 16));
			outPushConetent.write(Integer.parseInt((minute) + "", 16));
			outPushConetent.write(Integer.parseInt((second) + "", 16));
			outPushConetent.write(0x10);

			outPushConetent.write(0xc3);
			outPushConetent.write(0x07);
			outPushConetent
					.write(Integer.parseInt((nextyear / 100) + "", 16));
			outPushConetent
					.write(Integer.parseInt((nextyear % 100) + "", 16));
			outPushConetent
					.write(Integer.parseInt((nextmonth) + "", 16));
			outPushConetent.write(Integer.parseInt((nextday) + "", 16));
			outPushConetent.write(Integer.parseInt((nexthour) + "", 16));
			outPushConetent
					.write(Integer.parseInt((nextminute) + "", 16));
			outPushConetent
					.write(Integer.parseInt((nextsecond) + "", 16));
			outPushConetent.write(0x01);
			outPushConetent.write(0x03);
			// The message text is encoded as UTF-8 and ended with a 0x00 byte, like the URI above.
			outPushConetent.write(wapMessage.getContent().getBytes("utf-8"));
			outPushConetent.write(0x00);
			outPushConetent.write(0x01);
			outPushConetent.write(0x01);

			// 带用户数据包头的WAP PUSH内容
			ByteArrayOutputStream outPushContentWithWSP = new ByteArrayOutputStream();
			// write(int) keeps only the low eight bits of trid. The counter is set back to 1 when
			// it equals 255 and otherwise goes up by one, so each call on this instance uses the
			// next value.
			outPushContentWithWSP.write(trid);
			if (trid == 255) {
				trid = 1;
			} else {
				trid++;
			}
			outPushContentWithWSP.write(0x06);
			// The header byte written next grows with the size of the length field. The bytes
			// after it are 4 fixed bytes, 0x8D, and a length field of 1, 2 or 3 bytes, which gives
			// 6, 7 or 8.
			int pushSize = outPushConetent.size();
			outPushContentWithWSP.write(pushSize < 128 ? 0x06
					: (pushSize < 256 ? 0x07 : 0x08));
			outPushContentWithWSP.write(new byte[] { (byte) 0x03, (byte) 0xae,
					(byte) 0x81, (byte) 0xea });
			outPushContentWithWSP.write(0x8D);
			// Sizes of 128 or more use a prefix byte followed by the big-endian size. 128 to 255
			// gives 0x01 and one byte; 256 or more gives 0x02, the high byte, then the low byte.
			if (pushSize >= 128) {
				if (pushSize >= 256) {
					outPushContentWithWSP.write(0x02);
					outPushContentWithWSP.write(pushSize >> 8);
				} else {
					outPushContentWithWSP.write(0x01);
				}
				outPushContentWithWSP.write(pushSize & 0xff);
			} else {
				// Sizes under 128 fit in one byte with the top bit set. For example, a 100-byte
				// body is written as 228.
				outPushContentWithWSP.write(outPushConetent.size() + 128);
			}
			outPushContentWithWSP.write(outPushConetent.toByteArray());
			// smscount is the ceiling of size/120. For a 250-byte payload, 250/120F is about 2.08,
			// which is above 2, so 3 segments of 120, 120 and 10 bytes.
			int smscount = 0;
			// 判断WAP内容是否超过单条短消息的最大长度：127字节
			if (outPushContentWithWSP.size() > 127) {
				// 需要分成多条短消息进行发送
				if (outPushContentWithWSP.size() / 120F > (int) (outPushContentWithWSP
						.size() / 120F)) {
					smscount = (int) (outPushContentWithWSP.size() / 120F) + 1;
				} else {
					smscount = (int) (outPushContentWithWSP.size() / 120F);
				}
				byte[] outPushContentWithWSPBytes = outPushContentWithWSP
						.toByteArray();
				// Every segment gets the same 7 leading header bytes and a 5-byte element, then
				// its own slice of the payload, so each one is at most 132 bytes.
				for (int i = 1; i <= smscount; i++) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					// 长11，信息数据包头
					out.write(new byte[] { (byte) 0x0b });
					// 添加了端口号
					out.write(0x05);
					out.write(0x04);
					out.write(new byte[] { (byte) 0x0b, (byte) 0x84 });
					out.write(new byte[] { (byte) 0x23, (byte) 0xF0 });
					// 长3，分割数据包信息元素头
					byte[] bs = new byte[5];
					// bs[0] is left at its default of zero. bs[3] and bs[4] carry the segment
					// total and the 1-based sequence number, and the (byte) casts keep only their
					// low eight bits.
					bs[1] = 0x03;
					bs[2] = (byte) 0x84;
					bs[3] = (byte) smscount;
					bs[4] = (byte) i;
					out.write(bs);
					// Full 120-byte slices are copied whole. The last slice copies and writes only
					// the bytes left over, so the unused tail of the buffer is never sent.
					byte[] outThisSMS = new byte[120];
					if (outPushContentWithWSPBytes.length - (i - 1) * 120 > 120) {
						System.arraycopy(outPushContentWithWSPBytes, (i - 1)
								* 120, outThisSMS, 0, 120);
						out.write(outThisSMS);
					} else {
						System.arraycopy(outPushContentWithWSPBytes, (i - 1)
								* 120, outThisSMS, 0,
								outPushContentWithWSPBytes.length - (i - 1)
										* 120);
						out
								.write(outThisSMS, 0,
										outPushContentWithWSPBytes.length
												- (i - 1) * 120);
					}
					ar.add(out);
				}

			} else {
				// When the payload is 127 bytes or less, one message is built with a shorter
				// header and no segment element.
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(new byte[] { (byte) 0x06 });// 长6，信息数据包头
				out.write(0x05);// 添加了端口号
				out.write(0x04);
				out.write(new byte[] { (byte) 0x0b, (byte) 0x84 });
				out.write(new byte[] { (byte) 0x23, (byte) 0xF0 });
				out.write(outPushContentWithWSP.toByteArray());
				ar.add(out);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ar;
	}

	/**
	 * 把短信信息经过分解处理成一个或多个短信,便于后面发送
	 * 
	 * @param smsMessage
	 * @return the DividResult
	 * @see {@link DividResult}
	 */
	protected DividResult dividMessage(SmsMessage smsMessage) {

		// The type is compared through its toString() text. A type matching none of the branches
		// below, or a Normal message in a format not listed, returns zero flags and an empty list.
		String smsDataAllContent = smsMessage.getContent();
		String sendMethodType = smsMessage.getType().toString();
		SmsFormat messageFmt = smsMessage.getFormat();
		String[] smsDataContentParts = new String[0];
		ArrayList<byte[]> bytesSmsDataContentParts = new ArrayList<byte[]>();
		int tpid = 0, udhi = 0, msgfmt = 0;

		if (sendMethodType.equals("Normal")) // 标准短信发送方式
		{
			if (messageFmt.equals(SmsFormat.ASCII)) {
				tpid = 0;
				udhi = 0;
				msgfmt = 0;
				// ASCII text is cut into 140-character parts and encoded with the platform default
				// charset, not a named one.
				smsDataContentParts = dividMessage(smsDataAllContent, 140);
				for (int i = 0; i < smsDataContentParts.length; i++) {
					byte[] send = smsDataContentParts[i].getBytes();
					bytesSmsDataContentParts.add(send);
				}
			} else if (messageFmt.equals(SmsFormat.UCS2)) {
				tpid = 0;
				udhi = 0;
				msgfmt = 8;
				// UCS2, GB2312 and GB18030 parts are cut at 70 characters. If the charset is not
				// supported, the exception is swallowed and the list keeps only the parts encoded
				// before it.
				smsDataContentParts = dividMessage(smsDataAllContent, 70);
				try {
					for (int i = 0; i < smsDataContentParts.length; i++) {
						byte[] send = smsDataContentParts[i]
								.getBytes("UnicodeBigUnmarked");
						bytesSmsDataContentParts.add(send);
					}
				} catch (UnsupportedEncodingException e) {
				}
			} else if (messageFmt.equals(SmsFormat.GB2312)) {
				tpid = 0;
				udhi = 0;
				msgfmt = 0x0f;
				smsDataContentParts = dividMessage(smsDataAllContent, 70);
				try {
					for (int i = 0; i < smsDataContentParts.length; i++) {
						byte[] send = smsDataContentParts[i].getBytes("gb2312");
						bytesSmsDataContentParts.add(send);
					}
				} catch (UnsupportedEncodingException e) {
				}
			} else if (messageFmt.equals(SmsFormat.GB18030)) {
				tpid = 0;
				udhi = 0;
				msgfmt = 0x0f;
				smsDataContentParts = dividMessage(smsDataAllContent, 70);
				try {
					for (int i = 0; i < smsDataContentParts.length; i++) {
						byte[] send = smsDataContentParts[i]
								.getBytes("gb18030");
						bytesSmsDataContentParts.add(send);
					}
				} catch (UnsupportedEncodingException e) {
				}
			} else if (messageFmt.equals(SmsFormat.Binary)) {
				tpid = 0;
				udhi = 0;
				msgfmt = 4;
				try {
					// Binary content is expected to be Base64 and is sent as one part. If decoding
					// throws IOException, the text is instead cut into 280-character pieces, each
					// converted by TypeConvert.toBytes, and those pieces never get the end marker.
					bytesSmsDataContentParts.add(Base64Helper
							.base64Decode(smsDataAllContent));
				} catch (IOException e) {
					smsDataContentParts = dividMessage(smsDataAllContent, 280);
					for (int i = 0; i < smsDataContentParts.length; i++) {
						byte[] send = TypeConvert
								.toBytes(smsDataContentParts[i]);
						bytesSmsDataContentParts.add(send);
					}
				}
			}
		} else if (sendMethodType.equals("Instant")) // 即时短信
		{
			// Instant messages are encoded like UCS2 (UTF-16 big-endian, no byte-order mark, 70
			// characters per part) but use their own msgfmt.
			tpid = 0;
			udhi = 0;
			msgfmt = 0x18;
			smsDataContentParts = dividMessage(smsDataAllContent, 70);
			try {
				for (int i = 0; i < smsDataContentParts.length; i++) {
					byte[] send = smsDataContentParts[i]
							.getBytes("UnicodeBigUnmarked");
					bytesSmsDataContentParts.add(send);
				}
			} catch (UnsupportedEncodingException e) {
			}
		} else if (sendMethodType.equals("Long")) // 长短信
		{
			tpid = 0;
			udhi = 1;
			msgfmt = 8;
			byte[] tosend = null;
			try {
				// If encoding fails, tosend stays null and is still passed to
				// TypeConvert.byteArrayToHexString.
				tosend = smsDataAllContent.getBytes("UnicodeBigUnmarked");
			} catch (UnsupportedEncodingException e) {
			}
			String splitString = TypeConvert.byteArrayToHexString(tosend);
			splitString = StringUtils.replace(splitString, " ", "");
			// The string form is cut into 264-character pieces with needEndFlag false, so the
			// "<END>" text is never mixed into this data before it is turned back into bytes.
			smsDataContentParts = dividMessage(splitString, 264, false);
			for (int i = 0; i < smsDataContentParts.length; i++) {
				byte[] send = TypeConvert.toBytes(smsDataContentParts[i]);
				ByteArrayOutputStream bos;
				try {
					bos = new ByteArrayOutputStream();
					// Each part starts with 7 bytes: these 5 (bs[3] stays zero), then the part
					// count and the 1-based part index. The count goes through write(int), so only
					// its low eight bits are kept.
					byte[] bs = new byte[5];
					bs[0] = 0x06;
					bs[1] = 0x08;
					bs[2] = 0x04;
					bs[4] = 42;
					bos.write(bs);
					bos.write(smsDataContentParts.length);
					bos.write(i + 1);
					bos.write(send);
					byte[] sendBytes = bos.toByteArray();
					bos = null;
					bytesSmsDataContentParts.add(sendBytes);
				} catch (IOException e) {
				}
			}
			// 以上是UNICODE长消息模式
		} else if (sendMethodType.equals("Structured")) // 智能结构短信
		{
			// Structured content is sent as a single Base64-decoded part with udhi set. If
			// decoding fails, the trace is printed and the list is left empty.
			tpid = 0;
			udhi = 1;
			msgfmt = 4;
			try {
				bytesSmsDataContentParts.add(Base64Helper
						.base64Decode(smsDataAllContent));
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		return new DividResult(tpid, udhi, msgfmt, bytesSmsDataContentParts);
	}

	/**
	 * Holds what dividMessage produces: the three flag values for the submit request and the
	 * encoded parts in send order.
	 */
	protected class DividResult {
		public int tpid = 0;
		public int udhi = 0;
		public int msgfmt = 0;
		/**
		 * 用来存放短信的内容的拆开字节结果
		 */
		public ArrayList<byte[]> list;

		public DividResult(int tpid, int udhi, int msgfmt, ArrayList<byte[]> list) {
			this.tpid = tpid;
			this.udhi = udhi;
			this.msgfmt = msgfmt;
			this.list = list;
		}
	}

	/**
	 * 对需要发送的短信按最大消息数量评率拆分,当消息的数量小于拆分要求的最大数量时,直接将字符串放入字符串数组里返回<br>
	 * 使用默认的标识位
	 * 
	 * @param smsDataAllContent
	 * @param messageCountPerSMS
	 * @see {@link #dividMessage(String,int)}
	 * @see {@link #dividMessage(String,int,boolean)}
	 * @return
	 */
	private String[] dividMessage(String smsDataAllContent,
			int messageCountPerSMS) {
		// Delegates with needEndFlag true, so the last of several parts may get the "<END>"
		// marker.
		return dividMessage(smsDataAllContent, messageCountPerSMS, true);
	}

	/**
	 * 对需要发送的短信按最大消息数量评率拆分,当消息的数量小于拆分要求的最大数量时,直接将字符串放入字符串数组里返回
	 * 
	 * @param smsDataAllContent
	 *            需要拆分的消息
	 * @param messageCountPerSMS
	 *            拆分的消息数量上限
	 * @param needEndFlag
	 *            如果最后的消息添加后,进行字符个数上限检查如果合格,就在最后一个信息最后加上 &lt;END&gt;标识
	 * @return
	 */
	private String[] dividMessage(String smsDataAllContent,
			int messageCountPerSMS, boolean needEndFlag) {
		// messageCountPerSMS must be above zero, or the divisions below throw ArithmeticException.
		// A null string fails here with a NullPointerException.
		int contentLength = smsDataAllContent.length();
		int smsCount = 1;
		String[] smsDataContentParts = null;
		// For any non-empty string this test is true, so the length is split into ceiling(L/n)
		// parts. For example, L=150 and n=70 gives 150/70F, about 2.14, which is above 2, so 3
		// parts of 70, 70 and 10 characters.
		if ((float) contentLength / messageCountPerSMS > contentLength
				/ messageCountPerSMS
				|| (contentLength > 0 && contentLength % messageCountPerSMS == 0)) {
			smsCount = contentLength / messageCountPerSMS + 1;
			if (contentLength % messageCountPerSMS == 0)
				smsCount = contentLength / messageCountPerSMS;
			smsDataContentParts = new String[smsCount];
			for (int i = 0; i < smsCount; i++) {
				if (i == smsCount - 1) {
					smsDataContentParts[i] = smsDataAllContent
							.substring(messageCountPerSMS * i);
				} else {
					smsDataContentParts[i] = smsDataAllContent
							.substring(messageCountPerSMS * i,
									messageCountPerSMS * (i + 1));
				}
			}
		} else
		{
			// Reached only when the content is empty. 0/140 is 0, so an empty array comes back and
			// no end marker is added.
			smsCount = contentLength / 140;
			smsDataContentParts = new String[smsCount];
			for (int i = 0; i < smsCount; i++) {
				if (i == smsCount - 1) {
					smsDataContentParts[i] = smsDataAllContent.substring(140
							* i);
				} else {
					smsDataContentParts[i] = smsDataAllContent.substring(140
							* i, 140 * (i + 1));
				}
			}
		}
		// "<END>" is added only when there are several parts and the last part stays within the
		// part size after the 5 extra chars. Calls with 280 never get it, and neither do calls that
		// pass needEndFlag false. The marker is added before encoding, so its bytes are sent.
		if (messageCountPerSMS != 280 && needEndFlag) {
			if (smsDataContentParts.length > 1
					&& smsDataContentParts[smsDataContentParts.length - 1].length() + 5 <= messageCountPerSMS) {
				smsDataContentParts[smsDataContentParts.length - 1] += "<END>";
			}
		}

		return smsDataContentParts;
	}

	/**
	 * 根据单条短信最大的消息长度进行分包,并在每条后加上页码
	 * 
	 * @param sms
	 * @return
	 */
	protected String[] splitMessage(SmsMessage sms) {
		// The content must not be null. signName is empty here, so the sign-related lengths below
		// add nothing.
		String message = sms.getContent();// 正文内容
		boolean longsms = sms.getType().equals(SmsType.Long);// 是否长信息
		String signName = ""; // 签名内容
		// 单条信息尺寸
		int smssplit = 70;
		// Long messages get 140 characters per page; all other types get 70.
		if (longsms) {
			smssplit = 140;
		}
		// Text that fits on one page is returned as it is, with no page marker.
		if (message.length() + signName.length() <= smssplit) {

			return new String[] { message + signName };
		} else {
			int splitpage = 0;
			int messagecount = 0;
			int fmessagecount = 0;
			// Each page marker "(i/n)" takes 5 chars up to 9*smssplit-45 total chars, which is 585
			// for smssplit 70, and 7 chars beyond that.
			if (message.length() + signName.length() <= 9 * smssplit - 45) {
				splitpage = 5;// 每页信息数带页码长度
				// messagecount is a first estimate of the page count, made by adding one marker's
				// length for every page in fmessagecount+1.
				fmessagecount = (message.length() + signName.length())
						/ smssplit;
				messagecount = (message.length() + signName.length() + splitpage
						* (fmessagecount + 1))
						/ smssplit;
			} else {
				splitpage = 7;
				fmessagecount = (message.length() + signName.length())
						/ smssplit;
				messagecount = (message.length() + signName.length() + splitpage
						* (fmessagecount + 1))
						/ smssplit;
			}
			// If the estimated pages cannot hold the text plus its markers, one more page is added
			// for the tail. For example, 150 characters at 70 per page: f=2, estimate
			// (150+15)/70=2, 140<165, so 3 pages. The first two hold 65 characters each plus
			// "(1/3)" and "(2/3)", and the third holds the last 20 plus "(3/3)".
			if (messagecount * smssplit < message.length()
					+ splitpage * (fmessagecount + 1) + signName.length()) {

				String[] ss = new String[messagecount + 1];
				if (signName.length() <= splitpage) {
					for (int i = 0; i < messagecount; i++) {
						ss[i] = message.substring((smssplit - splitpage) * i,
								(smssplit - splitpage) * (i + 1));
						ss[i] += "(" + (1 + i) + "/" + (messagecount + 1)
								+ ")";
					}
					ss[messagecount] = message.substring((smssplit - splitpage)
							* messagecount, message.length())
							+ "(" + (messagecount + 1) + "/"
							+ (messagecount + 1) + ")" + signName;
				} else {
					int count = 0;
					for (int i = 0; i < messagecount - 1; i++) {
						ss[i] = message.substring((smssplit - splitpage) * i,
								(smssplit - splitpage) * (i + 1));
						ss[i] += "(" + (1 + i) + "/" + (messagecount + 1)
								+ ")";
						count += message.substring((smssplit - splitpage) * i,
								(smssplit - splitpage) * (i + 1)).length();
					}
					if (message.length() - count < smssplit - splitpage) {
						ss[messagecount - 1] = message.substring(
								(smssplit - splitpage) * (messagecount - 1),
								message.length())
								+ "(" + (messagecount) + "/"
								+ (messagecount + 1) + ")";
						ss[messagecount] = "(" + (messagecount + 1) + "/"
								+ (messagecount + 1) + ")" + signName;
					} else {
						ss[messagecount - 1] = message.substring(
								(smssplit - splitpage) * (messagecount - 1),
								(smssplit - splitpage) * (messagecount))
								+ "(" + (messagecount) + "/"
								+ (messagecount + 1) + ")";
						ss[messagecount] = message.substring((smssplit - splitpage)
								* messagecount, message.length())
								+ "("
								+ (messagecount + 1)
								+ "/"
								+ (messagecount + 1) + ")" + signName;
						if (ss[messagecount].length() - splitpage < signName
								.length()) {
							int index = signName.length()
									- (ss[messagecount].length() - splitpage);
							ss[messagecount - 1] = message.substring(
									(smssplit - splitpage) * (messagecount - 1),
									(smssplit - splitpage) * messagecount
											- index);
							ss[messagecount] = "(" + (messagecount + 1) + "/"
									+ (messagecount + 1) + ")" + signName;
						}
					}
				}
				return ss;
			} else {
				// The estimate was exact. For example, 130 characters: f=1, (130+10)/70=2, and 140
				// is not below 140, so two 70-character pages, [0,65)+"(1/2)" and
				// [65,130)+"(2/2)".
				String[] ss = new String[messagecount];
				for (int i = 0; i < messagecount; i++) {
					ss[i] = message.substring((smssplit - splitpage) * i,
							(smssplit - splitpage) * (i + 1))
							+ "(" + (i + 1) + "/" + messagecount + ")";
				}
				return ss;
			}

		}
	}

	/**
	 * 根据发送方式/内容 来生成字符串
	 * 
	 * @param b
	 * @param messageFmt
	 * @return
	 */
	protected String getPartContent(byte[] b, SmsFormat messageFmt) {
		String sce;
		try {
			// This is the reverse of dividMessage's encoding for each format. ASCII bytes are
			// decoded as ISO-8859-1, and any other format, such as Binary, is turned into Base64
			// text.
			if (messageFmt.equals(SmsFormat.ASCII)) {
				sce = new String(b, "ISO-8859-1");
			} else if (messageFmt.equals(SmsFormat.UCS2)) {
				sce = new String(b, "UnicodeBigUnmarked");
			} else if (messageFmt.equals(SmsFormat.GB2312)) {
				sce = new String(b, "gb2312");
			} else if (messageFmt.equals(SmsFormat.GB18030)) {
				sce = new String(b, "gb18030");
			} else {
				sce = Base64Helper.base64Encode(b);
			}
			return sce;
		} catch (UnsupportedEncodingException e) {
		}
		// Reached only when a named charset is unsupported; an empty string is returned in place
		// of the content.
		return "";
	}

	public DHMMSReceiver getMmsReceiver() {
		return mmsReceiver;
	}

	public void setMmsReceiver(DHMMSReceiver mmsReceiver) {
		this.mmsReceiver = mmsReceiver;
	}

	public MMSSenderDelegator getMmsSenderDelegator() {
		return mmsSenderDelegator;
	}

	public void setMmsSenderDelegator(MMSSenderDelegator mmsSenderDelegator) {
		// Replaces the delegator that sendMms uses; the new one is not given mmsConfig here.
		this.mmsSenderDelegator = mmsSenderDelegator;
	}

	public IWAPBaseConfig getWapConfig() {
		return wapConfig;
	}

	public void setWapConfig(IWAPBaseConfig wapConfig) {
		this.wapConfig = wapConfig;
	}

}
