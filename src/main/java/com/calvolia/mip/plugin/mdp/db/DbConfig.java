/*
 * Holds the settings of an external database and builds a JDBC URL for the configured type, using
 * the type constants of DbSpider. Fields start empty and the type starts as mysql, so an unset
 * config still yields a mysql-style URL.
 */
package com.calvolia.mip.plugin.mdp.db;

/**
 * 外部数据库的连接配置，取自 mcp-config.xml 的 mcp:db-config 节点：
 * source(主机[:端口])、dbName、dbType(mysql、mssql、oracle、db2、sybase、informix)、user、pass。
 */
public class DbConfig {

	private String dbType = DbSpider.TYPE_MYSQL;

	private String dbName = "";

	private String source = "";

	private String user = "";

	private String pass = "";

	/**
	 * 连接编码，配置文件不提供，固定为utf-8
	 */
	private String encoding = "utf-8";

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public String getEncoding() {
		return encoding;
	}

	/**
	 * 按数据库类型拼出JDBC地址，如 mysql 的 jdbc:mysql://127.0.0.1:3306/oa。
	 * 未知类型返回null。
	 */
	public String getJdbc() {
		if (DbSpider.TYPE_MYSQL.equals(dbType)) {
			return "jdbc:mysql://" + source + "/" + dbName;
		} else if (DbSpider.TYPE_MSSQL.equals(dbType)) {
			return "jdbc:sqlserver://" + source + ";databaseName=" + dbName;
		} else if (DbSpider.TYPE_ORACLE.equals(dbType)) {
			// The Oracle thin form expects source as host:port, and dbName follows after one more
			// colon as the SID.
			return "jdbc:oracle:thin:@" + source + ":" + dbName;
		} else if (DbSpider.TYPE_DB2.equals(dbType)) {
			return "jdbc:db2://" + source + "/" + dbName;
		} else if (DbSpider.TYPE_SYBASE.equals(dbType)) {
			return "jdbc:sybase:Tds:" + source + "/" + dbName;
		} else if (DbSpider.TYPE_INFORMIX.equals(dbType)) {
			return "jdbc:informix-sqli://" + source + "/" + dbName;
		}
		// Only an exact, case-sensitive match with a DbSpider constant is recognised; every other
		// value ends here with null.
		return null;
	}
}
