/*
 * Fills in DB2 connection settings from a DbConfig: the driver class, an encoding and a JDBC URL.
 */
package com.calvolia.mip.plugin.mdp.db;

public class Db2DataBase extends DataBase {
	public Db2DataBase(DbConfig dbConfig){
		// Only the four listed encodings, matched case-sensitively, set encoding; any other value
		// leaves it unchanged.
		baseDriver = "com.ibm.db2.jcc.DB2Driver";
		/**
		 * 设置编码
		 */
		if ("utf-8".equals(dbConfig.getEncoding()))
			encoding = "utf-8";
		else if ("gb2312".equals(dbConfig.getEncoding()))
			encoding = "gb2312";
		else if ("big5".equals(dbConfig.getEncoding()))
			encoding = "big5";
		else if ("iso-8859-1".equals(dbConfig.getEncoding()))
			encoding = "iso-8859-1";
		// User and password go into the URL as properties after the database name, and are also
		// kept in user and pass.
		url = "jdbc:db2://" + dbConfig.getSource() + "/" + dbConfig.getDbName() + ":user="+dbConfig.getUser()+";password="+dbConfig.getPass()+";";
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}
	
}
