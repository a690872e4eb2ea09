package com.calvolia.mip.mkey.transfer;

/**
 * 转换(Transfer)的输入源，子类决定数据的形式(如HTMLDataSource为html文档)。
 */
public abstract class DataSource {

	/**
	 * 输入数据
	 */
	public abstract Object getData();
}
