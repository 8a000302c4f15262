/*
 * Stand-in for the EDI translator's storage broker (com.extol.storage.StorageBroker). Each
 * storage node is a file in the folder named by the system property extol.storage.dir (default
 * "storage"); non-persistent nodes are deleted when the JVM exits.
 */
package com.extol.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageBroker {

	private static File folder() {
		File dir = new File(System.getProperty("extol.storage.dir", "storage"));
		dir.mkdirs();
		return dir;
	}

	public static String createPersistentStorageLocation() throws IOException {
		return File.createTempFile("node", ".dat", folder()).getName();
	}

	public static String createNonPersistentStorageLocation() throws IOException {
		File node = File.createTempFile("temp", ".dat", folder());
		node.deleteOnExit();
		return node.getName();
	}

	public static InputStream getInputStream(String id) throws IOException {
		return new FileInputStream(new File(folder(), id));
	}

	public static OutputStream getOutputStream(String id, boolean append) throws IOException {
		return new FileOutputStream(new File(folder(), id), append);
	}
}
