package com.calvolia.mip.plugin.mdp.db;

public class OracleDataBase extends DataBase {
	public OracleDataBase(DbConfig dbConfig) {
		baseDriver = "com.mysql.jdbc.Driver";
		if (dbConfig.getEncoding()=="utf-8") encoding="utf-8";
		else if (dbConfig.getEncoding()=="gb2312") encoding="gb2312";
		else if (dbConfig.getEncoding()=="big5") encoding="big5";
		else if (dbConfig.getEncoding()=="iso-8859-1") encoding="iso-8859-1";
		url = "jdbc:mysql://"+dbConfig.getSource()+"/"+dbConfig.getDbName()+"?useUnicode=true"+"&characterEncoding=" + encoding+"&autoReconnect=true";
		user = dbConfig.getUser();
		pass = dbConfig.getPass();
	}	

}
