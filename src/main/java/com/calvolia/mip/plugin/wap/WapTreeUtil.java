/*
 * Turns the node ids a user selected in a session-held tree into the values to submit, joined by
 * ';'. The tree XML comes from the session attribute "TREE", and the tree or combotree element is
 * found by its name attribute. Each selected nid not yet handled starts a walk over its siblings.
 * When every child of a parent is selected, the walk climbs to that parent and treats it as
 * selected among its own siblings. The submitall attribute decides whether the children's values
 * are kept along with it. xpathLiteral quotes ids, so ids that contain quotes still give valid
 * XPath.
 */
package com.calvolia.mip.plugin.wap;

import com.calvolia.mip.plugin.wap.config.WapLog;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;

public class WapTreeUtil {

	/**
	 * Returns "" when the session holds no tree or no tree has this name. arrValue is iterated
	 * directly, so it must not be null.
	 */
	public static String processTreeSelectedValue (String treeName, String[] arrValue, HttpServletRequest request) {
		String returnValue = "";
		Document docTree = (Document) request.getSession().getAttribute("TREE");
		if (docTree != null) {
			Element elemTree = (Element) docTree.selectSingleNode("//*[name() = 'tree' or name()='combotree'][@name=" + xpathLiteral(treeName) + "]");
			if (elemTree != null) {
				String submitall = elemTree.attributeValue("submitall");
				List<String> arrUsedIds = new ArrayList<String>();
				List<String> arrNeededIds = new ArrayList<String>();
				for (String value : arrValue) {
					// arrUsedIds is shared across walks, so an id already taken in as an earlier
					// item's sibling does not start a second walk.
					if (!arrUsedIds.contains(value)) {
						Element elemItem = (Element) elemTree.selectSingleNode(".//treeitem[@nid = " + xpathLiteral(value) + "]");
						if (elemItem != null) {
							processTreeSelectedValueSibling(elemItem, value, arrValue, submitall, arrUsedIds, arrNeededIds);
						}
					}
				}
				returnValue = StringUtils.join(arrNeededIds, ';');
			}
		}
		WapLog.log("SELECT:" + returnValue, WapLog.LOG_DEBUG, false);
		return returnValue;
	}

	/**
	 * Chooses single quotes, then double quotes, then concat. O'Brien becomes "O'Brien", and
	 * ab'c"d becomes concat('ab', "'", 'c"d'). The -1 split limit keeps an empty part after a
	 * trailing quote.
	 */
	private static String xpathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		sb.append(')');
		return sb.toString();
	}

	/**
	 * 处理兄弟节点
	 * 
	 * @param elemItem
	 * @param value
	 * @param arrValue
	 * @param arrUsedIds
	 * @param arrNeededIds
	 */
	public static void processTreeSelectedValueSibling(Element elemItem, String value, String[] arrValue, String submitall, List<String> arrUsedIds, List<String> arrNeededIds) {
		// A child counts as selected when its nid is in arrValue or equals value. Children without
		// a nid count as unselected.
		Element elemParent = elemItem.getParent();
		if (elemParent != null) {
			List<Element> listElem = elemParent.elements();
			List<String> arrTmpIds = new ArrayList<String>();
			boolean allSelected = Boolean.TRUE;
			for (Element elem : listElem) {
				String nid = elem.attributeValue("nid");
				if (nid != null && (ArrayUtils.contains(arrValue, nid) || value.equals(nid))) {
					String itemValue = elem.attributeValue("value");
					arrTmpIds.add(itemValue);
					arrUsedIds.add(nid);
				} else {
					allSelected = Boolean.FALSE;
				}
			}
			if (allSelected) {
				// A missing submitall attribute acts as "true". With "false", a fully selected
				// group adds nothing here, and only the parent's value is added once the climb
				// stops at a partly selected level.
				if (submitall == null || submitall.equals("true")) {
					for (String tmpId : arrTmpIds) {
						if (!arrNeededIds.contains(tmpId)) {
							arrNeededIds.add(tmpId);
						}
					}
				}
				// Climbs one level, passing the parent's nid as value, so the parent counts as
				// selected among its own siblings even when it is not in arrValue.
				processTreeSelectedValueSibling(elemParent, elemParent.attributeValue("nid"), arrValue, submitall, arrUsedIds, arrNeededIds);
			} else {
				for (String tmpId : arrTmpIds) {
					if (!arrNeededIds.contains(tmpId)) {
						arrNeededIds.add(tmpId);
					}
				}
			}
		}else{//父节点为空表示已经到根节点了，需要把当前这个节点也增加到arrNeededIds中去
			// Reached only at the top of the element chain. Unlike the other additions, this one
			// has no duplicate check.
			arrNeededIds.add(value);
		}
		WapLog.log("选中的节点有：" + arrNeededIds.size() + "个 " + StringUtils.join(arrNeededIds, ';'), WapLog.LOG_DEBUG, false);
	}

}
