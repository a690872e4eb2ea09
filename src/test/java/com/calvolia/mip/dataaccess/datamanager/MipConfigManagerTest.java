/*
 * Checks against the live database that getMipConfig returns the same row as the first result of
 * an unordered "from MipConfig" query.
 */
package com.calvolia.mip.dataaccess.datamanager;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

import com.calvolia.mip.dataaccess.vo.MipConfig;

/** The program's data layer as the webapp wires it, against the MariaDB database of jdbc.properties. */
public class MipConfigManagerTest {

	private static FileSystemXmlApplicationContext context;

	@BeforeClass
	public static void start() {
		// Loads the real DAO wiring, so the test needs the database that file's properties name.
		context = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext-dao.xml");
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	@Test
	public void getMipConfigAnswersTheFirstRowOfTheTable() throws Exception {
		MipConfigManager manager = (MipConfigManager) context.getBean("mipConfigManager");
		List<?> rows = manager.find("from MipConfig");
		// Both sides map null to null, so an empty table passes when getMipConfig also returns
		// null. Only the ids are compared.
		MipConfig expected = rows.isEmpty() ? null : (MipConfig) rows.get(0);
		MipConfig config = manager.getMipConfig();
		assertEquals(expected == null ? null : expected.getId(), config == null ? null : config.getId());
	}
}
