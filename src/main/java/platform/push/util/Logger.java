// Declaration only: filled by issue 10 (push).
package platform.push.util;

public class Logger {

	public static int logLevel;

	public static Logger getLogger(Class<?> clazz) {
		return new Logger();
	}

	public void d(String format, Object... args) {
	}

	public void i(String format, Object... args) {
	}

	public void w(String format, Object... args) {
	}

	public void e(String format, Object... args) {
	}
}
