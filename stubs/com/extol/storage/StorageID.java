/*
 * Stand-in for the EDI translator's storage node token (com.extol.storage.StorageID), which the
 * translator's business processes hand to the project's plug-in functions. Written from its
 * callers: it only names a node kept by StorageBroker.
 */
package com.extol.storage;

public final class StorageID implements java.io.Serializable {

	private final String id;

	public StorageID(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String toString() {
		return id;
	}
}
