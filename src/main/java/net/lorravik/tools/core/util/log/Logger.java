/*
 * Every public method funnels into the private log method. It formats the text, puts the caller's
 * class name in front, appends the stack trace of a trailing Throwable and writes at the chosen
 * priority. The Throwable overloads log at ERROR with an empty format, so their output is the
 * prefix, a newline and the stack trace. Logging never throws back to the caller.
 */
package net.lorravik.tools.core.util.log;

import android.util.Log;

/**
 * SDK log over android.util.Log. Every call takes the tag first, then the calling object or
 * class, whose simple name prefixes the message.
 */
public class Logger {

	private static String source(Object caller) {
		if (caller == null) {
			// A null caller adds no prefix, which printThrowable relies on.
			return "";
		}
		// Passing a Class logs that class's own name, so static code can pass its class literal.
		Class<?> type = caller instanceof Class ? (Class<?>) caller : caller.getClass();
		return "[" + type.getSimpleName() + "] ";
	}

	/**
	 * Formats only when arguments are given; a trailing Throwable argument is logged with its
	 * stack trace.
	 */
	private static void log(int priority, String tag, Object caller, String format, Object... args) {
		try {
			String message = format;
			// Without arguments the text is used as it is, so a lone % in a plain message does not
			// throw.
			if (format != null && args != null && args.length > 0) {
				message = String.format(format, args);
			}
			Throwable t = null;
			// The Throwable also stays in args; String.format ignores arguments that have no
			// specifier, so it costs nothing there.
			if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
				t = (Throwable) args[args.length - 1];
			}
			message = source(caller) + message;
			if (t != null) {
				message = message + '\n' + Log.getStackTraceString(t);
			}
			Log.println(priority, tag, message);
		} catch (Throwable e) {
			// 日志本身出错时不再抛出
		}
	}

	public static void logThrowable(String tag, Object caller, Throwable t) {
		// The Throwable is the only argument and the format is empty, so the message is just the
		// prefix followed by the stack trace.
		log(Log.ERROR, tag, caller, "", t);
	}

	public static void printThrowable(String tag, Throwable t) {
		logThrowable(tag, null, t);
	}

	public static void exception(String tag, Object caller, Throwable t) {
		logThrowable(tag, caller, t);
	}

	public static void logException(String tag, Object caller, Throwable t) {
		logThrowable(tag, caller, t);
	}

	public static void error(String tag, Object caller, Throwable t) {
		logThrowable(tag, caller, t);
	}

	public static void logMessage(String tag, Object caller, String message) {
		log(Log.DEBUG, tag, caller, message);
	}

	public static void error(String tag, Object caller, String format, Object... args) {
		log(Log.ERROR, tag, caller, format, args);
	}

	public static void warn(String tag, Object caller, String format, Object... args) {
		log(Log.WARN, tag, caller, format, args);
	}

	public static void info(String tag, Object caller, String format, Object... args) {
		log(Log.INFO, tag, caller, format, args);
	}

	public static void debug(String tag, Object caller, String format, Object... args) {
		log(Log.DEBUG, tag, caller, format, args);
	}

	public static void debugFormat(String tag, Object caller, String format, Object... args) {
		debug(tag, caller, format, args);
	}

	public static void verbose(String tag, Object caller, String format, Object... args) {
		log(Log.VERBOSE, tag, caller, format, args);
	}
}
