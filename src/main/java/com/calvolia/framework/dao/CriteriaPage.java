/*
 * Page subtype returned by the Criteria form of pagedQuery; it adds no state to Page, and callers
 * can tell the two query kinds apart by type.
 */
package com.calvolia.framework.dao;

import java.util.List;

/**
 * One page of a Criteria query (BaseHibernateDao.pagedQuery with a Criteria).
 */
public class CriteriaPage extends Page {

	/**
	 * @param start     当前页号, from 1
	 * @param size      总页数
	 * @param totalSize 总记录数
	 * @param pageSize  每页记录数
	 * @param result    当前页的记录
	 */
	public CriteriaPage(int start, int size, int totalSize, int pageSize, List result) {
		super(start, size, totalSize, pageSize, result);
	}
}
