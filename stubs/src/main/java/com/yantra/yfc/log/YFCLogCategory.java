/* Stand-in for the utility library's logger: a thin layer over an slf4j logger, with timers
 * (begin/end, logged at debug level). Written from its callers in this project. */
package com.yantra.yfc.log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class YFCLogCategory {
	private static final ThreadLocal<Map<String, Long>> TIMERS = ThreadLocal.withInitial(HashMap::new);

	private final Logger logger;

	private YFCLogCategory(Logger logger) {
		this.logger = logger;
	}

	public static YFCLogCategory instance(String name) {
		return new YFCLogCategory(LoggerFactory.getLogger(name));
	}

	public static YFCLogCategory instance(Class<?> c) {
		return new YFCLogCategory(LoggerFactory.getLogger(c));
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isEnabledFor(YFCLogLevel level) {
		return level == YFCLogLevel.ERROR ? logger.isErrorEnabled() : logger.isDebugEnabled();
	}

	public void debug(Object message) {
		logger.debug(String.valueOf(message));
	}

	/** A throwable message is logged with its stack trace. */
	public void error(Object message) {
		if (message instanceof Throwable) {
			logger.error(String.valueOf(message), (Throwable) message);
		} else {
			logger.error(String.valueOf(message));
		}
	}

	public boolean isTimerEnabled() {
		return logger.isDebugEnabled();
	}

	public void beginTimer(String name) {
		TIMERS.get().put(name, System.nanoTime());
	}

	/** Logs the time since the matching beginTimer on this thread. */
	public void endTimer(String name) {
		Long start = TIMERS.get().remove(name);
		if (start != null) {
			logger.debug("{} took {} ms", name, (System.nanoTime() - start) / 1000000);
		}
	}
}
