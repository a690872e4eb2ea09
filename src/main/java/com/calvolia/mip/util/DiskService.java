/*
 * Measures a path's disk usage by running du and parsing the leading number it prints;
 * excuteShellCommand runs the process and returns its standard output as text.
 */
package com.calvolia.mip.util;

import com.calvolia.framework.util.StringHelper;
import com.calvolia.framework.util.SystemUtils;

import java.io.File;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DiskService {
	private static Logger log = Logger.getLogger(DiskService.class);
	/**
	 * 获得文件及文件夹的大小（KB）
	 */
	public static long getFolderSize(String fullPath){
		HashMap<String, String> map =new HashMap<String, String>();
		map.put("fullPath", fullPath);
		String[] excutes = null;
		if (SystemUtils.isWindowsSystem()) {
			// Windows output is split only on spaces, so the number must be the first
			// space-separated token.
			excutes = new String[]{ "du", fullPath};
			try{
					String result = DiskService.excuteShellCommand(excutes, null);
					String[] results = result.split(" ");
					long size = Long.parseLong(results[0]);
					map.put("size", size + "");
					return size; 
				}
				catch(Exception e){
					log.warn("", e);
				}
				return 0; 
		}else{
			excutes = new String[]{ "du", "-s", fullPath};
			try{
				String result = DiskService.excuteShellCommand(excutes, null);
				// du -s prints size, tab, path, e.g. "1234\t/data"; turning the tab into a space
				// lets the split yield "1234".
				result = StringHelper.replace(result, "\t", " ");
				String[] results = result.split(" ");
				long size = 0;
				// Empty output gives an empty first token, which yields 0 rather than a parse
				// error.
				if (!results[0].equals("")) size = Long.parseLong(results[0]);
				map.put("size", size + "");
				return size; 
			}
			catch(Exception e){
				log.warn("", e);
			}
			return 0; 
		}
	}

	public static String excuteShellCommand(String[] excutesParam, String excutePath) throws Exception{
			
			File file = null;
			if(excutePath != null){
				file = new File(excutePath);
			}
			// Standard error passes to the JVM's own, so only standard output is captured; a null
			// excutePath keeps the JVM's working directory.
			final Process p = new ProcessBuilder(excutesParam).directory(file).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		
			LineNumberReader reader = new LineNumberReader(
					new InputStreamReader(p.getInputStream()));
			
			StringBuffer sb = new StringBuffer();
			String commandReturnLine = null;
			while ((commandReturnLine = reader.readLine()) != null) {
				sb.append(commandReturnLine + "\r\n");
			}
			reader.close();
			// Output is fully drained before waiting, so the child cannot stall on a full pipe.
			p.waitFor();
			return sb.toString();
	}
}
