/*
 * Stand-in for the EDI translator's transformation context (com.extol.transformationrules),
 * serialized into a storage node and read back by name.
 */
package com.extol.transformationrules;

import java.io.Serializable;
import java.util.HashMap;

public class ContextPoint2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HashMap<String, String> values = new HashMap<String, String>();

	public String get(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}
}
