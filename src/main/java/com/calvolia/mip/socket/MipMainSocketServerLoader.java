/*
 * Runs the TCP socket server and keeps a uid-to-Session map that each MSCNetworkHandle reaches
 * through this loader. Construction resolves the listen address and starts the acceptor, which
 * fits every accepted session with the MSC decoder, encoder and handler. It then schedules the
 * idle checker, which walks the shared map, sends a NOOP to sessions idle for a minute, pushes
 * remaining messages to logged-in clients, and closes sessions that stay idle too long or fail to
 * send.
 */
package com.calvolia.mip.socket;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.util.Constants;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sf.cindy.Session;
import net.sf.cindy.SessionAcceptor;
import net.sf.cindy.SessionAcceptorHandler;
import net.sf.cindy.SessionType;
import net.sf.cindy.session.SessionFactory;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.DisposableBean;

public class MipMainSocketServerLoader implements DisposableBean {

	
	protected Logger log = Logger
	.getLogger(MipMainSocketServerLoader.class);

	
	
	/**
	 * Shared by the timer thread and the session handlers; getSessions and getSessionsOnline
	 * return this same live map, and a concurrent map lets the checker iterate while entries are
	 * put.
	 */
	private final ConcurrentHashMap<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private MipSysuserServiceImpl mipSysuserServiceImpl;

	private static RejectedExecutionHandler rejectedExecutionHandler = new ThreadPoolExecutor.CallerRunsPolicy();
	
	/**
	 * Up to 50 threads run tasks directly and further tasks wait in the 500-slot queue. Extra
	 * threads up to 3000 start only when the queue is full and die after 3 idle seconds. When all
	 * are busy, CallerRunsPolicy runs the task on the submitting thread.
	 */
	public static ThreadPoolExecutor mipServerPool=new ThreadPoolExecutor(50 , 3000 , 3, TimeUnit.SECONDS ,new ArrayBlockingQueue(500),rejectedExecutionHandler);
	

	public MipMainSocketServerLoader(MipSysuserServiceImpl mipSysuserServiceImpl, ServerConfig serverConfig) {
		this.mipSysuserServiceImpl = mipSysuserServiceImpl;
		// The server is already listening before the first check; the timer fires at once and then
		// every 60000 ms.
		loadMSCServer();
		socketSessionChecker.schedule(new ActiveTimerTask(), 0, 60000);// Session
																		// 超时检查 周期单位为毫秒
	}

	/**
	 * Set by loadMSCServer and used as the listen address.
	 */
	public static String serverIp = "";// 服务器ip


	public Timer socketSessionChecker = new Timer();// session checker
	public static SessionAcceptor mscAcceptor;// socket 服务接收端

	
	//user activity timer task
	protected class ActiveTimerTask extends TimerTask {
		public ActiveTimerTask() {
		}

		/**
		 * Only sessions holding a lastActivity Calendar are checked. A session is idle when that
		 * time is not after now minus 60 s. Each idle check raises timeoutCount through 1, 2, 3
		 * and 4, and the fifth sees 4 > 3 and closes the session, about five idle minutes at the
		 * 60 s period. Nothing in this task resets the count.
		 */
		public void run() {
			Enumeration e = MipMainSocketServerLoader.this.sessions.elements();
			while (e.hasMoreElements()) {
				Session session = (Session) e.nextElement();
				if (session.getAttribute("lastActivity") != null) {
					Calendar dateLastActivity = (Calendar) session
							.getAttribute("lastActivity");
					Calendar compareDate = Calendar.getInstance();
					compareDate.add(Calendar.SECOND, -60);
					if (!dateLastActivity.after(compareDate)) {

						if (session.getAttribute("timeoutCount") != null) {
							int timeoutCount = (Integer) session
									.getAttribute("timeoutCount");
							log.debug("session timeoutCount " + timeoutCount);
							if (timeoutCount > 3) {
								if (session != null) {
									log.info("由于超时 * 3 强制离线");
									session.close();
								}

								continue;
							} else {
								session.removeAttribute("timeoutCount");
								session.setAttribute("timeoutCount",
										timeoutCount + 1);
							}
						} else {
							log.debug("session timeoutCount 新建");
							session.setAttribute("timeoutCount", 1);
						}
						try {
							// The keep-alive send doubles as a liveness probe: an exception here
							// or in the push below lands in the catch, which closes the session.
							MSCNetworkHandle
									.SocketSend(session, "NOOP 0 0", true);
							if (session.getAttribute("clientInfo") != null) {
								ClientInfo ci = (ClientInfo) session
										.getAttribute("clientInfo");
								if (ci != null && ci.isLogin()) {
									// The push service is looked up in the Spring bean factory on
									// each run, and only logged-in clients get their remaining
									// messages.
									ServerPushServiceImpl serverPushServiceImpl = (ServerPushServiceImpl) ServerConfig.beanFacotry
											.getBean("serverPushServiceImpl");
									serverPushServiceImpl.pushRemains(
											ci.getUid(),
											Constants.OUTPUT_TYPE_MSC, session);

								}
							}
							
						} catch (Exception ex) {
							ClientInfo ci = null;
							ci = (ClientInfo) session.getAttribute("clientInfo");
							if (ci != null && ci.getUsername() != null) {
								log.debug("用户" + ci.getUsername() + "超时断线");
							} else {
								log.debug("未正常登录用户超时断线");
							}
							try {
								session.close();
							} catch(RuntimeException ex2){
								
							}
							
						}

					}
				}
			}

		}
	}
	
	/**
	 * Returns null when uid has no session.
	 */
	public Session getSession(String uid){
		if(!sessions.containsKey(uid)){
			return null;
		}
		return sessions.get(uid);
	}
	
	public void putSession(String uid, Session session){
		sessions.put(uid, session);
	}
	
	
	public ConcurrentHashMap<String, Session>  getSessionsOnline(){
		return sessions;
	}

	public void loadMSCServer() {
		// new socket session listener
		if (ServerConfig.socketConfig.getSocketip().equals("127.0.0.1")) {
			// read server ip from properties file
			Properties p = new Properties();
			InputStream in = null;
			try {
				in = new BufferedInputStream(MipMainSocketServerLoader.class.getClassLoader().getResourceAsStream("ip.properties"));
				p.load(in);
				in.close();
			} catch (FileNotFoundException e1) {
			} catch (IOException e1) {
			}
			serverIp = p.getProperty("ip");			
		} else {
			serverIp = ServerConfig.socketConfig.getSocketip();
		}

		final MipMainSocketServerLoader inner = this;

		mscAcceptor = SessionFactory.createSessionAcceptor(SessionType.TCP);// 建立接收端
		mscAcceptor.setReuseAddress(true);// 地址重用
		mscAcceptor.setListenPort(ServerConfig.socketConfig.getMipserverport());
		mscAcceptor
				.setListenAddress(new InetSocketAddress(
						serverIp,
						ServerConfig.socketConfig.getMipserverport()));
		// Each accepted session gets its own decoder, encoder and MSCNetworkHandle bound to this
		// loader before start(), so its first packets already pass through them.
		mscAcceptor.setAcceptorHandler(new SessionAcceptorHandler() {
			// exception handler
			public void exceptionCaught(SessionAcceptor acceptor, Throwable cause) {
				log.warn("loadMSCServer::exceptionCaught", cause);
			}

			// session start
			public void sessionAccepted(SessionAcceptor acceptor,
					Session session) throws Exception {
				session.setPacketDecoder(new MSCMessageDecoder());
				session.setPacketEncoder(new MSCMessageEncoder());
				session.setSessionHandler(new MSCNetworkHandle(inner));// 处理类
				session.start();
			}
		});
		mscAcceptor.start();
		if (mscAcceptor.isStarted()) {
			log.info("===================");
			log.info("Mip MSC/MIP Server listen on "+ mscAcceptor.getListenAddress());
			log.info("===================");
		}
	}
	
	public ConcurrentHashMap<String, Session> getSessions() {
		return sessions;
	}

	public MipSysuserServiceImpl getMipSysuserServiceImpl() {
		return mipSysuserServiceImpl;
	}

	/**
	 * Spring calls this on shutdown; cancelling the timer first stops the checker from touching
	 * sessions while the acceptor closes.
	 */
	public void destroy() throws Exception {
		socketSessionChecker.cancel();
		if(mscAcceptor != null){
			mscAcceptor.close();
		}
	}



}
