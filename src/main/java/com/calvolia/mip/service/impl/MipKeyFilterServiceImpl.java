/*
 * Stores one keyword filter and tests text against it. setFilter creates or updates the stored
 * record, and filterIt turns its comma-separated keywords into one regular expression and reports
 * whether the content contains any of them. The main method prints a pattern built from a fixed
 * sample.
 */
package com.calvolia.mip.service.impl;

import com.calvolia.framework.dao.DaoException;
import com.calvolia.framework.util.StringHelper;
import com.calvolia.mip.dataaccess.vo.MipKeyFilter;
import com.calvolia.mip.service.BaseService;

import org.apache.commons.lang.StringUtils;

public class MipKeyFilterServiceImpl extends BaseService {
	/**
	 * With no id, a filter is created only when its keyword is non-empty. With an id, the stored
	 * row's keyword is overwritten and merged, or the filter is created when no row has that id.
	 */
	public void setFilter(MipKeyFilter mipKeyFilter) throws DaoException {
		if (StringUtils.isEmpty(mipKeyFilter.getId())) {
			if (!StringUtils.isEmpty(mipKeyFilter.getKeyword()))
				this.mipKeyFilterManager.create(mipKeyFilter);
		} else {
			MipKeyFilter oldMipKeyFilter = (MipKeyFilter) this.mipKeyFilterManager
					.getByPk(mipKeyFilter.getId());
			if (oldMipKeyFilter != null) {
				oldMipKeyFilter.setKeyword(mipKeyFilter.getKeyword());
				this.mipKeyFilterManager.merge(oldMipKeyFilter);
			} else
				this.mipKeyFilterManager.create(mipKeyFilter);
		}
	}

	public MipKeyFilter getFilter() {
		return this.mipKeyFilterManager.getFilter();
	}

	public MipKeyFilter getFilterByenterpriseid(String eid) throws DaoException {
		return this.mipKeyFilterManager.getFilterByenterpriseid(eid);
	}

	public MipKeyFilter getFilterById(String id) throws DaoException {
		return this.mipKeyFilterManager.getByPk(id);
	}

	/**
	 * Returns true when the content contains any keyword. It returns false when no filter is
	 * stored or its keyword is empty.
	 */
	public boolean filterIt(String content) {
		MipKeyFilter mipKeyFilter = getFilter();
		if (mipKeyFilter == null)
			return false;
		String s = mipKeyFilter.getKeyword();
		if (StringUtils.isEmpty(s))
			return false;
		// A keyword that is just "[", "]" or "[]" escapes only the brackets. Otherwise every regex
		// metacharacter is escaped.
		if ((!(s.equals("["))) && (!(s.equals("]"))) && (!(s.equals("[]")))) {
			// Backslashes are doubled first so that the backslashes added by the later
			// replacements are not doubled again.
			s = StringHelper.replace(s, "\\", "\\\\");
			s = StringHelper.replace(s, "[", "\\[");
			s = StringHelper.replace(s, "]", "\\]");
			s = StringHelper.replace(s, "{", "\\{");
			s = StringHelper.replace(s, "}", "\\}");
			s = StringHelper.replace(s, "?", "\\?");
			s = StringHelper.replace(s, "|", "\\|");
			s = StringHelper.replace(s, ".", "\\.");

			// Parentheses and $ are wrapped in a character class instead of being
			// backslash-escaped. Either way they match literally.
			s = StringHelper.replace(s, "(", "[(]");
			s = StringHelper.replace(s, ")", "[)]");

			s = StringHelper.replace(s, "*", "\\*");
			s = StringHelper.replace(s, "+", "\\+");

			s = StringHelper.replace(s, "$", "[$]");
			s = StringHelper.replace(s, "^", "\\^");
		} else {
			s = StringHelper.replace(s, "[", "\\[");
			s = StringHelper.replace(s, "]", "\\]");
		}
		// Commas become alternation, and the .* on both sides turns the whole-string matches()
		// into a contains test. For example, "a.b,c" gives "(?s).*(a\.b|c).*".
		s = s.replaceAll(",{2,}", ",").replaceAll("^,|,$", "");
		// A keyword made only of commas is empty after trimming. Without this return it would
		// become "(?s).*().*", which matches any content.
		if (StringUtils.isEmpty(s))
			return false;
		s = StringHelper.replace(s, ",", "|");
		s = new StringBuilder().append("(?s).*(").append(s).append(").*")
				.toString();
		return content.matches(s);
	}

	/**
	 * Builds a pattern from a fixed sample with a shorter escape list than filterIt and no (?s)
	 * flag. It prints the pattern and whether a fixed content string matches it.
	 */
	public static void main(String[] args) {
		String s = "[(";
		if ((!(s.equals("["))) && (!(s.equals("]"))) && (!(s.equals("[]")))) {
			s = StringHelper.replace(s, "\\", "\\\\");
			s = StringHelper.replace(s, ".", "\\.");

			s = StringHelper.replace(s, "(", "[(]");
			s = StringHelper.replace(s, ")", "[)]");

			s = StringHelper.replace(s, "*", "\\*");
			s = StringHelper.replace(s, "+", "\\+");

			s = StringHelper.replace(s, "$", "[$]");
			s = StringHelper.replace(s, "^", "[^]");
		} else {
			s = StringHelper.replace(s, "[", "\\[");
			s = StringHelper.replace(s, "]", "\\]");
		}
		s = StringHelper.replace(s, ",", "|");
		s = new StringBuilder().append(".*(").append(s).append(").*")
				.toString();
		System.out.println(s);
		String content = "12313[2$共产党.(";
		System.out.println(content.matches(s));
	}
}
