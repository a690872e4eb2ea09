/*
 * Frees service numbers in a numeric range: for each system user whose service number has exactly
 * the given length and falls within startnum to endnum inclusive, it clears the number and saves
 * the user directly.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.dataaccess.vo.MipSysuser;
import com.calvolia.mip.plugin.sections.web.DelSelction;

import java.util.List;

import org.apache.log4j.Logger;

public class DelSections implements DelSelction {
	private Logger log = Logger.getLogger(DelSections.class);

	public void doDel(int startnum , int endnum , int length) {		
		MipSysuserServiceImpl mipSysuserServiceImpl = (MipSysuserServiceImpl)ServerConfig.beanFacotry
	              .getBean("mipSysuserServiceImpl");

		List<MipSysuser> list = mipSysuserServiceImpl.findAllSysUser();
		for(MipSysuser m : list) {
			// Users with no service number are skipped, so parseInt only ever sees non-empty text.
			if(m.getServicenum() == null || m.getServicenum().equals("")) {
				continue;
			}
			if(m.getServicenum() == null || m.getServicenum().equals("") || m.getServicenum().length()==length) {
				// Example: with length 4, startnum 1000 and endnum 1999, "1234" is cleared, "2000"
				// is kept and "123" is skipped by the length check. Text that is not a number
				// throws NumberFormatException, which ends the whole loop.
				int tmpnum = Integer.parseInt(m.getServicenum());
				if(tmpnum >= startnum && tmpnum <= endnum) {
					m.setServicenum("");
					try {
						mipSysuserServiceImpl.updateMipSysuserDirect(m);
					} catch (DaoException e) {
						// A failed update is logged at debug level and the loop goes on to the
						// next user.
						log.debug("update sysuser fail.......");
					}
				}
			}
			 
		}
		
	}

}
