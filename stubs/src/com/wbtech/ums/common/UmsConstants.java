// Stand-in for the UMS (Razor) analytics SDK: its debug switch.
package com.wbtech.ums.common;

public class UmsConstants {
	public static boolean DebugMode = false;
}
