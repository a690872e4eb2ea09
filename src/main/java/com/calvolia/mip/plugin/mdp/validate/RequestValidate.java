/*
 * Evaluates a one-line assertion of the form Operator(method('xpath'),'value') against a dom4j
 * document, for example Contains(getText('//test'),'abc'). validateByAssert drives the steps:
 * getMethodType and getEXPType pick enum constants by string matching, getXPathByMethodType cuts
 * out the XPath, getContentByXpathAndMethodType reads the selected node, and isValidate compares
 * that content with the quoted value. Any step that finds nothing makes the whole assertion false.
 */
package com.calvolia.mip.plugin.mdp.validate;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Attribute;
import org.dom4j.CDATA;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class RequestValidate {

	/**
	 * The constant names are the literal method names searched for in the expression text, so
	 * renaming one changes the accepted syntax.
	 */
	public enum ASSERT_METHOD_TYPE {

		getValue, getCDATA, getText, getStringValue
	}

	/**
	 * The constant names are the operator prefixes that an expression must begin with.
	 */
	public enum ASSERT_EXP_TYPE {
		Equals, NotEquals, StartsWith, NotStartsWith, Contains, NotContains
	}

	/**
	 * Demonstration run that parses a small inline document and prints the result of one Contains
	 * assertion.
	 */
	public static void main(String[] test) {
		Document doc;
		try {
			doc = DocumentHelper
					.parseText("<msc><test>xxx我是李 明华aaa</test></msc>");
			System.out.println(validateByAssert(doc,
					"Contains(getText('//test'),'我是李 明华')"));
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public static boolean validateByAssert(Document docMsc, String assertExp) {

		if (docMsc == null || StringUtils.isEmpty(assertExp)) {
			return false;
		}
		Element elemMsc = docMsc.getRootElement();

		String xPath = "";
		String assertValue = "";
		String strExp = "";
		ASSERT_METHOD_TYPE methodType = null;
		ASSERT_EXP_TYPE expType = null;
		methodType = getMethodType(assertExp);
		if (methodType == null) {
			return false;
		}

		xPath = getXPathByMethodType(methodType, assertExp);
		if (StringUtils.isEmpty(xPath)) {
			return false;
		}

		expType = getEXPType(assertExp);
		if (expType == null) {
			return false;
		}

		assertValue = getContentByXpathAndMethodType(methodType, elemMsc, xPath);
		// An empty or missing node value makes every assertion false, including the negated ones,
		// before the operator is applied.
		if (StringUtils.isEmpty(assertValue)) {
			return false;
		}

		// 取出断言表达式中第二个参数（单引号内的比较值）
		assertExp = assertExp.substring(assertExp.indexOf(")") + 2).trim();
		// For Contains(getText('//test'),'abc') the previous line skips the first ')' and the
		// comma, leaving 'abc'), and this line keeps the text between the first character and the
		// last quote, giving abc; the value must be single-quoted and the comma must follow that
		// ')' directly.
		assertExp = assertExp.substring(1, assertExp.lastIndexOf("'"));
		// On the example value neither pattern matches, so strExp stays abc; the patterns rewrite
		// only remaining text shaped like the operator and method call.
		strExp = assertExp.replaceAll(
				expType.name() + "\\(" + methodType.name()
						+ "\\('([^']+)\\)\\s*,\\s*", "").replaceAll(
				"'([^']+)'\\)", "$1");

		return isValidate(expType, assertValue, strExp);
	}

	/**
	 * Uses contains rather than a position check and tests getValue, getCDATA, getText and
	 * getStringValue in that order, so the first of these names that appears anywhere in the
	 * expression is chosen, even inside the XPath or the compared value.
	 */
	public static ASSERT_METHOD_TYPE getMethodType(String assertExp) {
		if (StringUtils.isNotEmpty(assertExp)) {
			if (assertExp.contains(ASSERT_METHOD_TYPE.getValue + "(")) {
				return ASSERT_METHOD_TYPE.getValue;
			} else if (assertExp.contains(ASSERT_METHOD_TYPE.getCDATA + "(")) {
				return ASSERT_METHOD_TYPE.getCDATA;
			} else if (assertExp.contains(ASSERT_METHOD_TYPE.getText + "(")) {
				return ASSERT_METHOD_TYPE.getText;
			} else if (assertExp.contains(ASSERT_METHOD_TYPE.getStringValue
					+ "(")) {
				return ASSERT_METHOD_TYPE.getStringValue;
			}
		}
		return null;
	}

	/**
	 * The operator must start the expression with no leading whitespace; a prefix such as Equals(
	 * cannot match at the start of NotEquals(, so the order of checks does not change the result.
	 */
	public static ASSERT_EXP_TYPE getEXPType(String assertExp) {
		if (StringUtils.isNotEmpty(assertExp)) {
			if (assertExp.startsWith(ASSERT_EXP_TYPE.Equals + "(")) {
				return ASSERT_EXP_TYPE.Equals;
			} else if (assertExp.startsWith(ASSERT_EXP_TYPE.NotEquals + "(")) {
				return ASSERT_EXP_TYPE.NotEquals;
			} else if (assertExp.startsWith(ASSERT_EXP_TYPE.Contains + "(")) {
				return ASSERT_EXP_TYPE.Contains;
			} else if (assertExp.startsWith(ASSERT_EXP_TYPE.NotContains + "(")) {
				return ASSERT_EXP_TYPE.NotContains;
			} else if (assertExp.startsWith(ASSERT_EXP_TYPE.StartsWith + "(")) {
				return ASSERT_EXP_TYPE.StartsWith;
			} else if (assertExp
					.startsWith(ASSERT_EXP_TYPE.NotStartsWith + "(")) {
				return ASSERT_EXP_TYPE.NotStartsWith;
			}
		}
		return null;
	}

	/**
	 * The XPath runs from just after the method name and its '(' up to the first ')' in the whole
	 * expression, so it cannot itself contain ')'; one leading and one trailing single quote are
	 * stripped, turning '//test' into //test.
	 */
	public static String getXPathByMethodType(ASSERT_METHOD_TYPE methodType,
			String assertExp) {
		String xPath = "";
		if (assertExp.contains(methodType + "(")) {
			xPath = assertExp.substring(
					assertExp.indexOf(methodType + "(")
							+ (methodType + "(").length(),
					assertExp.indexOf(")"));
			if (StringUtils.isNotEmpty(xPath)) {
				if (xPath.startsWith("'")) {
					xPath = xPath.substring(1);
				}
				if (xPath.endsWith("'")) {
					xPath = xPath.substring(0, xPath.length() - 1);
				}
			}
		}
		return xPath;
	}

	/**
	 * Only the first node the XPath selects relative to the root element is read, and it must suit
	 * the method: an Attribute for getValue, a CDATA node for getCDATA and an Element otherwise,
	 * or the cast throws ClassCastException. getText returns the element's own text, while
	 * getStringValue joins the text of all descendants.
	 */
	public static String getContentByXpathAndMethodType(
			ASSERT_METHOD_TYPE methodType, Element elemRoot, String xPath) {
		if (elemRoot == null) {
			return null;
		}
		if (StringUtils.isNotEmpty(xPath)) {
			Object obj = elemRoot.selectSingleNode(xPath);
			if (obj == null) {
				return null;
			}
			if (methodType == ASSERT_METHOD_TYPE.getValue) {
				return ((Attribute) obj).getValue();
			} else if (methodType == ASSERT_METHOD_TYPE.getCDATA) {
				return ((CDATA) obj).getText();
			} else if (methodType == ASSERT_METHOD_TYPE.getText) {
				return ((Element) obj).getText();
			} else if (methodType == ASSERT_METHOD_TYPE.getStringValue) {
				return ((Element) obj).getStringValue();
			}
		}
		return null;
	}

	/**
	 * Both strings must be non-null. The checks run as equality, then prefix, then substring; a
	 * positive operator returns true once its check passes and a negated one returns false, and
	 * when nothing decides, only the negated operators hold. Example: Equals with abc and ab
	 * passes no check and ends false, while NotEquals ends true.
	 */
	public static boolean isValidate(ASSERT_EXP_TYPE expType, String strA,
			String strB) {
		if (expType != null) {
			if (strA.equals(strB)) {
				if (expType == ASSERT_EXP_TYPE.Equals) {
					return true;
				} else if (expType == ASSERT_EXP_TYPE.NotEquals) {
					return false;
				}
			}

			if (strA.startsWith(strB)) {
				if (expType == ASSERT_EXP_TYPE.StartsWith) {
					return true;
				} else if (expType == ASSERT_EXP_TYPE.NotStartsWith) {
					return false;
				}
			}

			if (strA.contains(strB)) {
				if (expType == ASSERT_EXP_TYPE.Contains) {
					return true;
				} else if (expType == ASSERT_EXP_TYPE.NotContains) {
					return false;
				}
			}

			// 否定类断言在未匹配时成立
			return expType == ASSERT_EXP_TYPE.NotEquals
					|| expType == ASSERT_EXP_TYPE.NotStartsWith
					|| expType == ASSERT_EXP_TYPE.NotContains;
		}

		return false;
	}
}
