/*
 * Gives the permission actions four service fields, which Spring fills through the setters, plus
 * one logging helper. logTracer writes one summary line: at info when the call succeeded, at error
 * when it failed. Then, only when debug is on, it writes one line per request parameter.
 */
package com.calvolia.mip.web;

import com.calvolia.mip.plugin.permission.service.impl.MipAdminUserServiceImpl;
import com.calvolia.mip.service.impl.MipBranchServiceImpl;
import com.calvolia.mip.service.impl.MipEnterpriseAdminServiceImpl;
import com.calvolia.mip.service.impl.PermissionServiceImpl;

import java.util.Iterator;
import java.util.Map;

/**
 * Base of the permission plugin's actions (admin login, roles, admin users): the services they
 * use, set by Spring, and the trace of each call.
 */
public class PermessionBaseAction extends BaseAction {

	protected PermissionServiceImpl permissionServiceImpl;

	protected MipAdminUserServiceImpl mipAdminUserServiceImpl;

	protected MipEnterpriseAdminServiceImpl mipEnterpriseAdminServiceImpl;

	protected MipBranchServiceImpl mipBranchServiceImpl;

	public void setPermissionServiceImpl(PermissionServiceImpl permissionServiceImpl) {
		this.permissionServiceImpl = permissionServiceImpl;
	}

	public void setMipAdminUserServiceImpl(MipAdminUserServiceImpl mipAdminUserServiceImpl) {
		this.mipAdminUserServiceImpl = mipAdminUserServiceImpl;
	}

	public void setMipEnterpriseAdminServiceImpl(MipEnterpriseAdminServiceImpl mipEnterpriseAdminServiceImpl) {
		this.mipEnterpriseAdminServiceImpl = mipEnterpriseAdminServiceImpl;
	}

	public void setMipBranchServiceImpl(MipBranchServiceImpl mipBranchServiceImpl) {
		this.mipBranchServiceImpl = mipBranchServiceImpl;
	}

	/**
	 * Logs a call of a page's method: its result, with the exception when it failed, and its
	 * parameters at debug level.
	 */
	public void logTracer(String pageInfo, String methodName, Map<String, String> parameterMap,
			boolean returnValue, Throwable ex) {
		// For example, pageInfo "role", method "save" and true give " Page: role Method: save
		// Return: true".
		String msg = new StringBuilder(" Page: ").append(pageInfo).append(" Method: ").append(methodName)
				.append(" Return: ").append(returnValue).toString();
		if (returnValue) {
			log.info(msg);
		} else {
			// ex may be null, for example when a call simply returned false; the summary line is
			// logged either way.
			log.error(msg, ex);
		}
		// A null map is allowed. The debug check avoids building parameter strings that would only
		// be discarded.
		if (parameterMap != null && log.isDebugEnabled()) {
			Iterator<Map.Entry<String, String>> iter = parameterMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				log.debug(new StringBuilder("Parameter: ").append(entry.getKey()).append(" = ")
						.append(entry.getValue()).toString());
			}
		}
	}
}
