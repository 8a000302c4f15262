/*
 * Stand-in for the EDI translator's array value (com.extol.businessprocess.ArrayWrapper), the
 * type its business processes use for arrays passed to and from plug-in functions.
 */
package com.extol.businessprocess;

public class ArrayWrapper {

	private final Object[] array;

	public ArrayWrapper(Object[] array) {
		this.array = array;
	}

	public Object[] getArray() {
		return array;
	}

	public int length() {
		return array.length;
	}
}
