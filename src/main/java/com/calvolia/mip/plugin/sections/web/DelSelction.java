package com.calvolia.mip.plugin.sections.web;

/**
 * Implementations delete the record with the given id; pageid and type are passed with it.
 */
public interface DelSelction {
	
	/**
	 * 删除选中记录处理方法
	 * @param selectedId
	 * @param pageid
	 */
	public void doDel(int selectedId,int pageid,int type);
	
}
