/*
 * Base for single queries against an external database. Subclasses fill in the connection fields,
 * ExecuteSql opens a connection, a statement and a scrollable result set and keeps them in
 * instance fields, and CloseConnection releases all three. The fields hold only the latest query,
 * so one instance serves one query at a time and must be closed before it runs the next.
 */
package com.calvolia.mip.plugin.mdp.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * 外部数据库的一次查询。子类按数据库类型填写驱动类、JDBC地址、用户名、密码和编码。
 */
public abstract class DataBase {

	static Logger log = Logger.getLogger(DataBase.class);

	/** JDBC驱动类 */
	protected String baseDriver;

	/** JDBC地址 */
	protected String url;

	protected String user;

	protected String pass;

	/** 连接编码 */
	protected String encoding = "utf-8";

	private Connection conn;

	private Statement stmt;

	private ResultSet rs;

	/**
	 * 执行查询。结果集可前后滚动(调用方先调用first())，用完后调用 CloseConnection 关闭。
	 * 
	 * @param sql 查询语句
	 * @return 结果集，连接或执行失败时返回null
	 */
	public ResultSet ExecuteSql(String sql) {
		try {
			Class.forName(baseDriver);
		} catch (ClassNotFoundException e) {
			// 驱动类不在时，由DriverManager从已注册的驱动中找能处理该地址的
			log.debug("JDBC驱动类不存在：" + baseDriver);
		}
		try {
			conn = DriverManager.getConnection(url, user, pass);
			// A scroll-insensitive, read-only cursor lets callers move back with first() after
			// they have read rows.
			stmt = conn.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(sql);
			return rs;
		} catch (SQLException e) {
			log.error("执行SQL失败：" + sql + " " + e.getMessage());
			// On failure everything opened so far is released, so the caller gets null and no
			// resources stay open.
			CloseConnection();
		}
		return null;
	}

	/**
	 * 关闭结果集、语句和连接
	 */
	public void CloseConnection() {
		try {
			if (rs != null) rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (stmt != null) stmt.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		try {
			if (conn != null) conn.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Clearing the fields makes a second call harmless, because every close is guarded by a
		// null check.
		rs = null;
		stmt = null;
		conn = null;
	}
}
