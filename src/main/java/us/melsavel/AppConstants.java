package us.melsavel;

/**
 * These fields are not final, so any class can reassign them at runtime; debugEnabled and
 * promoEnabled start false.
 */
public final class AppConstants {
	
	public static String appId = "YOUR_APP_ID";
	public static String appSecret = "YOUR_APP_SECRET";
	static String authScheme = "Oauth";

	// Social networks
	public static String facebookService = "facebook";
	public static String twitterService = "twitter";
	public static String weiboService = "weibo";
	static String mixiService = "mixi";
	static String renrenService = "renren";
	
	static String photoType = "photo";
	public static String albumType = "album";
	
	public static String decoIdKey = "deco_id";
	public static String windowSizeKey = "WindowSize";
	public static String windowSizeConstant = "WINDOW_SIZE";
	
	public static boolean debugEnabled = false;
	
	public static boolean promoEnabled = false;

	// Where the outside addresses the code names go: null keeps each as given, a base such as
	// "http://127.0.0.1:8080" sends each to the same path there.
	public static String serverAddress = null;

	public static String address(String url) {
		if (serverAddress == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("://") + 3);
		return serverAddress + (path < 0 ? "" : url.substring(path));
	}

}
