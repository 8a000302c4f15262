/*
 * Stand-in for the TCA server's parameter map (com.transoft.remote.TCAMap) that a remote component
 * reads its inputs from and writes its outputs to. Keys are the lower-cased parameter names.
 */
package com.transoft.remote;

import java.util.HashMap;

public class TCAMap {

	final HashMap<String, Object> values;

	TCAMap(HashMap<String, Object> values) {
		this.values = values;
	}

	/** The value as text, or null when the key is missing (keys are matched as given). */
	public String getString(String key) {
		Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	public int getInt(String key) {
		Object v = values.get(key);
		return v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString().trim());
	}

	public void putString(String key, String value) {
		values.put(key.toLowerCase(), value);
	}

	public void putInt(String key, int value) {
		values.put(key.toLowerCase(), value);
	}
}
