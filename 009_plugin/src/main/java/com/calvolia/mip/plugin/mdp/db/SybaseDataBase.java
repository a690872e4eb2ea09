package com.calvolia.mip.plugin.mdp.db;

public class SybaseDataBase extends DataBase {

	public SybaseDataBase(DbConfig dbConfig) {
		baseDriver = "com.sybase.jdbc3.jdbc.SybDriver";
		if (dbConfig.getEncoding()=="utf-8") encoding="utf-8";
		else if (dbConfig.getEncoding()=="gb2312") encoding="gb2312";
		else if (dbConfig.getEncoding()=="big5") encoding="big5";
		else if (dbConfig.getEncoding()=="iso-8859-1") encoding="iso-8859-1";
		url = "jdbc:sybase:Tds:"+dbConfig.getSource()+"/"+dbConfig.getDbName()+"?jconnect_version=6&useUnicode=true"+"&characterEncoding=" + encoding;
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}

}
