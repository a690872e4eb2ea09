/*
 * Sends administrator notification mail and checks whether mail server settings work. When
 * ServerConfig reports a mail plugin with a mailsend object, sending and most account checks are
 * passed to that object. Otherwise JavaMail is used directly, with settings read from the
 * enterprise's admin mail configuration. The check methods return the string "true" on success and
 * a localized MipUi message on failure. The connect checks run telnet, a plain TCP reachability
 * probe, before attempting any login.
 */
package com.calvolia.mip.util;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipAdminMailconfig;
import com.calvolia.mip.service.impl.MipAdminMailconfigServiceImpl;
import com.calvolia.mip.ui.MipUi;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DhMailUtils {
	
	protected static Logger log = Logger.getLogger(DhMailUtils.class);
	
	/**
	 * The plugin branch is taken before the enterprise id is validated, so the plugin also
	 * receives null or empty ids.
	 */
	public static boolean sendmail(String subject,String content,String enterpriseid){//发送邮件通知
		
		if(ServerConfig.hasMailPlugin && ServerConfig.mailsend != null) { 
			return ServerConfig.mailsend.sendmail(subject,content,enterpriseid);
		}
			MipAdminMailconfigServiceImpl mipAdminMailconfigServiceImpl = (MipAdminMailconfigServiceImpl)ServerConfig.beanFacotry.getBean("mipAdminMailconfigServiceImpl");
			MipAdminMailconfig mipAdminMailconfig = new MipAdminMailconfig();
		if(enterpriseid == null||enterpriseid.equals("")){ 
			return false;
		}
		try {
			mipAdminMailconfig = mipAdminMailconfigServiceImpl.getAdminMailConfig(enterpriseid);
			if(mipAdminMailconfig==null){
				return false;
			}
			Properties props = new Properties();
			// Session passes these stored credentials to the SMTP server when it asks for a login.
			Authenticator auth = new Email_Autherticator(mipAdminMailconfig.getUsername(),mipAdminMailconfig.getPassword());
			props.put("mail.smtp.host", mipAdminMailconfig.getSmtpserver());
			// Port 465 gets implicit SSL through SSLSocketFactory, with no fallback to a plain
			// socket. Any other port, for example 25, is a plain connection whose port is stored
			// as an Integer property.
			if(mipAdminMailconfig.getSmtpport()==465) {
				  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				  props.setProperty("mail.smtp.socketFactory.fallback", "false");
				  props.setProperty("mail.smtp.port", mipAdminMailconfig.getSmtpport()+"");
				  props.setProperty("mail.smtp.socketFactory.port", mipAdminMailconfig.getSmtpport()+"");
			}else{
				props.put("mail.smtp.port", new Integer(mipAdminMailconfig.getSmtpport()));
			}
			props.put("mail.smtp.auth", "true");
			props.put("mail.mime.charset", "gb18030");
			Session session = Session.getInstance(props, auth);
			
			MimeMessage message = new MimeMessage(session);
			message.setSubject(subject);
			message.setText(content);
			message.setSentDate(new Date());

			// The configured address is both the sender and the only recipient.
			Address address_from = new InternetAddress(mipAdminMailconfig.getEmail());
			message.setFrom(address_from);

			Address address_to = new InternetAddress(mipAdminMailconfig.getEmail());
			message.addRecipient(Message.RecipientType.TO, address_to);

			// Any failure, from a malformed address to a rejected login, is caught below and
			// turned into false.
			Transport.send(message);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Hands the stored user and password to JavaMail on demand. The no-argument constructor leaves
	 * both null.
	 */
	public static class Email_Autherticator extends Authenticator { //邮件身份验证
		private String user;
		private String pwd;

		public Email_Autherticator() {
			super();
		}

		public Email_Autherticator(String user, String pwd) {
			super();
			this.user = user;
			this.pwd = pwd;
		}

		public PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(user, pwd);
		}
	}
/**
 * With the plugin present, the pop3 mail type is still checked locally by an SMTP login, and every
 * other type goes to the plugin. Without the plugin, all types are checked locally. mailtype must
 * be non-null when the plugin exists, because equalsIgnoreCase is called on it.
 */
public static String checkEmailstate(String pop3server,int pop3port,String smtpserver,int smtpport,String maildomain,String username,String password, String mailtype){
		
		if(ServerConfig.hasMailPlugin && ServerConfig.mailsend != null) { 
			if (mailtype.equalsIgnoreCase("pop3")){
				return checkEmailstateForSmtp(pop3server,pop3port,smtpserver,smtpport,maildomain,username,password,mailtype);
			}else{
				return ServerConfig.mailsend.checkEmailstate(pop3server,pop3port,smtpserver,smtpport,maildomain,username,password,mailtype);
			}
		}else{
			return checkEmailstateForSmtp(pop3server,pop3port,smtpserver,smtpport,maildomain,username,password,mailtype);
		}
		
	}
	//测试邮箱账户是否有效
	public static String checkEmailstateForSmtp(String pop3server,int pop3port,String smtpserver,int smtpport,String maildomain,String username,String password, String mailtype){ 

			try {
				  // System properties act as defaults beneath the settings added here.
				  Properties prop = new Properties(System.getProperties());
				  prop.put("mail.smtp.auth", "true");
				  if(smtpport==465) {
					  prop.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
					  prop.setProperty("mail.smtp.socketFactory.fallback", "false");
					  prop.setProperty("mail.smtp.port", smtpport+"");
					  prop.setProperty("mail.smtp.socketFactory.port", smtpport+"");
				  }
	
				  Session mailSession = Session.getInstance(prop, null);

				    Transport transport = mailSession.getTransport("smtp");

				    transport.connect(smtpserver,smtpport,username,password);
				    
				    transport.close();
				    return "true";
				} catch (AuthenticationFailedException en) {
					en.printStackTrace();
					return  MipUi.get("miplib_DhMailUtils_1");
				} catch (Exception e) {
					e.printStackTrace();
					return MipUi.get("miplib_DhMailUtils_2");
				} 

		}
	/**
	 * Tests TCP reachability only, checking POP3 first, so when both servers are down only the
	 * POP3 message is returned.
	 */
	public static String checkPop3Connect(String pop3Server,int pop3Port,String smtpServer,int smtpPort){
		//判断pop3服务器地址和端口是否可用
		if(!telnet(pop3Server,pop3Port))
			return  MipUi.get("miplib_DhMailUtils_3");
		if(!telnet(smtpServer,smtpPort))
			return  MipUi.get("miplib_DhMailUtils_4");
		return "true";
		
	}
	/**
	 * An empty server name skips its reachability test. Credentials are checked only when a
	 * username is given, POP3 first and then SMTP, and the message from the first failing step is
	 * returned.
	 */
	public static String checkPop3Connect(final String pop3Server,final int pop3Port,final String smtpServer,final int smtpPort,final String username,final String password){
		//判断pop3服务器地址和端口是否可用
		if(StringUtils.isNotEmpty(pop3Server) &&  !telnet(pop3Server,pop3Port))
			return  MipUi.get("miplib_DhMailUtils_3");
		if(StringUtils.isNotEmpty(smtpServer) && !telnet(smtpServer,smtpPort))
			return  MipUi.get("miplib_DhMailUtils_4");
		if(StringUtils.isNotEmpty(username)){
			String msg=checkPop3Config(pop3Server,pop3Port,username,password);
			if(!msg.equals("true"))
				return msg;
			msg=checkSmtpConfig(smtpServer,smtpPort,username,password);
			if(!msg.equals("true"))
				return msg;
		}
		
		return "true";
		
	}	
	/**
	 * Tests the credentials by logging in to the POP3 store, with a 5000 ms connect timeout and a
	 * 6000 ms read timeout. Port 995 switches to implicit SSL, and a MessagingException produces a
	 * MipUi message.
	 */
	public static String checkPop3Config(final String pop3Server,final int pop3Port,final String username,final String password){
		String msg="true";
		Authenticator auth=new Authenticator() {
            public PasswordAuthentication getPasswordAuthentication(){
                return new PasswordAuthentication(username, password);
            }

		};
        Properties props = new Properties();    
        props.put("mail.store.protocol", "pop3");  
        props.put("mail.pop3.host", pop3Server);   
        props.put("mail.pop3.port", pop3Port);  
        props.put("mail.pop3.auth", "true");        
        props.put("mail.pop3.connectiontimeout", "5000");
        props.put("mail.pop3.timeout", "6000");
        props.put("mail.mime.charset", "gb2312");
  
        if(pop3Port == 995){
	        props.setProperty("mail.pop3.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	        props.setProperty("mail.pop3.socketFactory.fallback", "false");
	        props.setProperty("mail.pop3.socketFactory.port", pop3Port+"");
        } 
        Session mailSession = Session.getInstance(props,auth);
        mailSession.setDebug(false);
        Store store=null;
        try {
     		store = mailSession.getStore("pop3");
 			store.connect(pop3Server, pop3Port,username,password);
        } catch (javax.mail.NoSuchProviderException e) {
			e.printStackTrace();
		} catch (MessagingException e) { 
 			msg= MipUi.get("miplib_DhMailUtils_5");
		}
		finally{
			if(store!=null)
				try {
					store.close();
				} catch (MessagingException e) {
					e.printStackTrace();
				}
		}
		return msg;
	}
	/**
	 * Runs the same login test for SMTP. AuthenticationFailedException must be caught before
	 * MessagingException because it is a subclass, which lets a rejected login return its own
	 * message.
	 */
	public static String checkSmtpConfig(final String smtpServer,final int smtpPort,final String username,final String password){
		  String msg="true";
		  Properties prop = new Properties(System.getProperties());
		  prop.put("mail.smtp.auth", "true");
		  if(smtpPort==465) {
			  prop.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			  prop.setProperty("mail.smtp.socketFactory.fallback", "false");
			  prop.setProperty("mail.smtp.port", smtpPort+"");
			  prop.setProperty("mail.smtp.socketFactory.port", smtpPort+"");
		  }
		  Session mailSession = Session.getInstance(prop, null);
		  Transport transport=null;
		  try {
			  transport = mailSession.getTransport("smtp");
			  transport.connect(smtpServer,smtpPort,username,password);
		  } catch (javax.mail.NoSuchProviderException e) {
				e.printStackTrace();
		  } catch(AuthenticationFailedException e){
			msg=  MipUi.get("miplib_DhMailUtils_6"); 
		  }catch (MessagingException e) {
			  msg=  MipUi.get("miplib_DhMailUtils_7");
		  }
		  finally{
				if(transport!=null)
					try {
						transport.close();
					} catch (MessagingException e) {
						e.printStackTrace();
					}
		  }
		return msg;
	}
	/**
	 * Returns true only if a TCP connection to ip:port opens within 5000 ms. An unknown host, a
	 * refused connection or a timeout gives false, and the socket is closed in every case with
	 * close errors ignored.
	 */
	public static boolean telnet(String ip,int port){
		boolean bl=true;
		Socket s= null;
		try {
			s=new Socket();
			InetSocketAddress addr=new InetSocketAddress(ip, port);
			s.connect(addr, 5000);
		} catch (UnknownHostException e) {
			bl=false;
		} catch (IOException e) {
			bl=false;
		}
		finally{
			if(s!=null)
				try {
					s.close();
				} catch (IOException e) {
				}
		}
		return bl;
		
	}

}
