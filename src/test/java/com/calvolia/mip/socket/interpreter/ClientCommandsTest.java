/*
 * Drives the phone-client protocol two ways: over a real socket to the running application's
 * server port, and by building command nodes directly on a loggedIn() session whose replies a
 * Replies collects. frame() writes a request as a header line of field lengths and a total, then
 * the values. Client reads answers either as text until given substrings arrive or as one frame
 * cut at its announced length. Socket tests show how far a client gets before the login or licence
 * check stops it; direct calls check the work behind those checks against the seeded data.
 */
package com.calvolia.mip.socket.interpreter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.calvolia.mip.start.WebappStart.bean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import javax.crypto.Cipher;

import net.sf.cindy.Session;
import net.sf.cindy.session.nio.SocketChannelSession;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.CheckConfig;
import com.calvolia.mip.dataaccess.vo.MipEnterpriseConfig;
import com.calvolia.mip.dataaccess.vo.MipMsg;
import com.calvolia.mip.dataaccess.vo.MipPersonalUser;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.service.impl.MipEnterpriseConfigServiceImpl;
import com.calvolia.mip.service.impl.MipMsgServiceImpl;
import com.calvolia.mip.service.impl.MipPersonalUserServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserExtentionServiceImpl;
import com.calvolia.mip.service.impl.MipSysuserServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.socket.INetworkHandle;
import com.calvolia.mip.socket.MSCMessageDecoder;
import com.calvolia.mip.socket.MSCMessageEncoder;
import com.calvolia.mip.socket.MSCNetworkHandle;
import com.calvolia.mip.socket.MipMainSocketServerLoader;
import com.calvolia.mip.socket.crypto.AESCrypto;
import com.calvolia.mip.socket.crypto.RSACrypto;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.start.WebappStart.Replies;
import com.calvolia.mip.ui.MipUi;

/**
 * The client commands, sent by a phone client over the socket port as far as the licence
 * hook lets them go, and their work behind the hook run on a session as USRCommandNode leaves it
 * after its checks (a logged-in ClientInfo of the seeded user), against the seeded data.
 */
public class ClientCommandsTest {

	/**
	 * The seeded user's id and the enterprise id loggedIn() puts in its ClientInfo as branch;
	 * newUser() files new users under ENT.
	 */
	static final String UID = "00000000000000000000000000000u01";
	static final String ENT = "00000000000000000000000000000e01";
	/**
	 * Matched as a literal substring of the reply where the licence hook stops a command; the
	 * tests never parse it.
	 */
	static final String REFUSAL = "该服务器签名信息不匹配，请联系管理员";

	/**
	 * Starts the application once; the socket tests connect to the port it opens.
	 */
	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	// ---- login
	@Test
	public void loginOverTheSocketEndsAtTheRefusalAndTheLoginBehindItChecksThePassword() throws Exception {
		Client c = new Client();
		try {
			// A USR frame with a wrong password; over the socket the answer is the refusal, its
			// first line repeating command and transaction id 3.
			c.send(frame("USR", 3, "enterprisecode", "demo", "username", "demo", "password", "wrong", "appid", "mipdemo"));
			String answer = c.readUntil(REFUSAL);
			assertTrue(answer, answer.startsWith("USR 3 "));
		} finally {
			c.close();
		}
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		HashMap<String, Object> hm = new HashMap<String, Object>();
		// Extra login data: the ClientInfo of a fresh logged-in session, the output type, the
		// client system and version, and empty device ids.
		hm.put("clientinfo", loggedIn().getAttribute("clientInfo"));
		hm.put("outputType", "MSC");
		hm.put("operatingsysuser_login", "android");
		hm.put("mscverion_login", 2);
		hm.put("imei", "");
		hm.put("imsi", "");
		hm.put("mobile", "");
		// The login behind the hook: the right password returns the seeded user, and a wrong one
		// throws IllegalArgumentException whose message is the localized text under that key.
		MipSysuser user = users.login("demo", "demo123", "demo", "CLIENT", "127.0.0.1", hm, "mipdemo");
		assertEquals(UID, user.getId());
		try {
			users.login("demo", "wrong", "demo", "CLIENT", "127.0.0.1", hm, "mipdemo");
			throw new AssertionError("a wrong password logged in");
		} catch (IllegalArgumentException e) {
			assertEquals(MipUi.get("miplib_MipSysuserServiceImpl_131"), e.getMessage());
		}
	}

	// ---- key exchange and the encrypted commands after it
	@Test
	public void keyExchangeOverTheSocketThenAnEncryptedQrysIsAnsweredEncrypted() throws Exception {
		// The server's PKCS#8 private key is read from the install folder and its public key
		// rebuilt from modulus and public exponent, so the test encrypts as a client holding that
		// public key would.
		byte[] der = Files.readAllBytes(new File(ServerConfig.installdir, "crypto/prikey").toPath());
		RSAPrivateCrtKey serverKey = (RSAPrivateCrtKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
		PublicKey serverPublic = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(serverKey.getModulus(), serverKey.getPublicExponent()));
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A 512-bit modulus has its top bit set, so BigInteger.toByteArray adds a zero sign byte:
		// 64 + 1 = 65 bytes.
		g.initialize(512);
		KeyPair client = g.generateKeyPair();
		byte[] n = ((RSAPublicKey) client.getPublic()).getModulus().toByteArray();
		assertEquals(65, n.length);
		byte[] clientKey = new byte[16];
		Arrays.fill(clientKey, (byte) 7);
		// The key message is the 16-byte client AES part followed by the 65-byte modulus, 81 bytes
		// in all.
		byte[] plain = new byte[81];
		System.arraycopy(clientKey, 0, plain, 0, 16);
		System.arraycopy(n, 0, plain, 16, 65);
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, serverPublic);
		ByteArrayOutputStream cipher = new ByteArrayOutputStream();
		// PKCS#1 v1.5 lets one block carry at most k − 11 bytes for a k-byte modulus, 53 for 64
		// bytes, so the 81 bytes go as 53 + 28, two cipher blocks written back to back.
		cipher.write(rsa.doFinal(plain, 0, 53));
		cipher.write(rsa.doFinal(plain, 53, 28));

		Client c = new Client();
		try {
			c.send(frame("PGP", 4, "key", cipher.toByteArray()));
			// The server answers with its 16-byte part encrypted under the client's public key;
			// RSACrypto.keyMix joins the two parts into the AES key used for the QRYS below.
			byte[] reply = c.readFrame();
			rsa.init(Cipher.DECRYPT_MODE, client.getPrivate());
			byte[] serverPart = rsa.doFinal(reply);
			assertEquals(16, serverPart.length);
			byte[] aes = RSACrypto.keyMix(clientKey, serverPart);

			// bytes() keeps values only: "contactgetdepart" is 16 bytes, the action=16 of the
			// header, while the total after it is the ciphertext length.
			byte[] body = bytes("action", "contactgetdepart");
			byte[] enc = AESCrypto.encrypt(aes, body);
			c.send(concat(("QRYS 5 action=16 " + enc.length + "\r\n").getBytes("utf-8"), enc));
			// The reply body is encrypted with the same mixed key; readFrame has already cut off
			// any header values.
			String answer = new String(AESCrypto.decrypt(aes, c.readFrame()), "utf-8");
			// the session is not logged in: the QRYS is answered (encrypted) with "log in first"
			assertTrue(answer, answer.contains(MipUi.get("miplib_QRYCommandNode_4")));

			// a key the server cannot decrypt
			c.send(frame("PGP", 6, "key", new byte[64]));
			// A key of 64 zero bytes is answered with the key-error text under transaction id 6.
			assertTrue(c.readUntil(MipUi.get("miplib_PGPCommandNode_1")).startsWith("PGP 6 "));
		} finally {
			c.close();
		}
	}

	@Test
	public void anEncryptedFileReplyHasTheLengthItsHeaderAnnounces() throws Exception {
		// Ten thousand bytes go into the seeded user's tmp folder, where viewfile finds the url
		// h5.bin.
		byte[] data = new byte[10000];
		Arrays.fill(data, (byte) 'x');
		File file = new File(ServerConfig.installdir, "tmp/" + UID + "/h5.bin");
		FileUtils.writeByteArrayToFile(file, data);
		// A fixed 32-byte AES key placed under "aeskey" in the client info, which the encrypted
		// reply below is decrypted with.
		byte[] aes = new byte[32];
		Arrays.fill(aes, (byte) 3);
		Client c = served();
		try {
			ClientInfo ci = (ClientInfo) c.session.getAttribute("clientInfo");
			ci.getAttributes().put("aeskey", aes);
			byte[] enc = AESCrypto.encrypt(aes, bytes("action", "viewfile", "url", "h5.bin", "do", "download"));
			// Header lengths are those of the plain values, "viewfile" 8, "h5.bin" 6, "download"
			// 8, while the total is the encrypted length; parsing with ci lets the node see the
			// logged-in client.
			DataPackage dp = DataPackage.parserDP(concat(("QRYS 14 action=8&url=6&do=8 " + enc.length + "\r\n").getBytes("utf-8"), enc), ci);
			// behind QRY's check: the file goes out on the socket, encrypted in the length its header announces (10,016 after the header values)
			new QRYCommandNode(dp, (INetworkHandle) c.session.getSessionHandler(), c.session).viewfile();
			// Arrays.copyOf pads the 10,000 file bytes with 16 zero bytes, so the decrypted body
			// must be the file followed by those zeros.
			assertTrue(Arrays.equals(Arrays.copyOf(data, 10016), AESCrypto.decrypt(aes, c.readFrame())));
		} finally {
			c.close();
			FileUtils.deleteQuietly(file);
		}
	}

	// ---- NOOP and POL
	@Test
	public void noopIsEchoedAndPollDeliversTheWaitingPush() throws Exception {
		Client c = new Client();
		try {
			// NOOP carries no fields, and the same line comes back.
			c.send("NOOP 8 0\r\n".getBytes("utf-8"));
			assertTrue(c.readUntil("NOOP 8 0").contains("NOOP 8 0"));
		} finally {
			c.close();
		}
		MipMsgServiceImpl msgs = bean("mipMsgServiceImpl");
		// A message to and from the seeded user, marked for reminding, stored so that the poll
		// finds one push waiting.
		MipMsg msg = new MipMsg();
		msg.setMsgto(UID);
		msg.setMsgfrom(UID);
		msg.setMsgtype(1);
		msg.setIsremind(true);
		msg.setVdatetime(Calendar.getInstance());
		msg.setMscContent("<msc type=\"servermsg\"><msg>h5 poll</msg></msc>");
		msgs.Save(msg);
		try {
			// POL over /http.do from a client whose HTTP session holds its login
			SocketChannelSession s = loggedIn();
			// start()'s return value is the servlet context the mock request is built on.
			MockHttpServletRequest request = new MockHttpServletRequest(WebappStart.start(), "POST", "/http.do");
			request.setParameter("_MSC_CMD_", "POL");
			// The login travels in the HTTP session under "clientInfo", not on a socket session.
			request.getSession().setAttribute("clientInfo", s.getAttribute("clientInfo"));
			MockHttpServletResponse response = new MockHttpServletResponse();
			WebappStart.servletAt("/http.do").service(request, new WebappStart.ContainerResponse(response));
			String out = new String(response.getContentAsByteArray(), "utf-8");
			assertTrue(out, out.contains("servermsgGroup") && out.contains("h5 poll"));
			// pushresp: the client's answer marks it read, and the next poll has nothing
			QRYCommandNode q = new QRYCommandNode(DataPackage.parserDP(frame("QRY", 9, "action", "pushresp", "id", msg.getId()), null), new Replies(), s);
			// The pushresp frame names the message by id and is parsed with no client info; its
			// replies go to a Replies that is not checked, and afterwards the stored message reads
			// as read.
			q.pushresp();
			assertTrue(msgs.GetInstance(msg.getId()).getIsread());
		} finally {
			// The message is deleted whatever the assertions found.
			msgs.Delete(msg.getId());
		}
	}

	// ---- QRY router
	@Test
	public void qryOverTheSocketNeedsALoginAndALoggedInOneEndsAtTheRefusal() throws Exception {
		Client c = new Client();
		try {
			// Without a login the QRY is answered with the "log in first" text under transaction
			// id 10.
			c.send(frame("QRY", 10, "action", "contactgetdepart"));
			assertTrue(c.readUntil(MipUi.get("miplib_QRYCommandNode_4")).startsWith("QRY 10 "));
		} finally {
			c.close();
		}
		// The same action on a logged-in session passes the login check and gets the refusal.
		String out = run(QRYCommandNode.class, loggedIn(), "action", "contactgetdepart");
		assertTrue(out, out.contains(REFUSAL));
		// behind the check: updateLocation keeps the position in the client's info for the plugins
		SocketChannelSession s = loggedIn();
		QRYCommandNode q = new QRYCommandNode(DataPackage.parserDP(frame("QRY", 9, "action", "updateLocation", "longitude", "116.39", "latitude", "39.9"), null), new Replies(), s);
		// getLocation is private, so it is reached by reflection; the coordinates land in the
		// ClientInfo's attributes as the strings sent.
		java.lang.reflect.Method m = QRYCommandNode.class.getDeclaredMethod("getLocation", ClientInfo.class);
		m.setAccessible(true);
		m.invoke(q, s.getAttribute("clientInfo"));
		assertEquals("39.9", ((ClientInfo) s.getAttribute("clientInfo")).getAttributes().get("latitude"));
		// querypuuploadrange: a reply of headers only, on the socket
		c = served();
		try {
			// Built on served()'s session so the headers-only reply is written to the socket and
			// read back there; the check covers its transaction id, its dhmscrange header and its
			// total.
			q = new QRYCommandNode(DataPackage.parserDP(frame("QRY", 15, "action", "querypuuploadrange"), null), (INetworkHandle) c.session.getSessionHandler(), c.session);
			m = QRYCommandNode.class.getDeclaredMethod("querypuuploadrange", ClientInfo.class);
			m.setAccessible(true);
			m.invoke(q, c.session.getAttribute("clientInfo"));
			String reply = c.readUntil("partial");
			assertTrue(reply, reply.startsWith("QRY 15 ") && reply.contains("dhmscrange=2") && reply.contains(" 34\r\n"));
		} finally {
			c.close();
		}
	}

	// ---- contacts
	@Test
	public void contactsOfTheEnterprise() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		// A second enabled contact in the seeded enterprise, so the department list must show two
		// people; it is deleted through the DAO bean in the finally block.
		MipSysuser other = newUser("h5other", "Other Person", "13900000001");
		users.createMipSysuserDirect(other);
		try {
			String tree = run(ContactCommandNode.class, loggedIn(), "action", "contactgetdepart");
			assertTrue(tree, tree.contains("Demo Enterprise"));
			String list = run(ContactCommandNode.class, loggedIn(), "action", "contactuser", "department", ENT);
			assertTrue(list, list.contains("Demo User") && list.contains("Other Person") && list.contains("13900000001"));
			String show = run(ContactCommandNode.class, loggedIn(), "action", "contactusershow", "uid", other.getId());
			assertTrue(show, show.contains("h5other"));
			// no such department: an empty list, not a failure
			list = run(ContactCommandNode.class, loggedIn(), "action", "contactuser", "department", "nosuchdept");
			assertFalse(list, list.contains("Demo User"));
			// the node's own links, "action@mipcontact", come back to it through the plugin's socket prefix
			String groups = run(ServerConfig.MipPluginSocketDispatch.get("mipcontact"), loggedIn(), "action", "contactgroup@mipcontact", "isinner", "true");
			// The reply is XML, so the ampersands between link parameters arrive escaped as &amp;.
			assertTrue(groups, groups.contains("contactpersonandgroup@mipcontact&amp;isinner=true&amp;departmentid=" + ENT));
		} finally {
			((com.calvolia.framework.dao.BaseHibernateDao) bean("mipSysuserManager")).delete(other);
		}
	}

	@Test
	public void aContactWhoseDetailsHoldMarkupCharactersIsShown() throws Exception {
		MipSysuser other = newUser("h5markup", "R&D Person", "13900000002");
		// A comment holding &, < and > must reach the reply escaped, or the reply would not be
		// well-formed XML.
		other.setComment("Sales & <Marketing>");
		((MipSysuserServiceImpl) bean("mipSysuserServiceImpl")).createMipSysuserDirect(other);
		try {
			String show = run(ContactCommandNode.class, loggedIn(), "action", "contactusershow", "uid", other.getId());
			assertTrue(show, show.contains("h5markup") && show.contains("Sales &amp; &lt;Marketing&gt;"));
		} finally {
			((com.calvolia.framework.dao.BaseHibernateDao) bean("mipSysuserManager")).delete(other);
		}
	}

	@Test
	public void aPersonalContactIsModifiedOnlyByItsOwner() throws Exception {
		MipPersonalUserServiceImpl contacts = bean("mipPersonalUserServiceImpl");
		com.calvolia.framework.dao.BaseHibernateDao<MipPersonalUser> dao = bean("mipPersonalUserManager");
		MipPersonalUser c = new MipPersonalUser();
		// The contact belongs to another user, so the seeded user's modify is refused with that
		// message and the name stays "Theirs".
		c.setUserid("00000000000000000000000000000u02");
		c.setTruename("Theirs");
		contacts.insertPersonalUser(c);
		try {
			Object[] mod = { "action", "contactmodoutuser", "mpuid", c.getId(), "mpuname", "Mine", "mobile", "13900000003", "email", "a@example.com" };
			String out = run(ContactCommandNode.class, loggedIn(), mod);
			assertTrue(out, out.contains(MipUi.get("miplib_ContactCommandNode_56")));
			assertEquals("Theirs", contacts.findUserById(c.getId()).getTruename());
			// Once merge makes the seeded user the owner, the same request goes through.
			c.setUserid(UID);
			dao.merge(c);
			run(ContactCommandNode.class, loggedIn(), mod);
			assertEquals("Mine", contacts.findUserById(c.getId()).getTruename());
		} finally {
			dao.delete(c);
		}
	}

	// ---- search and edit a contact
	@Test
	public void searchAContactAndEditOneself() throws Exception {
		String form = run(SearchContactCommandNode.class, loggedIn(), "action", "searchcontactgetfirstform");
		assertTrue(form, form.contains("searchcontactsearchList"));
		// The seeded user's mobile finds them and the hit links to searchcontactusershow with
		// their id; an unknown number gives the no-result text with isactionsucces="0".
		String list = run(SearchContactCommandNode.class, loggedIn(), "action", "searchcontactsearchList", "type", "mobile", "keyword", "13800000000");
		assertTrue(list, list.contains("searchcontactusershow&amp;id=" + UID));
		String none = run(SearchContactCommandNode.class, loggedIn(), "action", "searchcontactsearchList", "type", "mobile", "keyword", "19999999999");
		assertTrue(none, none.contains(MipUi.get("miplib_SearchContactCommandNode_9")) && none.contains("isactionsucces=\"0\""));
		// "12ab" is not accepted as a mobile.
		String bad = run(SearchContactCommandNode.class, loggedIn(), "action", "searchcontactmodify", "id", UID, "username", "demo", "truename", "Demo User", "mobile", "12ab");
		assertTrue(bad, bad.contains(MipUi.get("miplib_SearchContactCommandNode_44")));
		String ok = run(SearchContactCommandNode.class, loggedIn(), "action", "searchcontactmodify", "id", UID, "username", "demo", "truename", "Demo User",
				"mobile", "13800000000", "hometel", "", "companytel", "010-1234567", "email", "demo@example.com", "city", "Beijing");
		// a saved contact is answered as a success (msgBox used to send every message as a failure)
		assertTrue(ok, ok.contains(MipUi.get("miplib_SearchContactCommandNode_48")) && ok.contains("isactionsucces=\"1\""));
		// The city sent with the modify is stored on the user.
		assertEquals("Beijing", ((MipSysuserServiceImpl) bean("mipSysuserServiceImpl")).findMipSysuserByID(UID).getCity());
	}

	// ---- work model
	@Test
	public void workModelIsShownAndChanged() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		String form = run(WorkModelCommandNode.class, loggedIn(), "action", "workmodelreqform");
		assertTrue(form, form.contains("workmodelchangeuserworkmodel"));
		// iswork "1" sets the flag, "x" is answered with the error text, and "0" clears it again,
		// leaving the user out of work mode.
		run(WorkModelCommandNode.class, loggedIn(), "action", "workmodelchangeuserworkmodel", "iswork", "1");
		assertTrue(users.findMipSysuserByID(UID).isIswork());
		String bad = run(WorkModelCommandNode.class, loggedIn(), "action", "workmodelchangeuserworkmodel", "iswork", "x");
		assertTrue(bad, bad.contains(MipUi.get("miplib_WorkModelCommandNode_9")));
		run(WorkModelCommandNode.class, loggedIn(), "action", "workmodelchangeuserworkmodel", "iswork", "0");
		assertFalse(users.findMipSysuserByID(UID).isIswork());
	}

	// ---- change password
	@Test
	public void passwordIsChangedOnlyWithTheOldOne() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		// The stored password is kept for the restore: a wrong old password and a mismatched
		// repeat are both refused and leave it unchanged, while a correct change alters it.
		String before = users.findMipSysuserByID(UID).getPassword();
		String out = run(UpdatePWCommandNode.class, loggedIn(), "action", "updatepassword", "oldpw", "wrong", "newpw", "demo4567", "newpwagain", "demo4567");
		assertTrue(out, out.contains(MipUi.get("miplib_UpdatePWCommandNode_12")));
		out = run(UpdatePWCommandNode.class, loggedIn(), "action", "updatepassword", "oldpw", "demo123", "newpw", "demo4567", "newpwagain", "demo4568");
		assertTrue(out, out.contains(MipUi.get("miplib_UpdatePWCommandNode_9")));
		assertEquals(before, users.findMipSysuserByID(UID).getPassword());
		try {
			out = run(UpdatePWCommandNode.class, loggedIn(), "action", "updatepassword", "oldpw", "demo123", "newpw", "demo4567", "newpwagain", "demo4567");
			assertTrue(out, out.contains(MipUi.get("miplib_UpdatePWCommandNode_13")));
			assertFalse(before.equals(users.findMipSysuserByID(UID).getPassword()));
		} finally {
			// The old stored value is written back directly, so later logins with the seeded
			// password still work.
			MipSysuser u = users.findMipSysuserByID(UID);
			u.setPassword(before);
			users.updateMipSysuserDirect(u);
		}
	}

	// ---- resumable upload (QRY hands _MSC_ACTION_ on before its checks)
	@Test
	public void fileUploadStateUploadAndCompletion() throws Exception {
		// nanoTime makes the item id fresh, so the state check starts with nothing uploaded,
		// reported as an empty or zero count.
		String item = "h5item" + System.nanoTime();
		SocketChannelSession s = loggedIn();
		String state = run(QRYCommandNode.class, s, "_MSC_ACTION_", "checkfilestate", "itemid", item, "cachetime", "2");
		assertTrue(state, state.contains("<file uploadBytes=\"\"") || state.contains("<file uploadBytes=\"0\""));
		byte[] data = "first part of the file, then the rest".getBytes("utf-8");
		// pe() wraps the bytes as a part named a.txt, and the reply counts the bytes received.
		String up = run(QRYCommandNode.class, s, "_MSC_ACTION_", "uploadfile", "itemid", item, "data", pe("a.txt", data));
		assertTrue(up, up.contains("uploadBytes=\"" + data.length + "\""));
		// A hash that is not the data's MD5 ends in uploadState -1.
		String bad = run(QRYCommandNode.class, s, "_MSC_ACTION_", "Filecomplete", "itemid", item, "hash", "bm90IHRoZSBoYXNo");
		assertTrue(bad, bad.contains("uploadState=\"-1\""));
		// The part is sent once more and then completed with the Base64 MD5 of exactly those
		// bytes, after which the file stands in the upload folder under the item id.
		up = run(QRYCommandNode.class, s, "_MSC_ACTION_", "uploadfile", "itemid", item, "data", pe("a.txt", data));
		String md5 = java.util.Base64.getEncoder().encodeToString(java.security.MessageDigest.getInstance("MD5").digest(data));
		String done = run(QRYCommandNode.class, s, "_MSC_ACTION_", "Filecomplete", "itemid", item, "hash", md5);
		assertTrue(done, done.contains("uploadState=\"0\""));
		assertTrue(new File(ServerConfig.uploadfiledir + item, "a.txt").isFile());
		FileUtils.deleteQuietly(new File(ServerConfig.uploadfiledir + item));
	}

	@Test
	public void aRangedPartIsAnsweredWhetherItComesWholeOrInPiecesAndTheFrameAfterItToo() throws Exception {
		// The total 3918 in the part below is 2 for the dhmscrange value "0-", 16 for
		// "contactgetdepart" and 3900 for these filler bytes.
		byte[] filler = new byte[3900];
		Arrays.fill(filler, (byte) 'x');
		// a resumed part (dhmscrange header), which the decoder spools to disk; not logged in, it is answered "log in first"
		byte[] part = concat("QRY 20 dhmscrange=2 action=16&data=3900 3918\r\n0-contactgetdepart".getBytes("utf-8"), filler);
		String answer = MipUi.get("miplib_QRYCommandNode_4");
		Client c = new Client();
		try {
			c.send(part);
			assertTrue(c.readUntil(answer).startsWith("QRY 20 "));
			// The same part again, cut after 1000 bytes with a pause so the pieces most likely
			// arrive in separate reads; the rest goes together with a NOOP frame, and both the
			// answer and the NOOP echo have to come.
			c.send(Arrays.copyOf(part, 1000));
			Thread.sleep(300);
			c.send(concat(Arrays.copyOfRange(part, 1000, part.length), "NOOP 21 0\r\n".getBytes("utf-8")));
			c.readUntil(answer, "NOOP 21 0\r\n");
		} finally {
			c.close();
		}
	}

	/** A file part as the client sends it: name, url (none) and content, each after its length. */
	static byte[] pe(String name, byte[] content) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(b);
		// writeShort and writeInt are big-endian; for "a.txt" and the 37-byte text of the upload
		// test the part is 2 + 5 + 2 + 4 + 37 = 50 bytes.
		out.writeShort(name.getBytes("utf-8").length);
		out.write(name.getBytes("utf-8"));
		out.writeShort(0);
		out.writeInt(content.length);
		out.write(content);
		out.flush();
		return b.toByteArray();
	}

	// ---- live update, open to a client that has not logged in
	@Test
	public void liveUpdateListAndDownloadOverTheSocket() throws Exception {
		File dir = new File(ServerConfig.installdir, "update/h5phone");
		dir.mkdirs();
		// The list names two files though only a.bin is written, and the list reply is expected to
		// show both names.
		FileUtils.writeStringToFile(new File(dir, "update.xml"), "<update><file name=\"a.bin\" size=\"10\"/><file name=\"b.txt\" size=\"5\"/></update>", "utf-8");
		FileUtils.writeStringToFile(new File(dir, "a.bin"), "0123456789", "utf-8");
		Client c = new Client();
		try {
			c.send(frame("QRY", 11, "action", "liveupdate_getlist", "mobiletype", "h5phone"));
			assertTrue(c.readUntil("b.txt").contains("a.bin"));
			// range 4 starts the download at byte 4, so the 10-byte "0123456789" comes back as
			// "456789".
			c.send(frame("QRY", 12, "action", "liveupdate_downloadfile", "file", "a.bin", "range", "4"));
			assertEquals("456789", new String(c.readFrame(), "utf-8"));
			// A name leading out of the update folder is answered as a failure.
			c.send(frame("QRY", 13, "action", "liveupdate_downloadfile", "file", "../../crypto/prikey"));
			assertTrue(c.readUntil("isactionsucces=\"0\"").startsWith("QRY 13 "));
		} finally {
			c.close();
			FileUtils.deleteDirectory(dir);
			// File.delete removes the update folder only if it is left empty.
			dir.getParentFile().delete();
		}
	}

	// ---- preview (QRY's view actions, behind its check)
	@Test
	public void previewOfTextOfficeImageAndAMissingFile() throws Exception {
		File tmp = new File(ServerConfig.installdir, "tmp/" + UID);
		tmp.mkdirs();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 200; i++)
			text.append("line ").append(i).append(" of the text\n");
		FileUtils.writeStringToFile(new File(tmp, "h5.txt"), text.toString(), "utf-8");
		FileUtils.writeStringToFile(new File(tmp, "h5.rtf"), "{\\rtf1\\ansi Hello from an office file\\par}", "us-ascii");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", new File(tmp, "h5.png"));

		String page2 = view("viewfile", "url", "h5.txt", "page", "2");
		assertTrue(page2, page2.contains("maxpage=3") && page2.contains("line 100 of the text") && !page2.contains("line 1 of the text"));
		String office = view("viewfile", "url", "h5.rtf");
		assertTrue(office, office.contains("Hello from an office file"));
		String image = view("viewimage", "url", "h5.png");
		// Either an image type or an img tag counts, whichever form the reply takes.
		assertTrue(image, image.contains("image/jpg") || image.contains("<img"));
		String missing = view("viewfile", "url", "nosuch.txt");
		assertTrue(missing, missing.contains(MipUi.get("miplib_DPSCommandNode_3")) && missing.contains("isactionsucces=\"0\""));
		// Called on the user's tmp folder before the three test files are removed.
		com.calvolia.mip.protocol.dps.SFPDelegator.clearServerFiles(tmp.getAbsolutePath());
		for (String f : new String[] { "h5.txt", "h5.rtf", "h5.png" })
			FileUtils.deleteQuietly(new File(tmp, f));
	}

	@Test
	public void anImageAskedForWithAnEmptyWidthAndHeightIsShown() throws Exception {
		File tmp = new File(ServerConfig.installdir, "tmp/" + UID);
		tmp.mkdirs();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", new File(tmp, "h5e.png"));
		try {
			// Width and height are sent as empty strings, not left out.
			String image = view("viewimage", "url", "h5e.png", "width", "", "height", "");
			assertTrue(image, image.contains("image/jpg") || image.contains("<img"));
		} finally {
			com.calvolia.mip.protocol.dps.SFPDelegator.clearServerFiles(tmp.getAbsolutePath());
			FileUtils.deleteQuietly(new File(tmp, "h5e.png"));
		}
	}

	/**
	 * Puts "action" and the method name before the given pairs, parses them as a QRY frame with no
	 * client info, and calls the method of that name by reflection; getMethod finds only public
	 * methods.
	 */
	private static String view(String method, Object... fields) throws Exception {
		Replies h = new Replies();
		SocketChannelSession s = loggedIn();
		Object[] all = new Object[fields.length + 2];
		all[0] = "action";
		all[1] = method;
		System.arraycopy(fields, 0, all, 2, fields.length);
		QRYCommandNode q = new QRYCommandNode(DataPackage.parserDP(frame("QRY", 7, all), null), h, s);
		QRYCommandNode.class.getMethod(method).invoke(q);
		return sent(h);
	}

	// ---- bind user (IMEI), bind phone
	@Test
	public void bindPhoneAndBindUser() throws Exception {
		MipSysuserServiceImpl users = bean("mipSysuserServiceImpl");
		// The form shows the user's current mobile; "12ab" is refused, and a valid number is saved
		// and put back afterwards.
		String form = run(BindPhoneCommandNode.class, loggedIn(), "action", "tobindphone");
		assertTrue(form, form.contains("dobindphone") && form.contains("13800000000"));
		String bad = run(BindPhoneCommandNode.class, loggedIn(), "action", "dobindphone", "mobile", "12ab");
		assertTrue(bad, bad.contains(MipUi.get("miplib_BindPhoneCommandNode_7")) && bad.contains("isactionsucces=\"0\""));
		try {
			String ok = run(BindPhoneCommandNode.class, loggedIn(), "action", "dobindphone", "mobile", "13800000009");
			assertTrue(ok, ok.contains(MipUi.get("miplib_BindPhoneCommandNode_9")) && ok.contains("isactionsucces=\"1\""));
			assertEquals("13800000009", users.findMipSysuserByID(UID).getMobile());
		} finally {
			MipSysuser u = users.findMipSysuserByID(UID);
			u.setMobile("13800000000");
			users.updateMipSysuserDirect(u);
		}

		MipEnterpriseConfigServiceImpl configs = bean("mipEnterpriseConfigServiceImpl");
		MipSysuserExtentionServiceImpl exts = bean("mipSysuserExtentionServiceImpl");
		// With no enterprise config asking for an IMEI check, binduser answers with that message
		// instead of a form.
		String none = run(BindUserCommandNode.class, loggedIn(), "action", "binduser");
		assertTrue(none, none.contains(MipUi.get("miplib_BindUserCommandNode_6")));
		MipEnterpriseConfig config = new MipEnterpriseConfig();
		config.setBranchid(ENT);
		CheckConfig check = new CheckConfig();
		check.setImei(true);
		config.setCheckConfig(check);
		configs.createMipEnterpriseConfig(config);
		try {
			String bform = run(BindUserCommandNode.class, loggedIn(), "action", "binduser");
			assertTrue(bform, bform.contains("bindusersave") && bform.contains("name=\"imei\""));
			// The "0x" prefix is dropped before the IMEI is stored; once one is bound, a different
			// IMEI is refused.
			String ok = run(BindUserCommandNode.class, loggedIn(), "action", "bindusersave", "imei", "0x351234567890123");
			assertTrue(ok, ok.contains("isactionsucces=\"1\""));
			assertEquals("351234567890123", exts.findMipSysuserExtentionByUserId(UID).getImei());
			String other = run(BindUserCommandNode.class, loggedIn(), "action", "bindusersave", "imei", "359999999999999");
			assertTrue(other, other.contains(MipUi.get("miplib_BindUserCommandNode_9")));
		} finally {
			// Both the binding and the config go, leaving the user as before the test.
			exts.delMipSysuserExtentionByUserId(UID);
			configs.deleteMipEnterpriseConfig(config.getId());
		}
	}

	// ---------------------------------------------------------------- helpers

	/** A socket session of the seeded user as USRCommandNode leaves it after its checks. */
	static SocketChannelSession loggedIn() {
		// Each call gives a new unconnected session and a new ClientInfo with a fixed loopback
		// address, so attributes put on one are not seen through another.
		SocketChannelSession s = new SocketChannelSession();
		ClientInfo ci = new ClientInfo();
		ci.setUid(UID);
		ci.setUsername("demo");
		ci.setAppid("mipdemo");
		ci.setEnterpriseCode("demo");
		ci.setBranchid(ENT);
		ci.setLogin(true);
		ci.setRemoteAddress(new InetSocketAddress("127.0.0.1", 40000));
		s.setAttribute("clientInfo", ci);
		return s;
	}

	/** Runs the node on the frame of the given fields and gives back what it sent, as written on the socket. */
	static String run(Class<? extends CommandNode> node, Session s, Object... fields) throws Exception {
		// Every node gets a QRY frame with transaction id 7, parsed with the session's ClientInfo,
		// and is made through its (DataPackage, INetworkHandle, Session) constructor, so each
		// class passed needs one.
		Replies h = new Replies();
		DataPackage dp = DataPackage.parserDP(frame("QRY", 7, fields), (ClientInfo) s.getAttribute("clientInfo"));
		node.getConstructor(DataPackage.class, INetworkHandle.class, Session.class).newInstance(dp, h, s).execute();
		return sent(h);
	}

	/**
	 * Joins the outb() bytes of every reply in send order, each decoded as UTF-8.
	 */
	static String sent(Replies h) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (DataPackageOut dpo : h.sent)
			sb.append(new String(dpo.outb(), "utf-8"));
		return sb.toString();
	}

	/**
	 * An enabled client user of ENT, shown as a contact, with password "x"; the caller saves it.
	 */
	static MipSysuser newUser(String username, String truename, String mobile) {
		MipSysuser u = new MipSysuser();
		u.setUsername(username);
		u.setTruename(truename);
		u.setMobile(mobile);
		u.setPassword("x");
		u.setBranchid(ENT);
		u.setEnterpriseid(ENT);
		u.setUsertype("CLIENT");
		u.setEnable(true);
		u.setIsmipuser(true);
		u.setIscontact(1);
		u.setCreatetime(Calendar.getInstance());
		u.setModifytime(Calendar.getInstance());
		return u;
	}

	/** An MSC frame: "CMD trId name=len&... total\r\n" and the values (String or byte[]). */
	static byte[] frame(String cmd, int trId, Object... fields) throws Exception {
		// Fields come as name, value pairs, and lengths are UTF-8 byte counts: for ("action",
		// "contactgetdepart") under QRY 7 the frame is "QRY 7 action=16 16\r\ncontactgetdepart".
		// An odd count throws ArrayIndexOutOfBoundsException, and a value neither String nor
		// byte[] a ClassCastException.
		StringBuilder names = new StringBuilder();
		ByteArrayOutputStream values = new ByteArrayOutputStream();
		for (int i = 0; i < fields.length; i += 2) {
			byte[] v = fields[i + 1] instanceof byte[] ? (byte[]) fields[i + 1] : ((String) fields[i + 1]).getBytes("utf-8");
			names.append(names.length() > 0 ? "&" : "").append(fields[i]).append('=').append(v.length);
			values.write(v);
		}
		return concat((cmd + " " + trId + " " + names + " " + values.size() + "\r\n").getBytes("utf-8"), values.toByteArray());
	}

	/**
	 * Keeps only the values at odd positions, joined without separators, as the body of a frame
	 * whose header names them.
	 */
	static byte[] bytes(String... kv) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 1; i < kv.length; i += 2)
			b.write(kv[i].getBytes("utf-8"));
		return b.toByteArray();
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** A client on a connection served as the socket server serves one, its session (c.session) logged in as loggedIn()'s. */
	static Client served() throws Exception {
		// Port 0 lets the system pick a free port, and the listener is closed after its one
		// accept.
		ServerSocketChannel server = ServerSocketChannel.open();
		server.socket().bind(new InetSocketAddress("127.0.0.1", 0));
		Socket socket = new Socket("127.0.0.1", server.socket().getLocalPort());
		SocketChannelSession s = new SocketChannelSession(server.accept());
		server.close();
		s.setPacketDecoder(new MSCMessageDecoder());
		s.setPacketEncoder(new MSCMessageEncoder());
		// The session gets the decoder, encoder and handler the socket server uses, so its replies
		// go out as they would to a phone.
		s.setSessionHandler(new MSCNetworkHandle((MipMainSocketServerLoader) bean("mipMainSocketServerLoader")));
		s.start();
		Client c = new Client(socket);
		// Waits until the handler has put its own clientInfo on the session; only then is the
		// logged-in one set, so it replaces that one rather than being replaced. The Client
		// constructor has already read the banner.
		while (s.getAttribute("clientInfo") == null)
			Thread.sleep(10);
		s.setAttribute("clientInfo", loggedIn().getAttribute("clientInfo"));
		c.session = s;
		return c;
	}

	/** A phone client on the socket port of the seed, past the banner. */
	static class Client {
		final Socket socket;
		final InputStream in;
		/**
		 * Bytes read and not yet handed out; readFrame leaves anything after a frame here for the
		 * next read.
		 */
		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		SocketChannelSession session;

		Client() throws Exception {
			// Connects to the configured server port.
			this(new Socket("127.0.0.1", ServerConfig.socketConfig.getMipserverport()));
		}

		Client(Socket socket) throws Exception {
			this.socket = socket;
			// A read that waits longer than 15 seconds ends in an AssertionError from more().
			socket.setSoTimeout(15000);
			in = socket.getInputStream();
			// Reads past the server's banner and forgets it, so replies start clean.
			readUntil("ready OK.\r\n");
			got.reset();
		}

		void send(byte[] b) throws Exception {
			OutputStream out = socket.getOutputStream();
			out.write(b);
			out.flush();
		}

		/** Reads until the texts have come, in any order; gives back all read and forgets it. */
		String readUntil(String... texts) throws Exception {
			// Each text is sought in everything read so far, so their order does not matter; bytes
			// past the last text are discarded with the rest.
			for (String text : texts)
				while (!new String(got.toByteArray(), "utf-8").contains(text))
					more(text);
			String s = new String(got.toByteArray(), "utf-8");
			got.reset();
			return s;
		}

		/** Reads one frame "CMD trId ... length\r\n" + length bytes and gives back its body. */
		byte[] readFrame() throws Exception {
			int eol;
			// The end of line is sought in ISO-8859-1, one char per byte, so its index is a byte
			// index into got.
			while ((eol = new String(got.toByteArray(), "ISO-8859-1").indexOf("\r\n")) < 0)
				more("\\r\\n");
			String line = new String(got.toByteArray(), 0, eol, "utf-8");
			// The last token of the line is the total body length.
			int len = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));
			while (got.size() < eol + 2 + len)
				more(len + " bytes after " + line);
			byte[] all = got.toByteArray();
			got.reset();
			// Bytes past this frame stay in got.
			got.write(all, eol + 2 + len, all.length - eol - 2 - len);
			// "CMD trId headers total": the header values come first
			String[] t = line.split(" ");
			// With four tokens the third lists header fields, whose values open the body and are
			// skipped: for "QRY 12 a=3&b=4 20", 7 header bytes are dropped and 13 returned. A
			// three-token line such as "NOOP 8 0" has none.
			int headers = 0;
			if (t.length == 4)
				for (String h : t[2].split("&"))
					headers += Integer.parseInt(h.substring(h.indexOf('=') + 1));
			return Arrays.copyOfRange(all, eol + 2 + headers, eol + 2 + len);
		}

		/**
		 * Reads up to 4096 bytes of whatever has arrived; a timeout or a closed stream ends the
		 * test with what was buffered and what was awaited.
		 */
		private void more(String waitingFor) throws Exception {
			byte[] buf = new byte[4096];
			int n;
			try {
				n = in.read(buf);
			} catch (SocketTimeoutException e) {
				throw new AssertionError("no " + waitingFor + " in: " + new String(got.toByteArray(), "utf-8"));
			}
			if (n < 0)
				throw new AssertionError("closed before " + waitingFor + ": " + new String(got.toByteArray(), "utf-8"));
			got.write(buf, 0, n);
		}

		void close() throws Exception {
			if (session != null)
				session.close(); // its clean-up done before the next test
			socket.close();
		}
	}
}
