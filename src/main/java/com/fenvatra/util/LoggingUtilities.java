package com.fenvatra.util;

import org.apache.log4j.Logger;

/**
 * log4j helpers.
 */
public class LoggingUtilities {

	/**
	 * True when log4j already has appenders, so it need not be configured again.
	 */
	public static boolean isLog4jConfigured() {
		return Logger.getRootLogger().getAllAppenders().hasMoreElements();
	}
}
