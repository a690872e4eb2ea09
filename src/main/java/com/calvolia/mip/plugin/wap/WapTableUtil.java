/*
 * Rewrites every table element in a dom4j document from flat text into tr and td child elements,
 * and records the widest row in a columns attribute. For each table, the serialized XML loses its
 * table tags and CDATA markers, and its children are cleared. The text is then split into rows on
 * line breaks and into cells on "|". Each cell is parsed as XML, so markup inside a cell becomes
 * real nodes. The same document is changed in place and returned.
 */
package com.calvolia.mip.plugin.wap;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class WapTableUtil {

	/**
	 * 处理XML中所有table节点：按换行拆分为tr，按"|"拆分为td，并设置columns属性
	 * 
	 * @param docReturn
	 * @return Document
	 */
	public static Document transferMscTableToWapTable(Document docReturn) {
		List<Node> list = docReturn.selectNodes("//*[name()='table']");
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Element element = (Element) list.get(i);
				// The text comes from asXML rather than getText, so any markup inside the table is
				// kept and can be reparsed cell by cell.
				String tableContent = element.asXML();
				// Removes every opening table tag together with its attributes.
				tableContent = tableContent.replaceAll("(<table)([^>]*)(>)", "");
				tableContent = tableContent.replaceAll("</table>", "");
				tableContent = tableContent.replaceAll("<!\\[CDATA\\[", "");
				tableContent = tableContent.replaceAll("\\]\\]>", "");
				tableContent = tableContent.trim();

				if (tableContent == null || tableContent.equals("")) {
					// 内容为空时删除此节点
					element.getParent().remove(element);
				}

				element.setText("");
				// 删除所有节点
				List listChild = element.content();
				// Removes the children backwards, so each removal leaves the indexes still to be
				// visited unchanged.
				for (int k = listChild.size() - 1; k >= 0; k--) {
					element.remove((Node) listChild.get(k));
				}

                // Turns CRLF into LF, so splitting on "\n" leaves no stray "\r" at the end of a
                // cell.
                tableContent = tableContent.replace("\r\n", "\n");

				// 处理TR
				String[] rows = tableContent.split("\n");
				for (int j = 0; j < rows.length; j++) {
					// Rows that are empty or a single tab produce no tr.
					if (!rows[j].equals("") && !rows[j].equals("\t")) {
						Element elementTr = element.addElement("tr");
						if (StringUtils.isNotEmpty(rows[j]))
							rows[j] = rows[j].trim();
						String[] cols = rows[j].split("\\|");

						// 处理TD
						for (int k = 0; k < cols.length; k++) {
							// Only a blank first cell is skipped. For example, "|a|b|" splits into
							// "", "a", "b" and yields two td. An inner gap such as "a||b" still
							// yields an empty td.
							if (!(k == 0 && StringUtils.isEmpty(cols[k].trim()))
									&& !cols[k].equals("|")
									&& !cols[k].equals("\t")) {
								// 将TD内容设置为XML节点
								Document docTd = null;
								try {
									// A cell that is not well-formed XML, for example one holding
									// a bare "&", fails here and is left out, so its row gets
									// fewer td.
									docTd = DocumentHelper.parseText("<td>"
											+ cols[k] + "</td>");
								} catch (DocumentException e) {
									e.printStackTrace();
								}
								if (docTd != null) {
									elementTr.appendContent(docTd);
								}
							}
						}
					}
				}

				// 获取Table的列数
				long tableCount = -1;
				List<Element> listTr = element.elements("tr");
				List<Element> listTd = null;
				if (listTr != null && listTr.size() > 0) {
					for (Element elemTr : listTr) {
						listTd = elemTr.elements("td");
						if (listTd != null && listTd.size() > 0) {
							if (tableCount < listTd.size()) {
								tableCount = listTd.size();
							}
						}
					}
				}

				// Columns is the largest td count over all rows: rows of 2 and 3 cells give 3. A
				// table with no td keeps -1 and gets no attribute.
				if (tableCount > -1) {
					element.addAttribute("columns", String.valueOf(tableCount));
				}
			}

			return docReturn;
		}
		return docReturn;
	}
}
