/*
 * Page subtype for HQL results that passes its arguments straight to Page, so a service that
 * builds its own page must compute the page count itself.
 */
package com.calvolia.framework.dao;

import java.util.List;

/**
 * One page of an HQL query (BaseHibernateDao.pagedQuery with an HQL string), or a page that a
 * service puts together itself.
 */
public class HqlPage extends Page {

	/**
	 * @param start     当前页号, from 1
	 * @param size      总页数
	 * @param totalSize 总记录数
	 * @param pageSize  每页记录数
	 * @param result    当前页的记录
	 */
	public HqlPage(int start, int size, int totalSize, int pageSize, List result) {
		super(start, size, totalSize, pageSize, result);
	}
}
