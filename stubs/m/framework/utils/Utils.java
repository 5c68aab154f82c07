package m.framework.utils;

/**
 * Stand-in for MobTools' m.framework.utils.Utils (shipped inside ShareSDK, not served): only the
 * string check the app calls.
 */
public class Utils {

	/** @return true for null or "" (whitespace and the text "null" count as content) */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() <= 0;
	}
}
