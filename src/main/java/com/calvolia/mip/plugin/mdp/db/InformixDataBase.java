/*
 * Copies connection details from a DbConfig into the inherited DataBase fields for the informix
 * type, and DbSpider.Transfer() creates it.
 */
package com.calvolia.mip.plugin.mdp.db;

public class InformixDataBase extends DataBase {
	public InformixDataBase(DbConfig dbConfig) {
		baseDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
		if (dbConfig.getEncoding()=="utf-8") encoding="utf-8";
		else if (dbConfig.getEncoding()=="gb2312") encoding="gb2312";
		else if (dbConfig.getEncoding()=="big5") encoding="big5";
		else if (dbConfig.getEncoding()=="iso-8859-1") encoding="iso-8859-1";		
		// User, password and database name go into the URL and are also set in user and pass.
		url = "jdbc:microsoft:sqlserver://"+dbConfig.getSource()+";user="+dbConfig.getUser()+";password="+dbConfig.getPass()+";database="+dbConfig.getDbName();
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}

}
