/*
 * Runs integration tests of the SMS gateways in a started application: saving and refusing
 * gateways, routing by operator and by exact-number rules, SMS and WAP pushes with the states
 * later written to mip_smsdata, and per-app SMS quotas. The tests share the enterprise ENT, the
 * user UID and the number MOBILE from Gateways, and the push service fetched once before them.
 * Results that arrive asynchronously are polled through awaitState, which reads smsState until it
 * matches. Several tests restore the rows they change (routes, quotas, the user's mobile, the SGIP
 * gateway) so that later tests see the gateways and routes they expect.
 */
package com.calvolia.mip.wireless;

import static com.calvolia.mip.wireless.Gateways.ENT;
import static com.calvolia.mip.wireless.Gateways.MOBILE;
import static com.calvolia.mip.wireless.Gateways.UID;
import static com.calvolia.mip.wireless.Gateways.db;
import static com.calvolia.mip.wireless.Gateways.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

import com.calvolia.framework.util.Base64Helper;
import com.calvolia.mip.config.wireless.SMS_SGIP;
import com.calvolia.mip.config.wireless.WAPConfig;
import com.calvolia.mip.dataaccess.vo.MipRouter;
import com.calvolia.mip.dataaccess.vo.MipSmsData;
import com.calvolia.mip.service.impl.CommunicationAbilityServiceImpl;
import com.calvolia.mip.service.impl.MipRouterServiceImpl;
import com.calvolia.mip.service.impl.MipSmsDataServiceImpl;
import com.calvolia.mip.service.impl.MipSmsUsagecountServiceImpl;
import com.calvolia.mip.service.push.ServerPushServiceImpl;
import com.calvolia.mip.socket.interpreter.mscobject.MSCPushObject;
import com.calvolia.mip.wireless.exception.NoRouteExcetion;
import com.calvolia.mip.wireless.router.ApsRouter;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsFormat;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsMessage;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendResult;
import com.calvolia.mip.wireless.sms.smsrouter.vo.SmsSendStatus;
import com.calvolia.wireless.sms.exception.InvalidUsernamePasswordException;

/**
 * The gateway set-up, an SMS push through the route and the CMPP2 gateway (stand-in) with its submit
 * response and status report kept by SMSReceiver/CommunicationFilter, WAP push.
 */
public class SmsGatewayTest {

	/**
	 * Static because the BeforeClass method sets it once, before any test, for all the push tests.
	 */
	private static ServerPushServiceImpl push;

	@BeforeClass
	public static void start() throws Exception {
		Gateways.start();
		// The first test expects exactly one operators=0 configuration for ENT after this set-up.
		Gateways.startCmpp2();
		push = Gateways.bean("serverPushServiceImpl");
	}

	@Test
	public void aSavedGatewayIsStoredUnderItsEnterpriseAndRoutesItsMessages() throws Exception {
		assertEquals(1, db.queryForInt("select count(*) from mip_smsconfig where enterpriseid=? and operators=0", ENT));
		SmsMessage sms = new SmsMessage();
		sms.setDestNumber("+86" + MOBILE);
		sms.setContent("route check");
		// A short text gives one result, and WAIT_RSP shows it was handed to the operator-0
		// gateway.
		List<SmsSendResult> results = ApsRouter.getApsRouter(ENT).sendSms(sms);
		assertEquals(1, results.size());
		assertEquals(SmsSendStatus.WAIT_RSP, results.get(0).getStatus());
		// sendSms fills the source number into the message passed to it, so the test reads it back
		// from sms.
		assertEquals("the source gets the gateway's base number", "10657", sms.getSourceNumber());
	}

	/** The enterprise's SGIP (Unicom) gateway at 127.0.0.1:8801, logging in with the given password. */
	private static SMS_SGIP unicomGateway(String password) {
		// Only builds the configuration; callers pass it to saveAndStartSms, which starts or
		// refuses the gateway.
		SMS_SGIP sgip = new SMS_SGIP();
		sgip.setOperators(2);
		sgip.setEnterpriseid(ENT);
		sgip.setEnable(true);
		sgip.setBaseNumber("10655");
		sgip.setLoginName("sp");
		sgip.setLoginPasswd(password);
		sgip.setInfoXServerAddr("127.0.0.1");
		sgip.setInfoXServerPort("8801");
		return sgip;
	}

	@Test
	public void aGatewayThatRefusesTheLoginIsNotStoredAndItsOperatorHasNoRoute() throws Exception {
		SMS_SGIP sgip = unicomGateway("");
		try {
			((CommunicationAbilityServiceImpl) Gateways.bean("communicationAbilityServiceImpl")).saveAndStartSms(sgip);
			fail("the login was taken");
		} catch (InvalidUsernamePasswordException expected) {
		}
		// A refused login must leave no operators=2 row, so the Unicom number below finds no
		// gateway.
		assertEquals(0, db.queryForInt("select count(*) from mip_smsconfig where enterpriseid=? and operators=2", ENT));
		SmsMessage sms = new SmsMessage();
		sms.setDestNumber("13000000000");
		sms.setContent("to Unicom");
		try {
			ApsRouter.getApsRouter(ENT).sendSms(sms);
			fail("routed without a gateway");
		} catch (NoRouteExcetion expected) {
		}
	}

	@Test
	public void aDeletedExactRuleNoLongerRoutesItsNumber() throws Exception {
		MipRouterServiceImpl routers = Gateways.bean("mipRouterServiceImpl");
		// Removes any rule left by an earlier failed run, so the first save is not refused as a
		// duplicate.
		db.update("delete from mip_router where regular='13800000099'");
		MipRouter rule = new MipRouter();
		rule.setEnterpriseid(ENT);
		rule.setOperator(MipRouter.UNICOM);
		rule.setRegular("13800000099");
		routers.saveExactRouter(rule);
		MipRouter again = new MipRouter();
		again.setEnterpriseid(ENT);
		// The "+86" form of the same number is also refused, so saveExactRouter treats both forms
		// as one number.
		again.setRegular("+8613800000099");
		try {
			routers.saveExactRouter(again);
			fail("the number was stored twice");
		} catch (IllegalArgumentException expected) {
		}
		// The rule sends this number to Unicom, which has no gateway, so it fails instead of
		// falling back to the operator-0 gateway.
		SmsMessage sms = new SmsMessage();
		sms.setDestNumber("13800000099");
		sms.setContent("exact rule");
		try {
			ApsRouter.getApsRouter(ENT).sendSms(sms);
			fail("routed to China Mobile despite the rule");
		} catch (NoRouteExcetion expected) {
		}
		// With the rule gone, the number routes by the default gateway again.
		routers.deleteExactRouter(rule.getId());
		assertEquals(SmsSendStatus.WAIT_RSP, ApsRouter.getApsRouter(ENT).sendSms(sms).get(0).getStatus());
		// a China Mobile rule moved to Unicom routes by Unicom only
		MipRouter moved = new MipRouter();
		moved.setEnterpriseid(ENT);
		moved.setRegular("13800000099");
		// Saved first with no operator and then moved to UNICOM, so routing must use the updated
		// operator.
		routers.saveExactRouter(moved);
		routers.updateExactRouterByOperator(moved.getId(), "13800000099", MipRouter.UNICOM, ENT);
		try {
			ApsRouter.getApsRouter(ENT).sendSms(sms);
			fail("routed by the rule's old operator");
		} catch (NoRouteExcetion expected) {
		}
		// Not in a finally block; if an assertion fails, the delete near the start of the test
		// clears the rule on the next run.
		routers.deleteExactRouter(moved.getId());
	}

	@Test
	public void anSmsPushIsSubmittedReportedDeliveredAndCounted() throws Exception {
		// Usage rows are keyed by a day string in this yyyy-MM-dd form.
		final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		final int before = usage(today);
		MSCPushObject p = new MSCPushObject(0, 4, null, null);
		p.set_msg("Meeting at 3");
		p.setAppid("mipdemo");
		String msgId = push.submitPushContent(UID, p);
		// relationId links the push's mip_message row to its mip_smsdata row.
		final String smsId = (String) row("select relationId from mip_message where id=?", msgId).get("relationId");
		// Waits until the status report has moved the row to smsState 0, after which the row
		// carries the gateway's id and report time.
		awaitState(smsId, 0);
		java.util.Map<String, Object> sms = row("select * from mip_smsdata where id=?", smsId);
		assertEquals(MOBILE, sms.get("mobile"));
		assertEquals(1, sms.get("stateFlag"));
		assertNotNull("the gateway's message id", sms.get("cmppId"));
		assertNotNull(sms.get("reportTime"));
		// Compared with "greater than" because other pushes on the same day also add to the count.
		assertTrue("usage counted", usage(today) > before);
	}

	/** An app's SMS quotas (asked before a send only in the cloud edition, so asked here behind that gate). */
	@Test
	public void anAppIsOverItsQuotaOnceItsDayOrItsMonthReachesTheLimit() throws Exception {
		MipSmsUsagecountServiceImpl quota = Gateways.bean("mipSmsUsagecountServiceImpl");
		try {
			// Three sends: two on 2001-02-03 and one on 2001-02-04, so the day count is 2 and the
			// month count is 3.
			quota.addcount("mipdemo", "2001-02-03", "2001-02");
			quota.addcount("mipdemo", "2001-02-03", "2001-02");
			quota.addcount("mipdemo", "2001-02-04", "2001-02");
			db.update("update mip_client_app set smsbyday=3, smslimit=4 where appid='mipdemo'");
			// With limits of 3 per day and 4 per month, 2 and 3 stay below them.
			assertFalse(quota.isoverbyday("mipdemo", "2001-02-03"));
			assertFalse(quota.isoverbymoth("mipdemo", "2001-02"));
			// With limits of 2 and 3, the day reaches 2 and the month reaches 3, so both are over,
			// while 2001-02-05 has 0.
			db.update("update mip_client_app set smsbyday=2, smslimit=3 where appid='mipdemo'");
			assertTrue(quota.isoverbyday("mipdemo", "2001-02-03"));
			assertFalse("a day without SMS", quota.isoverbyday("mipdemo", "2001-02-05"));
			assertTrue("the month's three SMS, not its two days", quota.isoverbymoth("mipdemo", "2001-02"));
			// With -1, neither check reports the app as over, even though the counts exceed the
			// earlier limits.
			db.update("update mip_client_app set smsbyday=-1, smslimit=-1 where appid='mipdemo'");
			assertFalse(quota.isoverbyday("mipdemo", "2001-02-03"));
			assertFalse(quota.isoverbymoth("mipdemo", "2001-02"));
		} finally {
			// The past month keeps these rows apart from real usage, and both limits go back to 0.
			db.update("delete from mip_smsusagecount where appid='mipdemo' and countmonth='2001-02'");
			db.update("update mip_client_app set smsbyday=0, smslimit=0 where appid='mipdemo'");
		}
	}

	@Test
	public void anSmsPushToANumberNoGatewayServesIsRecordedAsFailed() throws Exception {
		// No route serves '12345', yet the push must still record an SMS row.
		db.update("update mip_sysuser set mobile='12345' where id=?", UID);
		try {
			MSCPushObject p = new MSCPushObject(0, 4, null, null);
			p.set_msg("nowhere");
			String msgId = push.submitPushContent(UID, p);
			java.util.Map<String, Object> sms = row("select s.* from mip_smsdata s, mip_message m where m.id=? and s.id=m.relationId", msgId);
			// The failure shows as smsState -5, with cmppId set to "-1" because the gateway never
			// assigned an id.
			assertEquals(-5, sms.get("smsState"));
			assertEquals("-1", sms.get("cmppId"));
		} finally {
			db.update("update mip_sysuser set mobile=? where id=?", MOBILE, UID);
		}
	}

	@Test
	public void aSubmitTheSgipGatewayRefusesIsRecordedAsFailedOnItsSms() throws Exception {
		// Unlike the refused-login test, this password lets the gateway start, so saveAndStartSms
		// returns normally.
		SMS_SGIP sgip = unicomGateway("secret");
		CommunicationAbilityServiceImpl ability = Gateways.bean("communicationAbilityServiceImpl");
		ability.saveAndStartSms(sgip);
		try {
			// 141 bytes in one part: the gateway answers "too long" (6)
			SmsMessage sms = new SmsMessage();
			sms.setDestNumber("13000000000");
			sms.setFormat(SmsFormat.Binary);
			// In Binary format the content is base64, which here decodes to 141 bytes.
			sms.setContent(Base64Helper.base64Encode(new byte[141]));
			SmsSendResult sent = ApsRouter.getApsRouter(ENT).sendSms(sms).get(0);
			// the SMS row as the push records it, under the send id
			MipSmsData row = new MipSmsData();
			row.setEnterpriseid(ENT);
			row.setMobile("13000000000");
			row.setStateFlag(1);
			row.setSmsState(-3);
			// The request id ties this row to the send, so the gateway's answer is written onto
			// it.
			row.setRequestId(sent.getSendID());
			((MipSmsDataServiceImpl) Gateways.bean("mipSmsDataServiceImpl")).create(row);
			awaitState(row.getId(), 6);
		} finally {
			// Saving the gateway disabled stops it before its row is deleted, so later tests again
			// find no operator-2 gateway.
			sgip.setEnable(false);
			ability.saveAndStartSms(sgip);
			db.update("delete from mip_smsconfig where enterpriseid=? and operators=2", ENT);
		}
	}

	@Test
	public void aWapPushGoesOutOverTheSmsGatewayAndIsReported() throws Exception {
		// the enterprise's WAP push settings, saved and started as the console does
		WAPConfig wap = new WAPConfig();
		wap.setEnable(true);
		wap.setEnterpriseid(ENT);
		wap.setWapurl("http://127.0.0.1:8080/wap/m.do");
		((CommunicationAbilityServiceImpl) Gateways.bean("communicationAbilityServiceImpl")).saveAndStartWap(wap);
		MSCPushObject p = new MSCPushObject(0, 6, "http://127.0.0.1:8080/wap/m.do", "News");
		p.set_msg("News of the day");
		String msgId = push.submitPushContent(UID, p);
		String smsId = (String) row("select relationId from mip_message where id=?", msgId).get("relationId");
		// Right after submit, the WAP row already has stateFlag 3, before any report arrives.
		assertEquals(3, row("select stateFlag from mip_smsdata where id=?", smsId).get("stateFlag"));
		awaitState(smsId, 0);
		assertTrue(db.queryForInt("select count(*) from mip_wappushurl where url=?", "http://127.0.0.1:8080/wap/m.do") > 0);
	}

	private static int usage(String day) {
		// coalesce turns an empty day into 0 instead of null, so a day's first push still compares
		// as an int.
		return db.queryForInt("select coalesce(sum(smscount),0) from mip_smsusagecount where appid='mipdemo' and countdate=?", day);
	}

	private static void awaitState(final String smsId, final int state) throws Exception {
		// Repeats the check through Gateways.await until it holds; the text names the awaited
		// state.
		Gateways.await("mip_smsdata " + smsId + " in state " + state, new Callable<Boolean>() {
			public Boolean call() {
				// equals matches only when the column value comes back as an Integer equal to the
				// state.
				return Integer.valueOf(state).equals(row("select smsState from mip_smsdata where id=?", smsId).get("smsState"));
			}
		});
	}
}
