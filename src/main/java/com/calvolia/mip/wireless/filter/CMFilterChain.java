/*
 * Keeps filters in insertion order, at most one per concrete class, and calls each in turn with
 * this chain and the same arguments.
 */
package com.calvolia.mip.wireless.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * CM过滤器链
 */
public class CMFilterChain implements FilterChain
{

	private List<Filter> filters = new ArrayList<Filter>();

	/**
	 * 依次调用链中的每个过滤器
	 * 
	 * @param filterType
	 * @param throwable
	 * @param cmccid
	 * @param param
	 */
	public void doFilter(int filterType, Throwable throwable, String cmccid,
				Object... param)
	{
		for (Filter filter : filters)
		{
			filter.doFilter(this, filterType, throwable, cmccid, param);
		}
	}

	/**
	 * 添加过滤器，同一类型的过滤器只添加一次
	 */
	public void setFilter(Filter filter)
	{
		for (Filter f : filters)
		{
			// Compares exact runtime classes, so a subclass of a registered filter is still added,
			// while a same-class duplicate is silently dropped.
			if (filter.getClass() == f.getClass())
			{
				return;
			}
		}
		filters.add(filter);
	}
}
