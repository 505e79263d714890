/*
 * Logs errors through android.util.Log, tagging each with the caller's class, method and line, for
 * example Foo.bar(L:12).
 */
package library.xutils.common;

import android.util.Log;

/**
 * Error log whose tag names the calling class, method and line.
 */
public class LogUtils {

	private LogUtils() {
	}

	public static void e(String content) {
		Log.e(generateTag(), content);
	}

	public static void e(String content, Throwable tr) {
		Log.e(generateTag(), content, tr);
	}

	private static String generateTag() {
		// Frame 0 is generateTag and frame 1 is e, so index 2 is the code that called e.
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		className = className.substring(className.lastIndexOf('.') + 1);
		return String.format("%s.%s(L:%d)", className, caller.getMethodName(), caller.getLineNumber());
	}
}
