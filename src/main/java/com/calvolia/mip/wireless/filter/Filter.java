package com.calvolia.mip.wireless.filter;

/**
 * <p>Title: 收到消息或状态报告执行的过滤器</p>
 */
public interface Filter {
	/**
	 * 执行过滤
	 * @param filterChain    过滤器链
	 * @param filterType     过滤器类型，同FilterChain.FILTER_TYPE_*
	 * @param error          异常
	 * @param cmppId         消息编号
	 * @param objs           消息等对象
	 */
	public void doFilter(
		FilterChain filterChain, 
		int filterType,
		Throwable error,
		String cmppId,
		Object... objs);
}
