/*
 * Logger that tags each line with the caller's simple class name, drops calls below the static
 * logLevel, and uses String.format only when arguments are given.
 */
package platform.push.util;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 推送模块日志：printf 风格格式化，按 logLevel（android.util.Log 的级别）过滤，tag 为类名
 */
public class Logger {

	/**
	 * 低于此级别（Log.VERBOSE..Log.ERROR）的日志不输出；默认全部输出
	 */
	public static int logLevel;

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getLogger(Class<?> clazz) {
		return new Logger(clazz.getSimpleName());
	}

	public void d(String format, Object... args) {
		log(Log.DEBUG, format, args);
	}

	public void i(String format, Object... args) {
		log(Log.INFO, format, args);
	}

	public void w(String format, Object... args) {
		log(Log.WARN, format, args);
	}

	public void e(String format, Object... args) {
		log(Log.ERROR, format, args);
	}

	private void log(int level, String format, Object... args) {
		// logLevel starts at 0, below Log.VERBOSE (2), so nothing is filtered until it is set.
		// Setting Log.WARN (5) keeps only w and e.
		if (level < logLevel) {
			return;
		}
		// A null format prints as the text "null" instead of failing.
		String text = String.valueOf(format);
		// With no arguments the text skips formatting, so a literal % prints as is.
		if (args != null && args.length > 0) {
			try {
				text = String.format(text, args);
			} catch (IllegalFormatException e) {
				// 格式与参数不符时原样输出
			}
		}
		Log.println(level, tag, text);
	}
}
