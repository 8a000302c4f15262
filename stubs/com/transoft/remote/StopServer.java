/*
 * Stand-in for the TCA server's stop command (com.transoft.remote.StopServer). Stops the stand-in
 * TCAServer running in this JVM, or else asks the one on the port of tca-server.properties
 * (system property tca.server.config) to stop.
 */
package com.transoft.remote;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;

public class StopServer {

	public static void main(String[] args) throws Exception {
		if (TCAServer.stop()) {
			return;
		}
		try (Socket sock = new Socket("localhost", TCAServer.configuredPort())) {
			ObjectOutputStream out = new ObjectOutputStream(sock.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(sock.getInputStream());
			HashMap<String, Object> request = new HashMap<String, Object>();
			request.put("stop", Boolean.TRUE);
			out.writeObject(request);
			out.flush();
			in.readObject();
		}
	}
}
