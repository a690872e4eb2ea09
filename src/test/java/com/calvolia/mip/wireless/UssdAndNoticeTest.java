/*
 * Drives a USSD session through USSDSenderDelegator after storing and restarting the USSD config,
 * and observes it only through Recorder. Recorder is a filter registered once in start() that
 * appends each filter type the chain is run with to seen. The file also checks DhAdminNotifyUtils'
 * admin notices, which depend on ENT's mip_adminmailconfig row. Without that row both mail and SMS
 * return false; with it both return true, and mail to a port with no server returns false. Mail
 * delivery is confirmed by polling the local mailbox file for the subject.
 */
package com.calvolia.mip.wireless;

import static com.calvolia.mip.wireless.Gateways.ENT;
import static com.calvolia.mip.wireless.Gateways.MOBILE;
import static com.calvolia.mip.wireless.Gateways.db;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.mip.config.wireless.USSDConfig;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.util.DhAdminNotifyUtils;
import com.calvolia.mip.wireless.filter.Filter;
import com.calvolia.mip.wireless.filter.FilterChain;
import com.calvolia.mip.wireless.ussd.USSDSenderDelegator;
import com.calvolia.wireless.ussd.USSDSession;

/**
 * USSD begin, continue, end through the USSD centre (stand-in) back to the filter chain; and the admin
 * notices by mail (the SMTP server on this machine, 127.0.0.1:25, delivering root's mail to the mailbox /var/mail/mail as Debian's exim4 does) and by SMS.
 */
public class UssdAndNoticeTest {

	/** the filter types the chain was run with, as a filter the program registers would see them */
	static final List<Integer> seen = new CopyOnWriteArrayList<Integer>();

	/**
	 * Records only the type of each call and ignores error, id and objs; it does not call on into
	 * chain.
	 */
	public static class Recorder implements Filter {
		public void doFilter(FilterChain chain, int type, Throwable error, String id, Object... objs) {
			seen.add(type);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		Gateways.start();
		Gateways.startCmpp2();
		// Registered before any test runs, so the first USSD step is already recorded, and it
		// stays registered for the rest of the class.
		CommunicationAbilityServiceImpl.addFilter(new Recorder());
	}

	@Test
	public void aUssdSessionBeginsContinuesAndEndsAndAStepOnAClosedSessionIsAnError() throws Exception {
		CommunicationAbilityServiceImpl cas = Gateways.bean("communicationAbilityServiceImpl");
		USSDConfig c = new USSDConfig();
		c.setEnable(true);
		c.setSystemid("mip");
		c.setPassword("secret");
		c.setUssdcip("127.0.0.1");
		c.setUssdcport(9000);
		c.setServiceCode("*123#");
		// The config is stored first and the service restarted after, so the restarted service
		// runs with these settings.
		cas.modifyUSSDConfig(c);
		cas.restartUSSDService();
		USSDSenderDelegator ussd = Gateways.bean("ussdSenderDelegator");
		// The returned session is the handle that the continue and end steps below must be given.
		USSDSession s = ussd.beginUssd(1, 1, MOBILE, "*123#", 15, "1 News 2 Mail");
		assertNotNull(s);
		ussd.continueUssd(s, 2, 15, "You chose 1");
		ussd.endUssd(s, 15, "Bye");
		// Waits until all three types have been seen. Order does not matter and other types may be
		// mixed in, because containsAll only asks that each one appears.
		await(32, 33, 31);
		// Cleared so that get(0) below is the first type recorded after the session ended.
		seen.clear();
		ussd.continueUssd(s, 2, 15, "after the end");
		// Read without waiting, because the error for a step on the ended session is recorded
		// during continueUssd itself.
		assertEquals("an error, handed on at once", Integer.valueOf(30), seen.get(0));
	}

	@Test
	public void theAdminGetsTheNoticeByMailAndBySmsAndNoneWithoutAConfig() throws Exception {
		// With no config row for ENT, both notices must report false rather than throw.
		db.update("delete from mip_adminmailconfig where enterpriseid=?", ENT);
		assertFalse(DhAdminNotifyUtils.sendmail("none", "no config", ENT));
		assertFalse(DhAdminNotifyUtils.sendSms("no config", ENT));
		db.update("insert into mip_adminmailconfig (id, enterpriseid, email, mobile, username, password, smtpserver, smtpport)"
				+ " values ('00000000000000000000000000000m01', ?, 'root@localhost', ?, 'root', 'x', '127.0.0.1', 25)", ENT, MOBILE);
		// The time makes the subject unique, so mail from an earlier run left in the mailbox
		// cannot satisfy the check.
		String subject = "MIP notice " + System.currentTimeMillis();
		assertTrue(DhAdminNotifyUtils.sendmail(subject, "The data source is down.", ENT));
		final File mailbox = new File("/var/mail/mail");
		final String s = subject;
		Gateways.await("the mail in " + mailbox, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return mailbox.exists() && FileUtils.readFileToString(mailbox).contains(s);
			}
		});
		assertTrue(DhAdminNotifyUtils.sendSms("The data source is down.", ENT));
		// Only the port changes, so the false below comes from the failed SMTP connection.
		// sendmail reports that failure by returning false, not by throwing.
		db.update("update mip_adminmailconfig set smtpport=26 where enterpriseid=?", ENT);
		assertFalse("no SMTP server there", DhAdminNotifyUtils.sendmail("lost", "lost", ENT));
	}

	/**
	 * Polls until every given type is in seen; order and repeats do not matter.
	 */
	private static void await(final Integer... types) throws Exception {
		Gateways.await("filter types " + java.util.Arrays.asList(types), new Callable<Boolean>() {
			public Boolean call() {
				return seen.containsAll(java.util.Arrays.asList(types));
			}
		});
	}
}
