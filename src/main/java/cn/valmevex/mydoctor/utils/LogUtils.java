/*
 * Logging facade whose five methods have empty bodies, so each call returns without using its tag
 * or message.
 */
package cn.valmevex.mydoctor.utils;

public class LogUtils {

	public static void debug(String tag, String msg) {
	}

	public static void info(String tag, String msg) {
	}

	public static void warn(String tag, String msg) {
	}

	public static void verbose(String tag, String msg) {
	}

	public static void error(String tag, String msg) {
	}

}
