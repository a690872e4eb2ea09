/*
 * Unchecked exception for data errors. The two-argument form keeps the underlying exception as
 * cause so its stack trace survives; the one-argument form has no cause.
 */
package com.calvolia.framework.dao;

/**
 * 数据访问异常. Thrown by the DAO methods of BaseHibernateDao when Hibernate or the database
 * fails, and by services for a data rule that is broken; the message says which. It is unchecked:
 * callers catch it where they handle it and may let it pass elsewhere.
 */
public class DaoException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DaoException(String message) {
		super(message);
	}

	public DaoException(String message, Throwable cause) {
		super(message, cause);
	}
}
