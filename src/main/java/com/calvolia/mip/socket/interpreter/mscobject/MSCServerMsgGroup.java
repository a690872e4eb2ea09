/*
 * Collects server message objects and serializes them as one XML document whose root is an msc
 * element typed servermsgGroup, appending each message's root element in the order it was added.
 * in ignores its input, so a group is built only through addMSCServerMsg.
 */
package com.calvolia.mip.socket.interpreter.mscobject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class MSCServerMsgGroup extends MSCObject {
	private List<MSCServerMsg> msgList = new ArrayList<MSCServerMsg>();

	public void addMSCServerMsg(MSCServerMsg msg) {
		msgList.add(msg);
	}

	@Override
	public void in(String msgContent) {
	}

	@Override
	public byte[] out() {
		try {
			doc = DocumentHelper.parseText("<msc/>");
			Element root = doc.getRootElement();
			root.addAttribute("type", "servermsgGroup");
			for (MSCServerMsg msg : msgList) {
				// toXML is invoked on each message before getXML is read, and a message whose
				// getXML is null is left out.
				msg.toXML();
				if (msg.getXML() != null) {
					root.add(msg.getXML().getRootElement());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (doc != null) {
			try {
				log.debug("==========MSCObject::out============" + doc.asXML());
				return doc.asXML().getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
