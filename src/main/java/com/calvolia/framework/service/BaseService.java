/*
 * The logger is created per instance from getClass(), so log lines carry the concrete service
 * class, not BaseService.
 */
package com.calvolia.framework.service;

import org.apache.log4j.Logger;

/**
 * 业务层基类. Gives every service a log4j logger named after its own class.
 */
public class BaseService {

	protected Logger log = Logger.getLogger(getClass());

}
