/*
 * A mail contract: sendmail reports success as a boolean, and checkEmailstate returns its outcome
 * as a String.
 */
package com.calvolia.mip.plugin.web;

public interface IMailSend {
	public boolean sendmail(String loginname,String mailTo,String message);
	public String checkEmailstate(String mailstmpis,int isSsl,String smtpserver,int port,String username,String pwd,String senderName,String from);
}
