/*
 * Push object whose constructor installs a BSPushThread as its push thread.
 */
package com.calvolia.mip.plugin.mdpx.bs.schedule;

import com.calvolia.mip.mkey.schedule.object.PushObject;

public class BSPushObject extends PushObject {

	private static final long serialVersionUID = 1L;
	
	public BSPushObject() {
		super();
		this.pushThread = new BSPushThread();
	}
	
}
