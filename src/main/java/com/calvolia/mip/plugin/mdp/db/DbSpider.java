/*
 * Builds a SQL select from the XML configuration and turns its result rows into an MSC form
 * document. The constructor reads the configuration, looks up a db-config by id, checks its source
 * against the authorization rules, and picks a db-table and a db-sql node. From these it fills the
 * sql, mscTemplate and title fields. Transfer then opens a database of the configured dbType, runs
 * sql, fills the template once per row and wraps the joined text in a body element under the msc
 * root.
 */
package com.calvolia.mip.plugin.mdp.db;

import com.calvolia.framework.util.XmlHelper;
import com.calvolia.mip.config.ServerConfig;
import com.calvolia.mip.plugin.mdp.Spider;
import com.calvolia.mip.plugin.mdp.util.LocaleUtils;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DbSpider extends Spider {
	public static final String TYPE_MYSQL = "mysql";
	public static final String TYPE_MSSQL = "mssql";
	public static final String TYPE_ORACLE = "oracle";
	public static final String TYPE_SYBASE = "sybase";
	public static final String TYPE_DB2 = "db2";
	public static final String TYPE_INFORMIX = "informix";

	/**
	 * Holds source, dbName, dbType, user and pass from the db-config node; Transfer chooses the
	 * database class from its dbType.
	 */
	private DbConfig dbConfig;
	/**
	 * Stays empty when no db-sql node is chosen.
	 */
	private String sql = "";
	private String mscTemplate = "";
	private String title = "";

	/**
	 * Empty tableName and where select the first db-table and its first db-sql.
	 */
	public DbSpider(String configid) throws Exception {
		this(configid, "");
	}

	public DbSpider(String configid, String tableName) throws Exception {
		this(configid, tableName, "");
	}

	/**
	 * 
	 * @param configid
	 *            配置文件节点ID
	 * @param tableName
	 *            表在配置文件中的名字
	 * @param where
	 *            若该串不空，则将该串插入条件，否则使用原值
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DbSpider(String configid, String tableName, String where) throws Exception {
		dbConfig = new DbConfig();
		Document docTc = null;

		// 读取配置文件
		if (xmlMdpConfig != null) {
			// Reuses the configuration document already kept in the inherited xmlMdpConfig.
			docTc = xmlMdpConfig;
		} else {
			docTc = XmlHelper.openXmlDocument(ServerConfig.WWWROOT + File.separatorChar + "WEB-INF"
					+ File.separatorChar + "classes" + File.separatorChar, "mcp-config.xml");

			Element elemConfiguration = (Element) docTc.selectSingleNode("/mcp:configuration");
			if (elemConfiguration != null) {
				// With debug="true" the document is not kept, so every construction reads
				// mcp-config.xml again.
				if (elemConfiguration.attributeValue("debug") != null
						&& elemConfiguration.attributeValue("debug").equals("true")) {
					xmlMdpConfig = null;
				} else {
					xmlMdpConfig = docTc;
				}
			}
		}

		if (docTc != null) {
			Element elemConfig = (Element) docTc
					.selectSingleNode("/mcp:configuration/mcp:db-config[@id='" + configid + "']");
			// 获取数据源节点
			if (elemConfig != null) {
				dbConfig.setSource(elemConfig.attributeValue("source"));
			}

			// 数据源权限检查
			Element elemAuthorization = (Element) docTc.selectSingleNode(
					"/mcp:configuration/mcp:authorization/mcp:denny[contains('" + dbConfig.getSource() + "',@source)]");
			// A denny entry rejects any source that contains its @source, e.g. denny source="db"
			// rejects both "db" and "db1".
			if (elemAuthorization != null) {
				throw new Exception(LocaleUtils.mdp_Resources_9 + ":" + dbConfig.getSource());
			}

			elemAuthorization = (Element) docTc
					.selectSingleNode("/mcp:configuration/mcp:authorization/mcp:denny[@source='*']");
			// A denny for "*" makes rejection the default: the source passes only if some allow
			// entry matches it by the same containment test.
			if (elemAuthorization != null) {
				elemAuthorization = (Element) docTc
						.selectSingleNode("/mcp:configuration/mcp:authorization/mcp:allow[contains('"
								+ dbConfig.getSource() + "',@source)]");
				if (elemAuthorization == null) {
					throw new Exception(LocaleUtils.mdp_Resources_9 + ":" + dbConfig.getSource());
				}
			}
			// 判断数据源节点是否获取成功
			if (elemConfig != null) {
				Element elemTable = null;
				Element elemSql = null;

				// 获取表节点
				if (tableName.equals("")) {
					// get(0) throws if the db-config has no db-table.
					elemTable = (Element) elemConfig.selectNodes("mcp:db-table").get(0);
				} else {
					// Null when no table has this name, and then no sql is built.
					elemTable = (Element) elemConfig.selectSingleNode("mcp:db-table[@name='" + tableName + "']");

				}

				// 获取数据源节点信息
				if (elemConfig.attributeValue("dbName") != null)
					dbConfig.setDbName(elemConfig.attributeValue("dbName"));
				if (elemConfig.attributeValue("dbType") != null)
					dbConfig.setDbType(elemConfig.attributeValue("dbType"));
				if (elemConfig.attributeValue("user") != null)
					dbConfig.setUser(elemConfig.attributeValue("user"));
				if (elemConfig.attributeValue("pass") != null)
					dbConfig.setPass(elemConfig.attributeValue("pass"));

				// 判断表节点是否获取成功
				if (elemTable != null) {
					// 获取where匹配的SQL节点
					if (where != null && !where.equals("")) {
						// Takes the first db-sql whose where attribute, used as a regex, matches
						// the whole supplied string, ignoring case; e.g. "id=\d+" matches "ID=5"
						// but not "id=5 and x=1".
						List nodelist = elemTable.selectNodes("mcp:db-sql");
						if (nodelist.size() > 0) {
							for (int i = 0; i < nodelist.size(); i++) {
								Element elemTmp = (Element) nodelist.get(i);
								if (elemTmp.attributeValue("where") != null
										&& !elemTmp.attributeValue("where").equals("")) {
									Pattern p = Pattern.compile(elemTmp.attributeValue("where"),
											Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL
													| Pattern.MULTILINE);
									Matcher m = p.matcher(where);
									if (m.matches()) {
										elemSql = elemTmp;
										break;
									}
								}
							}
						}
						// 判断where是否为空
					} else {
						// Without a caller where, the first db-sql is used and its own where
						// attribute is applied below.
						List list = elemTable.selectNodes("mcp:db-sql");
						if (list != null && list.size() > 0) {
							elemSql = (Element) list.get(0);
						}
					}
				}
				if (elemSql != null) {
					// 开始拼接SQL语句
					sql = "select ";
					// 加TOP
					if (elemSql.attributeValue("top") != null && !elemSql.attributeValue("top").equals("-1")
							&& (dbConfig.getDbType().equals(TYPE_MSSQL) || dbConfig.getDbType().equals(TYPE_ORACLE))) {
						// A top of -1 means no row limit; mssql and oracle get a top prefix, while
						// mysql gets a limit suffix below.
						sql = "select top " + elemSql.attributeValue("top") + " ";
					}
					// 加Fileds
					if (elemSql.attributeValue("fields") != null) {
						sql += elemSql.attributeValue("fields");
					} else {
						sql += "*";
					}
					// 加表名
					sql += " from " + (elemTable.attributeValue("tableName") != null ? elemTable.attributeValue("tableName") : elemTable.attributeValue("name"));
					// 加where
					if (where == null || where.equals("")) {
						where = elemSql.attributeValue("where");
					}
					// A caller where replaces the db-sql where attribute. Example: top=10,
					// fields="a,b", tableName="t", where "x=1", order "a" on mysql gives "select
					// a,b from t where x=1 order by a limit 10".
					if (where != null && !where.equals("")) {
						sql += " where " + where;
					}
					// 加order
					if (elemSql.attributeValue("order") != null) {
						sql += " order by " + elemSql.attributeValue("order");
					}
					if (elemSql.attributeValue("top") != null && !elemSql.attributeValue("top").equals("-1")
							&& (dbConfig.getDbType().equals(TYPE_MYSQL))) {
						sql += " limit " + elemSql.attributeValue("top");
					}
					mscTemplate = elemSql.attributeValue("mscTemplate");
					// Placeholders in title are filled in Transfer.
					title = elemSql.attributeValue("title") != null ? elemSql.attributeValue("title") : "";
					System.out.println(" execute sql : " + sql);
				}
			}
		}

	}

	@Override
	public Document Transfer() {
		ResultSet rs = null;
		DataBase db = null;
		// An unrecognised dbType leaves db null, so no query runs and the default body text is
		// used.
		if (dbConfig.getDbType().equals(TYPE_MYSQL)) {
			db = new MySqlDataBase(dbConfig);
		} else if (dbConfig.getDbType().equals(TYPE_MSSQL)) {
			db = new MsSqlDataBase(dbConfig);
		} else if (dbConfig.getDbType().equals(TYPE_DB2)) {
			db = new Db2DataBase(dbConfig);
		} else if (dbConfig.getDbType().equals(TYPE_INFORMIX)) {
			db = new InformixDataBase(dbConfig);
		} else if (dbConfig.getDbType().equals(TYPE_ORACLE)) {
			db = new OracleDataBase(dbConfig);
		} else if (dbConfig.getDbType().equals(TYPE_SYBASE)) {
			db = new SybaseDataBase(dbConfig);
		}
		rs = db != null ? db.ExecuteSql(sql) : null;
		Document doc = DocumentHelper.createDocument();//生成MSC返回的document
		Element elemRoot = doc.addElement("msc");
		elemRoot.addAttribute("type", "form");
		String strTmp = "";
		if (rs != null) {
			try {
				// Moves to the first row; the loop starts with has=true, so it reads the current
				// row before its first next call.
				rs.first();
			} catch (SQLException e) {

			}

			try {
				int i = 0;//循环输出数据库结果集
				for (boolean has = true; has; has = rs.next()) {
					// i is the 1-based row number written for {@msc-position}.
					i++;
					if (mscTemplate != null && !mscTemplate.equals("")) {
						String StringPattern = "\\{@([^}]+)\\}";
						String strReplace = "";
						Pattern pattern = Pattern.compile(StringPattern, Pattern.CASE_INSENSITIVE
								| Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE);//设置正则表达式匹配模式- 忽略大小写/单行模式/多行模式
						Matcher matcher = pattern.matcher(mscTemplate);

						strReplace = mscTemplate;

						// Replaces each {@name} with that column of the current row, with null
						// giving empty text; e.g. "<p>{@name}</p>" over rows "a" and "b" gives
						// "<p>a</p><p>b</p>".
						while (matcher.find()) {
							if (matcher.group(1).equals("msc-position")) {
								strReplace = strReplace.replace(matcher.group(0), i + "");
								continue;
							}
							String value = rs.getString(matcher.group(1));
							strReplace = strReplace.replace(matcher.group(0), value != null ? value : "");
						}
						strTmp += strReplace;
					}
					//替换MSC中title的{@xxx}为数据

					if (title.indexOf("{@") > -1) {
						String StringPattern = "\\{@([^}]+)\\}";
						String strReplace = "";
						Pattern pattern = Pattern.compile(StringPattern, Pattern.CASE_INSENSITIVE
								| Pattern.UNICODE_CASE | Pattern.DOTALL | Pattern.MULTILINE);
						Matcher matcher = pattern.matcher(title);

						strReplace = mscTemplate;

						while (matcher.find()) {
							if (matcher.group(1).equals("msc-position")) {
								title = title.replace(matcher.group(0), i + "");
								continue;
							}
							String value = rs.getString(matcher.group(1));
							title = title.replace(matcher.group(0), value != null ? value : "");
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (title.equals("")) {
			title = "返回数据";
		}
		elemRoot.addAttribute("title", title);
		if (db != null) {
			// Runs after all rows have been read, since the result set is no longer needed.
			db.CloseConnection();
		}
		if (strTmp.equals("")) {
			strTmp = LocaleUtils.mdp_Resources_8;
		}
		try {
			// Escapes & so that data can contain bare ampersands, and wraps the text in body so
			// that several top-level elements parse as one document; on a parse error the msc root
			// is returned without a body.
			Document docTmp = DocumentHelper.parseText("<body>" + strTmp.replaceAll("&", "&amp;") + "</body>");
			doc.getRootElement().appendContent(docTmp);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		return doc;
	}
}
