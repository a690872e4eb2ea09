/*
 * Fills the inherited driver, encoding, URL and credential fields for the sybase type from a
 * DbConfig.
 */
package com.calvolia.mip.plugin.mdp.db;

public class SybaseDataBase extends DataBase {

	public SybaseDataBase(DbConfig dbConfig) {
		baseDriver = "com.sybase.jdbc3.jdbc.SybDriver";
		if ("utf-8".equals(dbConfig.getEncoding())) encoding="utf-8";
		else if ("gb2312".equals(dbConfig.getEncoding())) encoding="gb2312";
		else if ("big5".equals(dbConfig.getEncoding())) encoding="big5";
		else if ("iso-8859-1".equals(dbConfig.getEncoding())) encoding="iso-8859-1";
		// For source "h:5000", dbName "d" and utf-8, this gives
		// "jdbc:sybase:Tds:h:5000/d?jconnect_version=6&useUnicode=true&characterEncoding=utf-8".
		url = "jdbc:sybase:Tds:"+dbConfig.getSource()+"/"+dbConfig.getDbName()+"?jconnect_version=6&useUnicode=true"+"&characterEncoding=" + encoding;
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}

}
