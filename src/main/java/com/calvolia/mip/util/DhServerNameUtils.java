/*
 * Holds the server-edition name constants and the flags that show which edition Server_Name
 * selects.
 */
package com.calvolia.mip.util;

public class DhServerNameUtils {

	public static String SERVER_EMA = "EMA";
	public static String SERVER_NMOA = "NMOA";
	public static String SERVER_MAS = "MAS";
	public static String SERVER_EMAS = "EMAS";
	
	private static String SERVER_MKEY = "MKEY";

	public static String Server_Name = SERVER_MKEY;
	
	public static boolean isCloud = false;
	
	/**
	 * These flags are computed once at class load from the initial value of Server_Name, MKEY, so
	 * only isMKEY starts true. Assigning Server_Name later does not update them.
	 */
	public static boolean isEMOA = Server_Name.equals(SERVER_EMA);
	public static boolean isEMAS = Server_Name.equals(SERVER_EMAS);
	public static boolean isNMOA = Server_Name.equals(SERVER_NMOA);
	public static boolean isMKEY = Server_Name.equals(SERVER_MKEY);
	public static boolean isMas = Server_Name.equals(SERVER_MAS);
	
}
