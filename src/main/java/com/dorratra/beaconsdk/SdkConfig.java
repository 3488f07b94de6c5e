package com.dorratra.beaconsdk;

class SdkConfig {

	public static Object sharedLock;

	public static String sdkVersion;
	public static String sdkToken;
	
	public static String userId;
	public static String apiKey;
	public static String targetPackage;

	public static int defaultRssi = -999;

	protected static boolean initialized = false;
	protected static boolean running = false;

	protected static String serverUrl;

}
