package com.fenvatra.util;

import java.io.IOException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenvatra.extol.bps.FenvatraFunctions;

/**
 * Helpers for the properties files the programs read.
 */
public class PropertyUtils {

	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]+)\\}");

	/**
	 * Loads the properties file named.
	 */
	public static Properties createProperties(String fileName) throws IOException {
		return FenvatraFunctions.createProperties(fileName);
	}

	/**
	 * Returns the value of the key, or throws an exception naming the key when it is missing or blank.
	 */
	public static String getValidatedProperty(Properties properties, String key) throws Exception {
		String value = properties.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			throw new Exception("Expected parameter " + key + " was not found in the properties file.  Please add the parameter and try again.");
		}
		return value;
	}

	/**
	 * Puts the property values in for ${key} placeholders; unknown placeholders are left as they are.
	 */
	public static String replaceProperties(String text, Properties properties) {
		if (text == null) {
			return null;
		}
		Matcher m = PLACEHOLDER.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = properties.getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
