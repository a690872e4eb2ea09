/*
 * Computes the first and last page numbers of a paging window around the current page, clipped to
 * the total page count.
 */
package com.calvolia.mip.mkey.web.util;

public class WebUtil {
	public static boolean _webDebug = false;
	public static final int _pageSize = 15;// 页面分页数量
	public static final int _perPageSize = 7;// 页面分页最大数量


	/**
	 * 创建分页数
	 * 
	 * @param pageId
	 *            当前页
	 * @param pageCount
	 *            总页数
	 * @param returnInt
	 *            不使用，方法内重新创建
	 * @return 格式=>[起始页, 结束页]，参数无效时为[0, 0]
	 */
	public static int[] perPage(int pageId, int pageCount, int[] returnInt) {
		// The caller's array is ignored, and a new one is returned each time.
		returnInt = new int[2];
		returnInt[0] = 0;
		returnInt[1] = 0;
		if (pageCount >= 0) {
			// A current page beyond the total leaves the result at [0, 0].
			if (pageCount >= pageId) {
				int startPage = 1;
				int endPage = pageCount;

				int perpageSize = 0;
				perpageSize = (_perPageSize - 1) / 2;// 当前页两侧各显示的页数
				if (pageId - perpageSize > 1)
					startPage = pageId - perpageSize;
				// For example, page 5 of 20 gives 3 pages on each side, so [2, 8]; near either end
				// the window is clipped rather than shifted.
				if (pageId + perpageSize < pageCount)
					endPage = pageId + perpageSize;

				returnInt[0] = startPage;
				returnInt[1] = endPage;
			}
		}
		return returnInt;
	}
}
