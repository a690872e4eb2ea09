/*
 * Builds one Hibernate SessionFactory from a DbConfig and a list of annotated entity classes, and
 * holds it in a static field so every DbConnector instance shares it. init builds it only on first
 * use, restore rebuilds it and closes any previous one, and getSession opens sessions from
 * whichever factory is current. A successful build is followed by opening and closing one
 * connection, so restore throws when the database cannot be reached.
 */
package com.calvolia.mip.plugin.mdp.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.engine.SessionFactoryImplementor;

public class DbConnector {
	private static SessionFactory sessionFactory = null;
	
	/**
	 * Returns at once if any instance has already built the factory, so a later call with a
	 * different DbConfig has no effect; restore rebuilds in that case.
	 */
	public void init(DbConfig dbConfig,List<Class> vos) throws Exception{
		if(sessionFactory!=null){
			return;
		}
		restore(dbConfig,vos);
	}
	
	public void restore(DbConfig dbConfig,List<Class> vos) throws Exception {
		AnnotationConfiguration configuration = new AnnotationConfiguration();
		for(int i=0;i<vos.size();i++){
			configuration.addAnnotatedClass(vos.get(i));
		}
		configuration.setProperty("hibernate.connection.url", dbConfig.getJdbc());
		// getDbType() must match one of six lowercase names exactly, and a null value throws
		// NullPointerException here.
		if(dbConfig.getDbType().equals("mysql")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.MySQL5Dialect");
			configuration.setProperty("hibernate.connection.driver_class","com.mysql.jdbc.Driver");
		}else if(dbConfig.getDbType().equals("oracle")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.Oracle9iDialect");
			configuration.setProperty("hibernate.connection.driver_class","oracle.jdbc.driver.OracleDriver");
		}else if(dbConfig.getDbType().equals("db2")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.DB2Dialect");
			configuration.setProperty("hibernate.connection.driver_class","com.ibm.db2.jcc.DB2Driver");
		}else if(dbConfig.getDbType().equals("sybase")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.SybaseDialect");
			configuration.setProperty("hibernate.connection.driver_class","com.sybase.jdbc3.jdbc.SybDriver");
		}else if(dbConfig.getDbType().equals("mssql")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.SQLServerDialect");
			configuration.setProperty("hibernate.connection.driver_class","com.microsoft.sqlserver.jdbc.SQLServerDriver");
		}else if(dbConfig.getDbType().equals("informix")){
			configuration.setProperty("hibernate.dialect","org.hibernate.dialect.InformixDialect");
			configuration.setProperty("hibernate.connection.driver_class","com.informix.jdbc.IfxDriver");
		}else{
			// An unknown type throws before the existing factory is touched, so that factory stays
			// open and in use.
			throw new Exception("未知的数据库类型");
		}
		configuration.setProperty("hibernate.connection.username", dbConfig.getUser());
		configuration.setProperty("hibernate.connection.password", dbConfig.getPass());
		if (sessionFactory != null)
			sessionFactory.close();
		// A HibernateException or SQLException from the build or the probe is rethrown, so
		// restore fails when the database cannot be reached.
		try{
   			sessionFactory = configuration.buildSessionFactory();
   			SessionFactoryImplementor sessionFacotryImpl = (SessionFactoryImplementor)sessionFactory;
   			// open and close one connection to check that the database is reachable
   			Connection conn = sessionFacotryImpl.getSettings().getConnectionProvider().getConnection();
   			sessionFacotryImpl.getSettings().getConnectionProvider().closeConnection(conn);
   		}catch(HibernateException e){
   			throw e;
   		}catch(SQLException e){
   			throw e;
   		}
	}
	
	/**
	 * Until init or restore has assigned a factory, sessionFactory is null and this throws
	 * NullPointerException; each call opens a new Session that the caller must close.
	 */
	public Session getSession() throws HibernateException {
		return sessionFactory.openSession();
	}
}
