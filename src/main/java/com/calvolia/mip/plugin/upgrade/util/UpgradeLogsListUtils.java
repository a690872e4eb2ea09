/*
 * Provides the comparator that fixes the order in which upgrade log files are listed and addressed
 * by index.
 */
package com.calvolia.mip.plugin.upgrade.util;

import java.io.File;
import java.util.Comparator;

/**
 * Ordering of the upgrade logs in opt/updatelogs. GetUpgradeLogs lists the first ten after sorting
 * and UpgradeLogsShow finds the chosen one by its index in the same order.
 */
public class UpgradeLogsListUtils {

	/**
	 * 按最后修改时间排序，最新的日志在前
	 */
	public static class FileCompareByLastModified implements Comparator<File> {

		public int compare(File f1, File f2) {
			// Compares signs instead of returning diff cast to int, which could overflow. If f1
			// has time 1000 and f2 has 5000, diff is 4000 and the result 1 puts f2, the newer
			// file, first.
			long diff = f2.lastModified() - f1.lastModified();
			if (diff > 0) {
				return 1;
			} else if (diff < 0) {
				return -1;
			}
			return 0;
		}
	}
}
