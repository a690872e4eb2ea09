/*
 * Declares four ways of pushing to a system user: SMS, WAP and MMS pushes carrying an
 * MSCPushObject, plus an SMS push addressed by user name.
 */
package com.calvolia.mip.service.push;

import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;

public interface ServerPush {
	public void sendEmnSmsPush(String tousername ,MipSysuser emnUser);
	public void sendSmsPush(MipSysuser user,MSCPushObject pushObject);
	public void sendWapPush(MipSysuser user,MSCPushObject pushObject);
	public void sendMmsPush(MipSysuser user,MSCPushObject pushObject);
}
