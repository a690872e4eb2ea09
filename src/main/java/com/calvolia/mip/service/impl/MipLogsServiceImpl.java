/*
 * Writes log records and pages through them newest first by vdatetime, optionally filtered by
 * logtype alone or by logtype and logrank. Each query method first clamps its paging arguments.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.dao.HqlPage;
import com.calvolia.mip.dataaccess.vo.MipLogs;
import com.calvolia.mip.service.BaseService;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class MipLogsServiceImpl extends BaseService {
	/**
	 * Passes the record straight to the manager without checking it.
	 */
	public void createMipLogs(MipLogs log) throws IllegalArgumentException,
			DaoException {
		this.mipLogsManager.create(log);
	}

	public HqlPage findMipLogsList(int pageid, int pagesize)
			throws DaoException {
		// Paging arguments are clamped: pageid below 1 becomes 1, pagesize below 1 becomes 10, and
		// pagesize above 50 becomes 50. For example, (0, 200) becomes page 1 of size 50.
		if (pageid < 1)
			pageid = 1;
		if (pagesize < 1)
			pagesize = 10;
		if (pagesize > 50)
			pagesize = 50;

		return (HqlPage) this.mipLogsManager
				.pagedQuery(
						"from MipLogs as MipLogs order by MipLogs.vdatetime desc",
						pageid, pagesize);
	}

	/**
	 * logtype is boxed and bound as a Hibernate INTEGER to match the positional parameter.
	 */
	public HqlPage findMipLogsList(int pageid, int pagesize,
			int logtype) throws DaoException {
		if (pageid < 1)
			pageid = 1;
		if (pagesize < 1)
			pagesize = 10;
		if (pagesize > 50)
			pagesize = 50;

		return (HqlPage) this.mipLogsManager
				.pagedQuery(
						"from MipLogs as MipLogs where MipLogs.logtype = ? order by MipLogs.vdatetime desc",
						new Object[] { Integer.valueOf(logtype) },
						new Type[] { Hibernate.INTEGER },
						pageid, pagesize);
	}

	/**
	 * Both filters must match. They are bound in query order as two INTEGER parameters.
	 */
	public HqlPage findMipLogsList(int pageid, int pagesize,
			int logtype, int logrank) throws DaoException {
		if (pageid < 1)
			pageid = 1;
		if (pagesize < 1)
			pagesize = 10;
		if (pagesize > 50)
			pagesize = 50;

		return (HqlPage) this.mipLogsManager
				.pagedQuery(
						"from MipLogs as MipLogs where MipLogs.logtype = ? AND MipLogs.logrank = ? order by MipLogs.vdatetime desc",
						new Object[] { Integer.valueOf(logtype), Integer.valueOf(logrank) },
						new Type[] { Hibernate.INTEGER, Hibernate.INTEGER },
						pageid, pagesize);
	}
}
