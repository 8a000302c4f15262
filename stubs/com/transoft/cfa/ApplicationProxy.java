/*
 * Stand-in for the TCA client library's application connection (com.transoft.cfa.ApplicationProxy).
 * It talks to the stand-in server com.transoft.remote.TCAServer: each call writes one serialized
 * map (app = simple class name of the application proxy, service, inputs keyed by lower-cased
 * names) and reads one map back (outputs, rows, error). Several proxies may share one connection.
 */
package com.transoft.cfa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ApplicationProxy {

	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public ApplicationProxy() {
	}

	public void connect(Socket sock) throws CFAException {
		try {
			out = new ObjectOutputStream(sock.getOutputStream());
			out.flush();
			in = new ObjectInputStream(sock.getInputStream());
			socket = sock;
		} catch (IOException e) {
			throw new CFAException("Cannot connect to TCA: " + e, e);
		}
	}

	protected void register(ServiceProxy proxy) throws Exception {
		if (socket == null) {
			throw new CFAException("Not connected");
		}
		proxy.service = new Service(this);
		proxy.init();
	}

	public void disconnect() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		socket = null;
	}

	@SuppressWarnings("unchecked")
	synchronized Map<String, Object> call(String service, HashMap<String, Object> inputs) throws CFAException {
		if (socket == null) {
			throw new CFAException("Not connected");
		}
		HashMap<String, Object> request = new HashMap<String, Object>();
		request.put("app", getClass().getSimpleName());
		request.put("service", service);
		request.put("inputs", inputs);
		Map<String, Object> answer;
		try {
			out.writeObject(request);
			out.flush();
			out.reset();
			answer = (Map<String, Object>) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new CFAException("Call of " + service + " failed: " + e, e);
		}
		if (answer.get("error") != null) {
			throw new CFAException((String) answer.get("error"));
		}
		return answer;
	}
}
