/*
 * Both tests rely on WebappStart.start() having loaded the plugins and the Spring context. The
 * first checks that the plugin is registered and its files were copied into installdir. The second
 * inserts user-agent and device rows through the manager's HibernateTemplate, then reads the
 * screen size both directly and through a /wap/m.do request. The rows are deleted in a finally
 * block so a rerun starts from the same data.
 */
package com.calvolia.mip.plugin.wap;

import static com.calvolia.mip.plugin.wap.WapTestSupport.request;
import static com.calvolia.mip.plugin.wap.WapTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.orm.hibernate3.HibernateTemplate;

import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.wap.dataaccess.manager.MipDeviceManager;
import com.calvolia.mip.plugin.wap.dataaccess.vo.MipDevice;
import com.calvolia.mip.plugin.wap.dataaccess.vo.MipDeviceUa;
import com.calvolia.mip.plugin.wap.service.impl.MipDeviceServiceImpl;
import com.calvolia.mip.socket.ClientInfo;
import com.calvolia.mip.start.WebappStart;
import com.calvolia.mip.util.InterfaceUtils;

/** The WAP plugin's start (wap-base copied to <installdir>/wap) and the device look-up by User-Agent. */
public class MipWapPluginTest {

	@BeforeClass
	public static void start() throws Exception {
		WebappStart.start();
	}

	@Test
	public void theStartRegistersThePluginAndCopiesWapBase() {
		// The plugin is looked up by its name "mipwap".
		assertTrue(InterfaceUtils.getIPlugins("mipwap") instanceof MipWapPlugin);
		// The plugin's value-object classes are added to the server's list, MipDevice among them.
		assertTrue(ServerConfig.MipPluginVoList.contains(MipDevice.class));
		for (String file : new String[] { "res/def/xslt/msc3wap2.0.xsl", "res/def/xslt/msc3wap1.1.xsl",
				"res/def/xml/about.xml", "res/def/images/plugins.png", "apps/mipdemo/global.xml" })
			assertTrue(file, new File(ServerConfig.installdir, "wap/" + file).isFile());
	}

	@Test
	public void aPhoneOfAKnownUserAgentGetsItsScreenSize() throws Exception {
		MipDeviceManager manager = (MipDeviceManager) ServerConfig.beanFacotry.getBean("mipDeviceManager");
		MipDeviceServiceImpl devices = (MipDeviceServiceImpl) ServerConfig.beanFacotry.getBean("mipDeviceServiceImpl");
		HibernateTemplate db = manager.getHibernateTemplate();
		MipDeviceUa ua = new MipDeviceUa();
		ua.setGw_ua_long("DemoPhone/1.0 (Profile/MIDP-2.0)");
		ua.setGw_ua_short("DemoPhone");
		// Saving assigns the generated id, which the device row then refers to.
		db.save(ua);
		MipDevice device = new MipDevice();
		device.setDevice_ua_id(ua.getDevice_ua_id());
		device.setScreensize("320*480");
		db.save(device);
		// A user agent with no device row, used for the empty-answer case.
		MipDeviceUa other = new MipDeviceUa();
		other.setGw_ua_long("OtherPhone/2.0");
		db.save(other);
		try {
			// The look-up matches the full long user-agent string. "DemoPhone/1.0" alone finds
			// nothing, and a miss gives "" rather than null.
			assertEquals("320*480", devices.getScreensize("DemoPhone/1.0 (Profile/MIDP-2.0)"));
			// a user agent without a device, and one not known at all
			assertEquals("", devices.getScreensize("OtherPhone/2.0"));
			assertEquals("", devices.getScreensize("DemoPhone/1.0"));

			MockHttpSession phone = new MockHttpSession();
			MockHttpServletRequest request = request(phone, "/wap/m.do", "appid", "mipdemo");
			request.addHeader("User-Agent", "DemoPhone/1.0 (Profile/MIDP-2.0)");
			// m.do stores a ClientInfo in the session. The device's "320*480" is split at '*' into
			// a width of 320 and a height of 480, both as Float.
			send("/wap/m.do", request);
			ClientInfo client = (ClientInfo) phone.getAttribute("clientInfo");
			assertEquals(Float.valueOf(320), client.getAttributes().get("screenWidth"));
			assertEquals(Float.valueOf(480), client.getAttributes().get("screenHeight"));
		} finally {
			// The device goes first because it holds the user agent's id.
			db.delete(device);
			db.delete(ua);
			db.delete(other);
		}
	}
}
