/*
 * Data source whose getData always returns null, supplying no data.
 */
package com.calvolia.mip.mkey.transfer;

public class WMLDataSource extends DataSource{

	@Override
	public Object getData() {
		return null;
	}

}
