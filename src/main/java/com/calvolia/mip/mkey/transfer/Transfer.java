/*
 * Base for converters that keep a data source and produce output from Transfer.
 */
package com.calvolia.mip.mkey.transfer;

public abstract class Transfer {
	
	protected DataSource dataSource;
	
	public Transfer(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public abstract Object Transfer();
	
}
