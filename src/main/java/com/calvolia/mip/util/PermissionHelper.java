/*
 * Reads, sets and clears single bits of an int permission mask, counting positions from 1, and
 * merges or subtracts whole masks with OR and AND-NOT.
 */
package com.calvolia.mip.util;

public class PermissionHelper {
	
	public static boolean getPermissionBit(int permission,int bitposition){
		// Position 1 gives mask 1 and position 3 gives mask 4; Java masks the shift count, so
		// position 0 gives 1<<31.
		int compareInt=1<<(bitposition-1);
		if((compareInt&permission)!=0){
			return true;
		}
		return false;
	}
	public static int setPermissionBit(int permission,int bitposition,boolean value){
		int compareInt=1<<(bitposition-1);
		if(value){
			return compareInt |permission;
		}else{
			return ~compareInt&permission;
		}
	}
	public static int mergePermission(int permission,int otherPermission){
		return permission|otherPermission;
	}
	public static int removePermission(int permission,int otherPermission){
		return permission&(~otherPermission);
	}
}
