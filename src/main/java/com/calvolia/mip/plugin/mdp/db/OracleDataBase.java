/*
 * Fills the inherited driver, encoding, URL and credential fields for the oracle type from a
 * DbConfig.
 */
package com.calvolia.mip.plugin.mdp.db;

public class OracleDataBase extends DataBase {
	public OracleDataBase(DbConfig dbConfig) {
		baseDriver = "com.mysql.jdbc.Driver";
		// Only these four encodings are copied, and any other value keeps the inherited encoding,
		// which is then placed in characterEncoding.
		if ("utf-8".equals(dbConfig.getEncoding())) encoding="utf-8";
		else if ("gb2312".equals(dbConfig.getEncoding())) encoding="gb2312";
		else if ("big5".equals(dbConfig.getEncoding())) encoding="big5";
		else if ("iso-8859-1".equals(dbConfig.getEncoding())) encoding="iso-8859-1";
		url = "jdbc:mysql://"+dbConfig.getSource()+"/"+dbConfig.getDbName()+"?useUnicode=true"+"&characterEncoding=" + encoding+"&autoReconnect=true";
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}	

}
