/*
 * Result holder shared by both paged queries: the constructor stores the five values as given and
 * the getters return them. size is the stored page count, while getTotalPageCount recomputes it
 * from totalSize and pageSize, so the two agree only when the creator computed size the same way.
 * getCurrentPageNo is another name for start.
 */
package com.calvolia.framework.dao;

/**
 * 分页结果. One page of a query: the page number (from 1), the number of pages, the number of
 * rows over all pages, the page size and the rows of this page.
 */
public abstract class Page {

	/** 当前页号, from 1 */
	protected int start;

	/** 总页数 */
	protected int size;

	/** 总记录数 */
	protected int totalSize;

	/** 每页记录数 */
	protected int pageSize;

	/** 当前页的记录 */
	protected Object result;

	protected Page(int start, int size, int totalSize, int pageSize, Object result) {
		this.start = start;
		this.size = size;
		this.totalSize = totalSize;
		this.pageSize = pageSize;
		this.result = result;
	}

	public int getStart() {
		return start;
	}

	public int getSize() {
		return size;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public int getPageSize() {
		return pageSize;
	}

	public Object getResult() {
		return result;
	}

	public int getCurrentPageNo() {
		return start;
	}

	/**
	 * 总页数, counted from the total rows and the page size: 0 rows give 0 pages, 21 rows of 10
	 * give 3.
	 */
	public int getTotalPageCount() {
		if (pageSize <= 0)
			return 0;
		return (totalSize + pageSize - 1) / pageSize;
	}
}
