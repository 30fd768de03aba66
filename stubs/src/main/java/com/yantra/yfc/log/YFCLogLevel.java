/* Stand-in for the utility library's log levels, written from its callers in this project. */
package com.yantra.yfc.log;

public enum YFCLogLevel {
	ERROR
}
