/*
 * Process-wide static fields with no logic; notificationType starts at -999, and the initialized
 * and running flags start false.
 */
package com.dorratra.beaconsdk;

class SdkConfig {

	public static Object appNotification;

	public static String extra;
	public static String appId;
	
	public static String hitUrl;
	public static String pushNotification;
	public static String clickUrl;

	public static int notificationType = -999;

	protected static boolean initialized = false;
	protected static boolean running = false;

	protected static String actionResponse;

}
